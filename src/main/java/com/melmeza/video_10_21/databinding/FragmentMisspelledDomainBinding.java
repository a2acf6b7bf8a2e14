/*
 * Provides typed access to the fragment_misspelled_domain layout: a back button and two text views
 * under a LinearLayout root. Each inflate overload ends in bind. bind checks back_button,
 * domain_text and hint_text in that order, and only when all are present does it build an
 * instance.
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

public final class FragmentMisspelledDomainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final TextView domainText;

  @NonNull
  public final TextView hintText;

  /**
   * Private, so instances come only from bind with all three views verified non-null.
   */
  private FragmentMisspelledDomainBinding(@NonNull LinearLayout rootView,
      @NonNull Button backButton, @NonNull TextView domainText, @NonNull TextView hintText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.domainText = domainText;
    this.hintText = hintText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMisspelledDomainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMisspelledDomainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added to parent by addView only when attachToParent is
    // true; a null parent in that case throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_misspelled_domain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMisspelledDomainBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      // Order matters for the error: if back_button and hint_text are both missing, the break
      // happens here with id set to R.id.back_button, so only that name is reported.
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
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

      // The unchecked cast throws ClassCastException if the root is not a LinearLayout.
      return new FragmentMisspelledDomainBinding((LinearLayout) rootView, backButton, domainText,
          hintText);
    }
    // getResourceName turns the last assigned id into its package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
