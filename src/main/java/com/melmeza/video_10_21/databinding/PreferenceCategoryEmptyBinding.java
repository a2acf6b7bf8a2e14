/*
 * Wraps the preference_category_empty layout in a ViewBinding whose only reference is its
 * ConstraintLayout root. The layout has no required children, so bind does not look up any IDs. It
 * only rejects a null view and casts it.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.melmeza.video_10_21.R;

public final class PreferenceCategoryEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private PreferenceCategoryEmptyBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceCategoryEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceCategoryEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preference_category_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A null rootView throws NullPointerException("rootView"). A non-null view that is not a
   * ConstraintLayout throws a ClassCastException at the cast.
   */
  @NonNull
  public static PreferenceCategoryEmptyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PreferenceCategoryEmptyBinding((ConstraintLayout) rootView);
  }
}
