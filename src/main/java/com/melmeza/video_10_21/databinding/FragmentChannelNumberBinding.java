/*
 * Binds the fragment_channel_number layout, a LinearLayout root holding seven required views:
 * cancel and tune-in buttons, an error TextView, number and password EditTexts, a password label
 * and a ProgressBar. Callers obtain an instance only through inflate or bind. bind searches the
 * root for each id in the order the fields are declared and stops at the first one it cannot find.
 * Because the constructor is private and bind checks every lookup, each public field of a returned
 * binding refers to a real view.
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

public final class FragmentChannelNumberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView errorTextView;

  @NonNull
  public final EditText numberEditText;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final TextView passwordTextView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button tuneInButton;

  /**
   * The constructor is private, so bind is the only place instances are created, and it passes a
   * view only after checking it is non-null.
   */
  private FragmentChannelNumberBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancelButton, @NonNull TextView errorTextView,
      @NonNull EditText numberEditText, @NonNull EditText passwordEditText,
      @NonNull TextView passwordTextView, @NonNull ProgressBar progressBar,
      @NonNull Button tuneInButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.errorTextView = errorTextView;
    this.numberEditText = numberEditText;
    this.passwordEditText = passwordEditText;
    this.passwordTextView = passwordTextView;
    this.progressBar = progressBar;
    this.tuneInButton = tuneInButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChannelNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChannelNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added to parent only when attachToParent is true. A
    // true flag with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_channel_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChannelNumberBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this fixed sequence and stop at the first failure. For example, if both
      // passwordEditText and progressBar are missing, id holds R.id.passwordEditText at the break,
      // so only that view is named.
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.errorTextView;
      TextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      id = R.id.numberEditText;
      EditText numberEditText = ViewBindings.findChildViewById(rootView, id);
      if (numberEditText == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      EditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.passwordTextView;
      TextView passwordTextView = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tuneInButton;
      Button tuneInButton = ViewBindings.findChildViewById(rootView, id);
      if (tuneInButton == null) {
        break missingId;
      }

      // Every lookup has returned a view by this point. Casting the root assumes a LinearLayout
      // and throws ClassCastException otherwise.
      return new FragmentChannelNumberBinding((LinearLayout) rootView, cancelButton, errorTextView,
          numberEditText, passwordEditText, passwordTextView, progressBar, tuneInButton);
    }
    // getResourceName converts the id left over from the failed lookup into its full resource name
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
