/*
 * Binds the activity_main layout, whose root view is itself the FragmentContainerView, so every
 * binding holds the same view in both rootView and fragmentMain. Both inflate overloads end in
 * bind. The one-argument form inflates with no parent. The three-argument form always inflates
 * unattached and then adds the root itself only when asked, so the root is never attached twice.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.melmeza.video_10_21.R;

import java.util.Objects;

/**
 * The layout is a single FragmentContainerView, so fragmentMain is the root itself.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView fragmentMain;

  private ActivityMainBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView fragmentMain) {
    this.rootView = rootView;
    this.fragmentMain = fragmentMain;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from attaching, while parent can still supply layout params. An
    // attachToParent of true needs a non-null parent for the addView call below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Nothing is looked up: a null root is the only failure checked.
    Objects.requireNonNull(rootView, "rootView");

    // The container is the root itself, cast rather than looked up, so a root that is not a
    // FragmentContainerView throws ClassCastException here.
    FragmentContainerView fragmentMain = (FragmentContainerView) rootView;

    // Both fields are set from the same view instance, so getRoot() and fragmentMain are
    // interchangeable.
    return new ActivityMainBinding((FragmentContainerView) rootView, fragmentMain);
  }
}
