/*
 * Binds the fragment_confirm_email layout: a LinearLayout root with an email TextView, a resend
 * button and a wrong-email button. Either inflate overload inflates without attaching, optionally
 * adds the root to a parent, and calls bind. bind looks up email_text, resend_button and
 * wrong_email_button in that order and stops at the first one it cannot find. The returned object
 * keeps the root for getRoot and exposes the three children as public final fields.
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

public final class FragmentConfirmEmailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final Button resendButton;

  @NonNull
  public final Button wrongEmailButton;

  /**
   * This constructor is private and is reached only from bind after all three lookups succeed, so
   * none of the fields can be null.
   */
  private FragmentConfirmEmailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emailText, @NonNull Button resendButton,
      @NonNull Button wrongEmailButton) {
    this.rootView = rootView;
    this.emailText = emailText;
    this.resendButton = resendButton;
    this.wrongEmailButton = wrongEmailButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfirmEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfirmEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards keeps attachment
    // explicit. A true flag requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_confirm_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfirmEmailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The id is written before each lookup so that, on a break, it names the missing view. For
      // example, if email_text is absent, resend_button and wrong_email_button are never looked
      // up.
      id = R.id.email_text;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.resend_button;
      Button resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      id = R.id.wrong_email_button;
      Button wrongEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (wrongEmailButton == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root and throws ClassCastException if the layout's root is
      // some other type.
      return new FragmentConfirmEmailBinding((LinearLayout) rootView, emailText, resendButton,
          wrongEmailButton);
    }
    // getResourceName maps the remaining id to its full resource name, which is appended to the
    // fixed prefix of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
