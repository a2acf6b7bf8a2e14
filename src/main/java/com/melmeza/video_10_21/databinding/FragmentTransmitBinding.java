/*
 * Wraps the fragment_transmit layout in a ViewBinding that holds its root ConstraintLayout and
 * eighteen required children. Among them are a Twilio VideoView, a FragmentContainerView, two
 * FrameLayouts, a LinearLayout header, several buttons and TextViews, an ImageView, a progress bar
 * and one untyped View. Callers inflate the layout with either inflate overload, which both hand
 * the result to bind, or they bind a view they already have. bind looks up all eighteen children
 * in a fixed order and constructs the binding only if every lookup succeeds. Otherwise it throws a
 * NullPointerException naming the first absent ID, so every public field is non-null on any
 * instance that exists.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.twilio.video.VideoView;

public final class FragmentTransmitBinding implements ViewBinding {
  /**
   * Returned by getRoot. Its type comes from the ConstraintLayout cast in bind, so a layout with
   * any other root class fails there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cameraToggleButton;

  @NonNull
  public final ProgressBar circleLoader;

  @NonNull
  public final Button concealButton;

  /**
   * Typed as FrameLayout, not Button, so the hamburger_button view in the layout must be a
   * FrameLayout or a subclass of it.
   */
  @NonNull
  public final FrameLayout hamburgerButton;

  @NonNull
  public final ImageView networkQuality;

  @NonNull
  public final TextView numViewersTextview;

  /**
   * A com.twilio.video.VideoView, so binding this layout requires the Twilio Video library on the
   * classpath.
   */
  @NonNull
  public final VideoView primaryVideoView;

  @NonNull
  public final TextView roomNameTextview;

  @NonNull
  public final Button shareButtonIcon;

  @NonNull
  public final Button startStreamingButton;

  @NonNull
  public final Button stopStreamingButton;

  @NonNull
  public final TextView streamStatus;

  @NonNull
  public final TextView tooltipShare;

  @NonNull
  public final FragmentContainerView transmitContainer;

  @NonNull
  public final LinearLayout transmitHeader;

  @NonNull
  public final TextView transmitMutedLabel;

  @NonNull
  public final FrameLayout videoContainer;

  /**
   * Bound as a plain View, so any view class under the ID view satisfies the lookup.
   */
  @NonNull
  public final View view;

  /**
   * Private, so instances come only from bind. bind passes in views it has already null-checked,
   * in the same order as the parameters.
   */
  private FragmentTransmitBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cameraToggleButton, @NonNull ProgressBar circleLoader,
      @NonNull Button concealButton, @NonNull FrameLayout hamburgerButton,
      @NonNull ImageView networkQuality, @NonNull TextView numViewersTextview,
      @NonNull VideoView primaryVideoView, @NonNull TextView roomNameTextview,
      @NonNull Button shareButtonIcon, @NonNull Button startStreamingButton,
      @NonNull Button stopStreamingButton, @NonNull TextView streamStatus,
      @NonNull TextView tooltipShare, @NonNull FragmentContainerView transmitContainer,
      @NonNull LinearLayout transmitHeader, @NonNull TextView transmitMutedLabel,
      @NonNull FrameLayout videoContainer, @NonNull View view) {
    this.rootView = rootView;
    this.cameraToggleButton = cameraToggleButton;
    this.circleLoader = circleLoader;
    this.concealButton = concealButton;
    this.hamburgerButton = hamburgerButton;
    this.networkQuality = networkQuality;
    this.numViewersTextview = numViewersTextview;
    this.primaryVideoView = primaryVideoView;
    this.roomNameTextview = roomNameTextview;
    this.shareButtonIcon = shareButtonIcon;
    this.startStreamingButton = startStreamingButton;
    this.stopStreamingButton = stopStreamingButton;
    this.streamStatus = streamStatus;
    this.tooltipShare = tooltipShare;
    this.transmitContainer = transmitContainer;
    this.transmitHeader = transmitHeader;
    this.transmitMutedLabel = transmitMutedLabel;
    this.videoContainer = videoContainer;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTransmitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTransmitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only shapes the root's layout params. The addView call
    // attaches the view afterwards and throws if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.fragment_transmit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTransmitBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // All eighteen lookups are tried in sequence, and the first null breaks out of the labeled
    // block with id still set to that view's ID.
    missingId: {
      id = R.id.camera_toggle_button;
      Button cameraToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraToggleButton == null) {
        break missingId;
      }

      id = R.id.circle_loader;
      ProgressBar circleLoader = ViewBindings.findChildViewById(rootView, id);
      if (circleLoader == null) {
        break missingId;
      }

      id = R.id.conceal_button;
      Button concealButton = ViewBindings.findChildViewById(rootView, id);
      if (concealButton == null) {
        break missingId;
      }

      id = R.id.hamburger_button;
      FrameLayout hamburgerButton = ViewBindings.findChildViewById(rootView, id);
      if (hamburgerButton == null) {
        break missingId;
      }

      id = R.id.network_quality;
      ImageView networkQuality = ViewBindings.findChildViewById(rootView, id);
      if (networkQuality == null) {
        break missingId;
      }

      id = R.id.num_viewers_textview;
      TextView numViewersTextview = ViewBindings.findChildViewById(rootView, id);
      if (numViewersTextview == null) {
        break missingId;
      }

      id = R.id.primary_video_view;
      // findChildViewById is generic, so if this ID belongs to a view that is not a VideoView, the
      // assignment throws a ClassCastException instead of taking the missing-view path.
      VideoView primaryVideoView = ViewBindings.findChildViewById(rootView, id);
      if (primaryVideoView == null) {
        break missingId;
      }

      id = R.id.room_name_textview;
      TextView roomNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (roomNameTextview == null) {
        break missingId;
      }

      id = R.id.share_button_icon;
      Button shareButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareButtonIcon == null) {
        break missingId;
      }

      id = R.id.start_streaming_button;
      Button startStreamingButton = ViewBindings.findChildViewById(rootView, id);
      if (startStreamingButton == null) {
        break missingId;
      }

      id = R.id.stop_streaming_button;
      Button stopStreamingButton = ViewBindings.findChildViewById(rootView, id);
      if (stopStreamingButton == null) {
        break missingId;
      }

      id = R.id.stream_status;
      TextView streamStatus = ViewBindings.findChildViewById(rootView, id);
      if (streamStatus == null) {
        break missingId;
      }

      id = R.id.tooltip_share;
      TextView tooltipShare = ViewBindings.findChildViewById(rootView, id);
      if (tooltipShare == null) {
        break missingId;
      }

      id = R.id.transmit_container;
      // transmitContainer is bound like any other child. Its resolution must succeed before
      // transmit_header and the later views are even looked up.
      FragmentContainerView transmitContainer = ViewBindings.findChildViewById(rootView, id);
      if (transmitContainer == null) {
        break missingId;
      }

      id = R.id.transmit_header;
      LinearLayout transmitHeader = ViewBindings.findChildViewById(rootView, id);
      if (transmitHeader == null) {
        break missingId;
      }

      id = R.id.transmit_muted_label;
      TextView transmitMutedLabel = ViewBindings.findChildViewById(rootView, id);
      if (transmitMutedLabel == null) {
        break missingId;
      }

      id = R.id.video_container;
      FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      return new FragmentTransmitBinding((ConstraintLayout) rootView, cameraToggleButton,
          circleLoader, concealButton, hamburgerButton, networkQuality, numViewersTextview,
          primaryVideoView, roomNameTextview, shareButtonIcon, startStreamingButton,
          stopStreamingButton, streamStatus, tooltipShare, transmitContainer, transmitHeader,
          transmitMutedLabel, videoContainer, view);
    }
    // getResourceName returns package:type/entry. For example, if stream_status is the first
    // absent view, the message ends in <package>:id/stream_status, even when tooltip_share or
    // later views are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
