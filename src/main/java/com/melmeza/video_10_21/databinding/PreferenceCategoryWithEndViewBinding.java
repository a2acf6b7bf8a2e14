package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;

public final class PreferenceCategoryWithEndViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Looked up with android.R.id.title, so the layout's TextView must carry that framework ID, not
   * an app-defined one.
   */
  @NonNull
  public final TextView title;

  @NonNull
  public final View todoMark;

  private PreferenceCategoryWithEndViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView title, @NonNull View todoMark) {
    this.rootView = rootView;
    this.title = title;
    this.todoMark = todoMark;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceCategoryWithEndViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceCategoryWithEndViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, because attachToRoot is false. addView then attaches
    // the view and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.preference_category_with_end_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceCategoryWithEndViewBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    missingId: {
      // Because this ID is from the android package, getResourceName reports it in the form
      // android:id/title if the title is missing.
      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.todoMark;
      View todoMark = ViewBindings.findChildViewById(rootView, id);
      if (todoMark == null) {
        break missingId;
      }

      return new PreferenceCategoryWithEndViewBinding((ConstraintLayout) rootView, title, todoMark);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
