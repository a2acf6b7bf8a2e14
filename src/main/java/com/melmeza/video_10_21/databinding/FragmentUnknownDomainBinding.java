/*
 * Wraps the fragment_unknown_domain layout in a ViewBinding that holds its root LinearLayout, a
 * cancel button and two TextViews. Both inflate overloads inflate the layout and delegate to bind.
 * bind finds the three children by ID and builds the instance only when all three are present, and
 * otherwise it throws a NullPointerException naming the first missing ID.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;

public final class FragmentUnknownDomainBinding implements ViewBinding {
  /**
   * Held for getRoot. bind casts the root to LinearLayout, so any other root class throws a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView domainText;

  @NonNull
  public final TextView hintText;

  private FragmentUnknownDomainBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelButton, @NonNull TextView domainText, @NonNull TextView hintText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.domainText = domainText;
    this.hintText = hintText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnknownDomainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnknownDomainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent provide layout params without adding the
    // view. attachToParent true requires a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.fragment_unknown_domain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnknownDomainBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // The breaks leave id at the ID that failed. For example, if cancel_button and domain_text are
    // found but hint_text is not, id is R.id.hint_text and the message ends in
    // <package>:id/hint_text.
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.domain_text;
      TextView domainText = ViewBindings.findChildViewById(rootView, id);
      if (domainText == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      return new FragmentUnknownDomainBinding((LinearLayout) rootView, cancelButton, domainText,
          hintText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
