/*
 * Wraps the fragment_sign_up layout in a ViewBinding that holds its root LinearLayout and seven
 * required children. These are a back button, a progress bar, a continue button, two TextViews and
 * two password EditTexts. Both inflate overloads inflate the layout and then pass it to bind,
 * which looks up every child by ID and calls the private constructor only when all of them exist.
 * If any child is missing, binding stops with a NullPointerException that carries that child's
 * resource name.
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

public final class FragmentSignUpBinding implements ViewBinding {
  /**
   * Held for getRoot. The cast in bind makes a non-LinearLayout root fail with a
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final ProgressBar circleLoader;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final EditText passwordField;

  /**
   * Bound to its own ID, password_field2, which is separate from passwordField, so the layout must
   * define both IDs.
   */
  @NonNull
  public final EditText passwordField2;

  private FragmentSignUpBinding(@NonNull LinearLayout rootView, @NonNull Button backButton,
      @NonNull ProgressBar circleLoader, @NonNull Button continueButton,
      @NonNull TextView emailText, @NonNull TextView hintText, @NonNull EditText passwordField,
      @NonNull EditText passwordField2) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.circleLoader = circleLoader;
    this.continueButton = continueButton;
    this.emailText = emailText;
    this.hintText = hintText;
    this.passwordField = passwordField;
    this.passwordField2 = passwordField2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, because attachToRoot is false. The optional addView
    // then attaches the view, and that call requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_sign_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignUpBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // id is assigned before each lookup, so after any break it names the view that was not found.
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

      id = R.id.continue_button;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      // emailText is bound as a TextView, not an EditText, so the layout view under email_text
      // must be a TextView or a subclass of it.
      id = R.id.email_text;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.password_field;
      EditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.password_field2;
      EditText passwordField2 = ViewBindings.findChildViewById(rootView, id);
      if (passwordField2 == null) {
        break missingId;
      }

      return new FragmentSignUpBinding((LinearLayout) rootView, backButton, circleLoader,
          continueButton, emailText, hintText, passwordField, passwordField2);
    }
    // Example: with everything up to hint_text present and password_field absent, the message ends
    // in <package>:id/password_field. password_field2 is never checked in that case.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
