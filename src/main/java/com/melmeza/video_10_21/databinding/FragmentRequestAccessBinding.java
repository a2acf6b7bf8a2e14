/*
 * Wraps the fragment_request_access layout in a ViewBinding that holds its root LinearLayout and
 * five required children: a progress bar, an email field and three buttons. Both inflate overloads
 * end in bind, and bind can also be given a view that is already inflated. The private constructor
 * runs only after every child has been found, so the public fields are never null once an instance
 * exists.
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

public final class FragmentRequestAccessBinding implements ViewBinding {
  /**
   * Returned by getRoot. The cast in bind fixes its type, so a layout whose root is not a
   * LinearLayout fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar circleLoader;

  @NonNull
  public final EditText emailField;

  @NonNull
  public final Button helpButton;

  @NonNull
  public final Button signinButtonGreen;

  @NonNull
  public final Button submitButton;

  private FragmentRequestAccessBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar circleLoader, @NonNull EditText emailField, @NonNull Button helpButton,
      @NonNull Button signinButtonGreen, @NonNull Button submitButton) {
    this.rootView = rootView;
    this.circleLoader = circleLoader;
    this.emailField = emailField;
    this.helpButton = helpButton;
    this.signinButtonGreen = signinButtonGreen;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRequestAccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRequestAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so the inflater can build layout params from
    // it without adding the view. The addView call below does the attaching, and it needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_request_access, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRequestAccessBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of the labeled block and skips the constructor call. id still
    // holds the ID that was just tried, and the code after the block reports that one.
    missingId: {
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

      id = R.id.help_button;
      Button helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.signin_button_green;
      Button signinButtonGreen = ViewBindings.findChildViewById(rootView, id);
      if (signinButtonGreen == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      return new FragmentRequestAccessBinding((LinearLayout) rootView, circleLoader, emailField,
          helpButton, signinButtonGreen, submitButton);
    }
    // Example: if circle_loader is found but email_field is absent, id is left at R.id.email_field
    // and the message ends in <package>:id/email_field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
