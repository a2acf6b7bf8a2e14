/*
 * Gives typed access to the fragment_help_time layout: a LinearLayout root and one button with the
 * id help_get_started_button. Inflation always goes through bind. bind throws before construction
 * if the button is absent, so callers can use the public field without null checks.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;

public final class FragmentHelpTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button helpGetStartedButton;

  /**
   * Only bind calls this, after its lookup succeeded.
   */
  private FragmentHelpTimeBinding(@NonNull LinearLayout rootView,
      @NonNull Button helpGetStartedButton) {
    this.rootView = rootView;
    this.helpGetStartedButton = helpGetStartedButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHelpTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so the root is added exactly once, by the addView call
    // below. A null parent with attachToParent true fails there with NullPointerException.
    View root = inflater.inflate(R.layout.fragment_help_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHelpTimeBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.help_get_started_button;
      Button helpGetStartedButton = ViewBindings.findChildViewById(rootView, id);
      if (helpGetStartedButton == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a LinearLayout throws
      // ClassCastException here.
      return new FragmentHelpTimeBinding((LinearLayout) rootView, helpGetStartedButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
