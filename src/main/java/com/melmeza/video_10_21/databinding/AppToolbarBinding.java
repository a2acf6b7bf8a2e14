/*
 * Binds the app_toolbar layout, whose root is a Toolbar, and keeps only that root. inflate builds
 * the view unattached and adds it to parent only when attachToParent is set. It then hands the
 * view to bind, which rejects null and casts it.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.melmeza.video_10_21.R;

import java.util.Objects;

/**
 * The layout exposes no views by id, so only the Toolbar root is kept. Layouts that include it
 * give it their own id.
 */
public final class AppToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  private AppToolbarBinding(@NonNull Toolbar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static AppToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding afterwards lets parent supply layout params while
    // attachToParent alone decides attachment. A true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.app_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppToolbarBinding bind(@NonNull View rootView) {
    // With no child lookups, a null root is the only failure checked.
    Objects.requireNonNull(rootView, "rootView");

    // Throws ClassCastException if the root is not a Toolbar.
    return new AppToolbarBinding((Toolbar) rootView);
  }
}
