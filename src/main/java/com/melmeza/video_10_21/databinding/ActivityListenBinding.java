/*
 * Gives typed access to the views of the activity_listen layout. inflate builds the layout and
 * passes it to bind. bind looks up each required child id in a fixed order and wraps the
 * content_video include in its own ContentVideoBinding. The first id not found exits the labelled
 * block, and bind throws a NullPointerException naming that resource. Each view field is set once
 * in the constructor and never changes.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.melmeza.video_10_21.R;

public final class ActivityListenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ContentVideoBinding contentVideo;

  @NonNull
  public final Button disconnectButton;

  @NonNull
  public final View divider;

  @NonNull
  public final FrameLayout hamburgerButton;

  @NonNull
  public final ConstraintLayout listenActivityContainer;

  @NonNull
  public final FragmentContainerView listenContainer;

  @NonNull
  public final LinearLayout navigationContainer;

  @NonNull
  public final TextView numViewersTextview;

  @NonNull
  public final TextView overlayView;

  @NonNull
  public final TextView roomNameTextview;

  @NonNull
  public final Button shareButton;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null.
   */
  private ActivityListenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ContentVideoBinding contentVideo, @NonNull Button disconnectButton,
      @NonNull View divider, @NonNull FrameLayout hamburgerButton,
      @NonNull ConstraintLayout listenActivityContainer,
      @NonNull FragmentContainerView listenContainer, @NonNull LinearLayout navigationContainer,
      @NonNull TextView numViewersTextview, @NonNull TextView overlayView,
      @NonNull TextView roomNameTextview, @NonNull Button shareButton) {
    this.rootView = rootView;
    this.contentVideo = contentVideo;
    this.disconnectButton = disconnectButton;
    this.divider = divider;
    this.hamburgerButton = hamburgerButton;
    this.listenActivityContainer = listenActivityContainer;
    this.listenContainer = listenContainer;
    this.navigationContainer = navigationContainer;
    this.numViewersTextview = numViewersTextview;
    this.overlayView = overlayView;
    this.roomNameTextview = roomNameTextview;
    this.shareButton = shareButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListenBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated view gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView lets the parent supply layout
    // params while attachment stays optional.
    View root = inflater.inflate(R.layout.activity_listen, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListenBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.content_video;
      View contentVideo = rootView.findViewById(id);
      if (contentVideo == null) {
        break missingId;
      }
      // A missing content_video is caught above; problems inside the included layout are left to
      // ContentVideoBinding.bind.
      ContentVideoBinding binding_contentVideo = ContentVideoBinding.bind(contentVideo);

      id = R.id.disconnect_button;
      // findViewById is generic, so a view of another type under this id throws ClassCastException
      // here instead of breaking out.
      Button disconnectButton = rootView.findViewById(id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.hamburger_button;
      FrameLayout hamburgerButton = rootView.findViewById(id);
      if (hamburgerButton == null) {
        break missingId;
      }

      // No lookup is made: the root is cast directly, and a root that is not a ConstraintLayout
      // throws ClassCastException.
      ConstraintLayout listenActivityContainer = (ConstraintLayout) rootView;

      id = R.id.listen_container;
      FragmentContainerView listenContainer = rootView.findViewById(id);
      if (listenContainer == null) {
        break missingId;
      }

      id = R.id.navigation_container;
      LinearLayout navigationContainer = rootView.findViewById(id);
      if (navigationContainer == null) {
        break missingId;
      }

      id = R.id.num_viewers_textview;
      TextView numViewersTextview = rootView.findViewById(id);
      if (numViewersTextview == null) {
        break missingId;
      }

      id = R.id.overlay_view;
      TextView overlayView = rootView.findViewById(id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.room_name_textview;
      TextView roomNameTextview = rootView.findViewById(id);
      if (roomNameTextview == null) {
        break missingId;
      }

      id = R.id.share_button;
      Button shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      // Reached only when all ten lookups found a view.
      return new ActivityListenBinding((ConstraintLayout) rootView, binding_contentVideo,
          disconnectButton, divider, hamburgerButton, listenActivityContainer, listenContainer,
          navigationContainer, numViewersTextview, overlayView, roomNameTextview, shareButton);
    }
    // getResourceName gives the full "package:type/entry" form, e.g. ending in id/overlay_view
    // when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
