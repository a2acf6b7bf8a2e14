/*
 * Turns the fragment_main layout into a holder of typed views: a line, an indeterminate progress
 * bar and three ImageViews used as buttons, under a ConstraintLayout root. Inflation paths
 * converge on bind. bind requires all five children and reports the first one missing by resource
 * name in a NullPointerException. The constructor is reachable only from bind, so fields are never
 * null.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;

public final class FragmentMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Plain View because the layout element is only referred to by id here; no widget-specific calls
   * are available through this field.
   */
  @NonNull
  public final View centerLine;

  @NonNull
  public final ProgressBar indeterminateProgress;

  /**
   * Declared as ImageView, so any click handling goes through the generic View listener methods
   * rather than a Button type.
   */
  @NonNull
  public final ImageView listenButton;

  @NonNull
  public final ImageView menuButton;

  @NonNull
  public final ImageView transmitButton;

  private FragmentMainBinding(@NonNull ConstraintLayout rootView, @NonNull View centerLine,
      @NonNull ProgressBar indeterminateProgress, @NonNull ImageView listenButton,
      @NonNull ImageView menuButton, @NonNull ImageView transmitButton) {
    this.rootView = rootView;
    this.centerLine = centerLine;
    this.indeterminateProgress = indeterminateProgress;
    this.listenButton = listenButton;
    this.menuButton = menuButton;
    this.transmitButton = transmitButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; when attachToParent is true the root is added by
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      // The id variable is overwritten before each lookup so that, after a break, it identifies
      // the absent view. For example, if menu_button is missing, id equals R.id.menu_button when
      // the block exits, and transmit_button is never looked up.
      id = R.id.center_line;
      View centerLine = ViewBindings.findChildViewById(rootView, id);
      if (centerLine == null) {
        break missingId;
      }

      id = R.id.indeterminate_progress;
      ProgressBar indeterminateProgress = ViewBindings.findChildViewById(rootView, id);
      if (indeterminateProgress == null) {
        break missingId;
      }

      id = R.id.listen_button;
      ImageView listenButton = ViewBindings.findChildViewById(rootView, id);
      if (listenButton == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageView menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.transmit_button;
      ImageView transmitButton = ViewBindings.findChildViewById(rootView, id);
      if (transmitButton == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null. The unchecked cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new FragmentMainBinding((ConstraintLayout) rootView, centerLine,
          indeterminateProgress, listenButton, menuButton, transmitButton);
    }
    // id is always assigned before any break, so it holds a valid value here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
