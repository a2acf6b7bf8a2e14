/*
 * Binds the fragment_forgot_password layout: a LinearLayout root holding a back button, a
 * ProgressBar, an email EditText and a reset-password button. inflate builds the tree and bind
 * resolves the four children by id, in field order. The result is returned only when every child
 * exists. Any absent child makes bind throw a NullPointerException whose message carries that
 * child's resource name. Callers then use the public fields directly and getRoot for the whole
 * view.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;

public final class FragmentForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final ProgressBar circleLoader;

  @NonNull
  public final EditText emailField;

  @NonNull
  public final Button resetPasswordButton;

  private FragmentForgotPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull Button backButton, @NonNull ProgressBar circleLoader,
      @NonNull EditText emailField, @NonNull Button resetPasswordButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.circleLoader = circleLoader;
    this.emailField = emailField;
    this.resetPasswordButton = resetPasswordButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no layout parameters from a container and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater does not attach the view itself. Attaching happens only
    // through the addView call below, which fails if parent is null.
    View root = inflater.inflate(R.layout.fragment_forgot_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotPasswordBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // back_button is checked first. If it and any later view are missing, only back_button is
      // reported because the labelled block exits at once.
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // Each lookup stores its id before searching, so a break always leaves the id of the view
      // that was not found.
      id = R.id.circle_loader;
      ProgressBar circleLoader = ViewBindings.findChildViewById(rootView, id);
      if (circleLoader == null) {
        break missingId;
      }

      id = R.id.email_field;
      EditText emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.reset_password_button;
      Button resetPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordButton == null) {
        break missingId;
      }

      // All four lookups succeeded. Casting the root assumes the layout's root is a LinearLayout
      // and throws ClassCastException otherwise.
      return new FragmentForgotPasswordBinding((LinearLayout) rootView, backButton, circleLoader,
          emailField, resetPasswordButton);
    }
    // The leftover id is converted to its full resource name, so the message identifies the exact
    // view that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
