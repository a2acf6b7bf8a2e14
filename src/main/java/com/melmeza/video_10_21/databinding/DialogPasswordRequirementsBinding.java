/*
 * Wraps the dialog_password_requirements layout, whose LinearLayout root is the only view it
 * exposes. Because there are no child views to find, bind just checks and casts the root. Both
 * inflate overloads end in bind, and bind can also wrap a view that was inflated elsewhere.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.melmeza.video_10_21.R;

public final class DialogPasswordRequirementsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DialogPasswordRequirementsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPasswordRequirementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPasswordRequirementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_password_requirements, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPasswordRequirementsBinding bind(@NonNull View rootView) {
    // The parameter is annotated non-null, but a null still gets an explicit NullPointerException
    // naming rootView instead of failing at a later cast or use.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new DialogPasswordRequirementsBinding((LinearLayout) rootView);
  }
}
