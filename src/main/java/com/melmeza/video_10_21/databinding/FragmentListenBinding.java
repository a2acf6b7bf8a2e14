/*
 * Maps the fragment_listen layout, rooted in a ConstraintLayout, to typed fields for its loader,
 * buttons, text views, containers and an included content_video section. Every path runs through
 * bind. bind looks up the children one at a time in a fixed order and stops at the first absent
 * id. The included section is turned into its own ContentVideoBinding, and the root is exposed
 * twice, as the private rootView and as listenActivityContainer. Only a complete set of views
 * reaches the private constructor.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;

public final class FragmentListenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar circleLoader;

  /**
   * Holds the child binding made from the view found at content_video, not the raw view, so its
   * inner views are reached through this object.
   */
  @NonNull
  public final ContentVideoBinding contentVideo;

  @NonNull
  public final Button disconnectButton;

  /**
   * Typed as plain View because any widget class fits the divider's id; callers get no more
   * specific API.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final FrameLayout hamburgerButton;

  /**
   * The same object as rootView, not a separate child; bind assigns it from the root by a cast
   * rather than a lookup.
   */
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

  private FragmentListenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar circleLoader, @NonNull ContentVideoBinding contentVideo,
      @NonNull Button disconnectButton, @NonNull View divider, @NonNull FrameLayout hamburgerButton,
      @NonNull ConstraintLayout listenActivityContainer,
      @NonNull FragmentContainerView listenContainer, @NonNull LinearLayout navigationContainer,
      @NonNull TextView numViewersTextview, @NonNull TextView overlayView,
      @NonNull TextView roomNameTextview, @NonNull Button shareButton) {
    this.rootView = rootView;
    this.circleLoader = circleLoader;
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
  public static FragmentListenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the root is attached by addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_listen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListenBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.circle_loader;
      ProgressBar circleLoader = ViewBindings.findChildViewById(rootView, id);
      if (circleLoader == null) {
        break missingId;
      }

      id = R.id.content_video;
      // The include is first found as a plain View and checked for null before
      // ContentVideoBinding.bind runs. A missing include is therefore reported here under
      // content_video.
      View contentVideo = ViewBindings.findChildViewById(rootView, id);
      if (contentVideo == null) {
        break missingId;
      }
      // Any failure inside ContentVideoBinding.bind propagates out of this method as is, since it
      // is not caught here.
      ContentVideoBinding binding_contentVideo = ContentVideoBinding.bind(contentVideo);

      id = R.id.disconnect_button;
      Button disconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.hamburger_button;
      FrameLayout hamburgerButton = ViewBindings.findChildViewById(rootView, id);
      if (hamburgerButton == null) {
        break missingId;
      }

      // This step has no lookup and leaves id unchanged, so it can never be the reported missing
      // view. The cast throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout listenActivityContainer = (ConstraintLayout) rootView;

      id = R.id.listen_container;
      FragmentContainerView listenContainer = ViewBindings.findChildViewById(rootView, id);
      if (listenContainer == null) {
        break missingId;
      }

      id = R.id.navigation_container;
      LinearLayout navigationContainer = ViewBindings.findChildViewById(rootView, id);
      if (navigationContainer == null) {
        break missingId;
      }

      id = R.id.num_viewers_textview;
      TextView numViewersTextview = ViewBindings.findChildViewById(rootView, id);
      if (numViewersTextview == null) {
        break missingId;
      }

      id = R.id.overlay_view;
      TextView overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.room_name_textview;
      TextView roomNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (roomNameTextview == null) {
        break missingId;
      }

      id = R.id.share_button;
      Button shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      // Each argument has passed its null check above. The lookup order decides which id is named
      // on failure: if both disconnect_button and share_button are absent, id still holds
      // R.id.disconnect_button when the block is left, so that name is the one reported.
      return new FragmentListenBinding((ConstraintLayout) rootView, circleLoader,
          binding_contentVideo, disconnectButton, divider, hamburgerButton,
          listenActivityContainer, listenContainer, navigationContainer, numViewersTextview,
          overlayView, roomNameTextview, shareButton);
    }
    // id holds the last value assigned before the break, which is the missing view.
    // getResourceName returns it in package:type/entry form, and the message appends that to the
    // fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
