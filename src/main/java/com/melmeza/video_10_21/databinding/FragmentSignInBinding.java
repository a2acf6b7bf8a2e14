/*
 * Wraps the fragment_sign_in layout in a ViewBinding that holds its root LinearLayout and ten
 * required children. These are two EditText fields, two TextViews, a progress bar and five
 * buttons. Callers inflate the layout through either inflate overload, both of which delegate to
 * bind, or they pass an existing view straight to bind. bind resolves each child once, in a fixed
 * order, and builds the instance only when all ten are present. A missing child ends binding with
 * a NullPointerException that names the first absent resource ID.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;

public final class FragmentSignInBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is set from a cast in bind, so the inflated layout's root must be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final ProgressBar circleLoader;

  @NonNull
  public final EditText emailField;

  @NonNull
  public final Button forgotPasswordButton;

  @NonNull
  public final Button helpButton;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final EditText passwordField;

  @NonNull
  public final Button showPasswordButton;

  @NonNull
  public final Button signinButton;

  @NonNull
  public final TextView version;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentSignInBinding(@NonNull LinearLayout rootView, @NonNull Button backButton,
      @NonNull ProgressBar circleLoader, @NonNull EditText emailField,
      @NonNull Button forgotPasswordButton, @NonNull Button helpButton, @NonNull TextView hintText,
      @NonNull EditText passwordField, @NonNull Button showPasswordButton,
      @NonNull Button signinButton, @NonNull TextView version) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.circleLoader = circleLoader;
    this.emailField = emailField;
    this.forgotPasswordButton = forgotPasswordButton;
    this.helpButton = helpButton;
    this.hintText = hintText;
    this.passwordField = passwordField;
    this.showPasswordButton = showPasswordButton;
    this.signinButton = signinButton;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attachToRoot false gives the root layout params from that
    // parent while leaving the adding to the explicit addView call. attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_sign_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignInBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // The lookups run in the order listed below, so when several views are absent only the
    // earliest one is reported. For example, if both hint_text and version are missing, the
    // message names hint_text.
    missingId: {
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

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

      id = R.id.forgot_password_button;
      Button forgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordButton == null) {
        break missingId;
      }

      id = R.id.help_button;
      Button helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.hint_text;
      // findChildViewById is generic, so a view of the wrong class under this ID fails with a
      // ClassCastException at the assignment, not with the missing-view error.
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.password_field;
      EditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.show_password_button;
      Button showPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (showPasswordButton == null) {
        break missingId;
      }

      id = R.id.signin_button;
      Button signinButton = ViewBindings.findChildViewById(rootView, id);
      if (signinButton == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      return new FragmentSignInBinding((LinearLayout) rootView, backButton, circleLoader, emailField,
          forgotPasswordButton, helpButton, hintText, passwordField, showPasswordButton,
          signinButton, version);
    }
    // getResourceName yields the package:type/entry form. A missing password_field, for example,
    // gives Missing required view with ID: <package>:id/password_field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
