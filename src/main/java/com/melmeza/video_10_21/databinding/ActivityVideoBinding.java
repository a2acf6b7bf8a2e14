/*
 * Gives typed access to the four floating action buttons of the activity_video layout and its
 * CoordinatorLayout root. The inflate overloads build the tree and pass it to bind, which finds
 * each button by id and throws naming the first one that is absent; getRoot returns the root to
 * attach.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.melmeza.video_10_21.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Built only through bind because the constructor is private; all four buttons share one type, so
 * constructor arguments must stay in field order or buttons are silently swapped.
 */
public final class ActivityVideoBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton connectActionFab;

  @NonNull
  public final FloatingActionButton localVideoActionFab;

  @NonNull
  public final FloatingActionButton muteActionFab;

  @NonNull
  public final FloatingActionButton switchCameraActionFab;

  private ActivityVideoBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton connectActionFab,
      @NonNull FloatingActionButton localVideoActionFab,
      @NonNull FloatingActionButton muteActionFab,
      @NonNull FloatingActionButton switchCameraActionFab) {
    this.rootView = rootView;
    this.connectActionFab = connectActionFab;
    this.localVideoActionFab = localVideoActionFab;
    this.muteActionFab = muteActionFab;
    this.switchCameraActionFab = switchCameraActionFab;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout's own root comes back for bind; a true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Buttons are checked in the order connect, local video, mute, switch camera; if
    // mute_action_fab and switch_camera_action_fab are both absent, the exception names
    // mute_action_fab.
    missingId: {
      id = R.id.connect_action_fab;
      FloatingActionButton connectActionFab = rootView.findViewById(id);
      if (connectActionFab == null) {
        break missingId;
      }

      id = R.id.local_video_action_fab;
      FloatingActionButton localVideoActionFab = rootView.findViewById(id);
      if (localVideoActionFab == null) {
        break missingId;
      }

      id = R.id.mute_action_fab;
      FloatingActionButton muteActionFab = rootView.findViewById(id);
      if (muteActionFab == null) {
        break missingId;
      }

      id = R.id.switch_camera_action_fab;
      FloatingActionButton switchCameraActionFab = rootView.findViewById(id);
      if (switchCameraActionFab == null) {
        break missingId;
      }

      // rootView must be a CoordinatorLayout, otherwise this cast throws ClassCastException after
      // all four lookups succeed.
      return new ActivityVideoBinding((CoordinatorLayout) rootView, connectActionFab,
          localVideoActionFab, muteActionFab, switchCameraActionFab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
