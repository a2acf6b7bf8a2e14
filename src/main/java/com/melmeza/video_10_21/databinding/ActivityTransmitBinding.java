/*
 * Gives typed, non-null access to the nineteen child views of the activity_transmit layout plus
 * its ConstraintLayout root. Both inflate overloads build the view tree from the layout and pass
 * it to bind, which looks up every required id under the root and throws on the first one it
 * cannot find. Code that already holds the inflated tree can call bind directly, and getRoot is
 * the view a caller attaches or sets as content.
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

import com.melmeza.video_10_21.R;
import com.twilio.video.VideoView;

/**
 * Instances come only from bind, because the constructor is private, so every public field has
 * passed a null check by the time a caller sees it.
 */
public final class ActivityTransmitBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is typed as ConstraintLayout because bind casts
   * the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cameraToggleButton;

  @NonNull
  public final ProgressBar circleLoader;

  @NonNull
  public final Button concealButton;

  @NonNull
  public final FrameLayout hamburgerButton;

  @NonNull
  public final ImageView networkQuality;

  @NonNull
  public final TextView numViewersTextview;

  /**
   * This is com.twilio.video.VideoView, not android.widget.VideoView; the import decides which
   * class the lookup result is assigned to, so a layout using another type under this id fails at
   * that assignment.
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
  public final ImageView tooltipChannelNumber;

  @NonNull
  public final ImageView tooltipShare;

  /**
   * Fragments are placed into this container through a FragmentManager; this object only holds the
   * container view.
   */
  @NonNull
  public final FragmentContainerView transmitContainer;

  @NonNull
  public final LinearLayout transmitHeader;

  @NonNull
  public final TextView transmitMutedLabel;

  @NonNull
  public final FrameLayout videoContainer;

  /**
   * Typed as plain View, so only View methods are available on it without a cast; its name follows
   * the id R.id.view.
   */
  @NonNull
  public final View view;

  /**
   * Parameters follow field order, and several share a type (five Buttons, four TextViews, three
   * ImageViews), so a swapped argument in bind would still compile and bind the wrong widget.
   */
  private ActivityTransmitBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cameraToggleButton, @NonNull ProgressBar circleLoader,
      @NonNull Button concealButton, @NonNull FrameLayout hamburgerButton,
      @NonNull ImageView networkQuality, @NonNull TextView numViewersTextview,
      @NonNull VideoView primaryVideoView, @NonNull TextView roomNameTextview,
      @NonNull Button shareButtonIcon, @NonNull Button startStreamingButton,
      @NonNull Button stopStreamingButton, @NonNull TextView streamStatus,
      @NonNull ImageView tooltipChannelNumber, @NonNull ImageView tooltipShare,
      @NonNull FragmentContainerView transmitContainer, @NonNull LinearLayout transmitHeader,
      @NonNull TextView transmitMutedLabel, @NonNull FrameLayout videoContainer,
      @NonNull View view) {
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
    this.tooltipChannelNumber = tooltipChannelNumber;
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

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is not attached
   * to anything.
   */
  @NonNull
  public static ActivityTransmitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent lets the inflater build layout params for the root from it even though
   * attachment is handled here; attachToParent true needs a non-null parent, because addView is
   * called on it directly.
   */
  @NonNull
  public static ActivityTransmitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed so the call returns the layout's own root rather than the parent,
    // which bind needs for its cast and lookups; attachment happens in the next step instead.
    View root = inflater.inflate(R.layout.activity_transmit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each findViewById call searches rootView and its descendants; the method either returns a
   * complete binding or throws, and rootView must be a ConstraintLayout or the final cast fails
   * with ClassCastException.
   */
  @NonNull
  public static ActivityTransmitBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step assigns id before its lookup, so after a break id still holds the view that
    // failed. For example, if circle_loader and view are both absent, the block stops at the
    // second lookup and the message names circle_loader only.
    missingId: {
      id = R.id.camera_toggle_button;
      Button cameraToggleButton = rootView.findViewById(id);
      if (cameraToggleButton == null) {
        break missingId;
      }

      id = R.id.circle_loader;
      ProgressBar circleLoader = rootView.findViewById(id);
      if (circleLoader == null) {
        break missingId;
      }

      id = R.id.conceal_button;
      Button concealButton = rootView.findViewById(id);
      if (concealButton == null) {
        break missingId;
      }

      id = R.id.hamburger_button;
      FrameLayout hamburgerButton = rootView.findViewById(id);
      if (hamburgerButton == null) {
        break missingId;
      }

      id = R.id.network_quality;
      ImageView networkQuality = rootView.findViewById(id);
      if (networkQuality == null) {
        break missingId;
      }

      id = R.id.num_viewers_textview;
      TextView numViewersTextview = rootView.findViewById(id);
      if (numViewersTextview == null) {
        break missingId;
      }

      id = R.id.primary_video_view;
      VideoView primaryVideoView = rootView.findViewById(id);
      if (primaryVideoView == null) {
        break missingId;
      }

      id = R.id.room_name_textview;
      TextView roomNameTextview = rootView.findViewById(id);
      if (roomNameTextview == null) {
        break missingId;
      }

      id = R.id.share_button_icon;
      Button shareButtonIcon = rootView.findViewById(id);
      if (shareButtonIcon == null) {
        break missingId;
      }

      id = R.id.start_streaming_button;
      Button startStreamingButton = rootView.findViewById(id);
      if (startStreamingButton == null) {
        break missingId;
      }

      id = R.id.stop_streaming_button;
      Button stopStreamingButton = rootView.findViewById(id);
      if (stopStreamingButton == null) {
        break missingId;
      }

      id = R.id.stream_status;
      TextView streamStatus = rootView.findViewById(id);
      if (streamStatus == null) {
        break missingId;
      }

      id = R.id.tooltip_channel_number;
      ImageView tooltipChannelNumber = rootView.findViewById(id);
      if (tooltipChannelNumber == null) {
        break missingId;
      }

      id = R.id.tooltip_share;
      ImageView tooltipShare = rootView.findViewById(id);
      if (tooltipShare == null) {
        break missingId;
      }

      id = R.id.transmit_container;
      FragmentContainerView transmitContainer = rootView.findViewById(id);
      if (transmitContainer == null) {
        break missingId;
      }

      id = R.id.transmit_header;
      LinearLayout transmitHeader = rootView.findViewById(id);
      if (transmitHeader == null) {
        break missingId;
      }

      id = R.id.transmit_muted_label;
      TextView transmitMutedLabel = rootView.findViewById(id);
      if (transmitMutedLabel == null) {
        break missingId;
      }

      id = R.id.video_container;
      FrameLayout videoContainer = rootView.findViewById(id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.view;
      // Looked up as plain View, so a widget of any type with this id passes the check.
      View view = rootView.findViewById(id);
      if (view == null) {
        break missingId;
      }

      return new ActivityTransmitBinding((ConstraintLayout) rootView, cameraToggleButton,
          circleLoader, concealButton, hamburgerButton, networkQuality, numViewersTextview,
          primaryVideoView, roomNameTextview, shareButtonIcon, startStreamingButton,
          stopStreamingButton, streamStatus, tooltipChannelNumber, tooltipShare, transmitContainer,
          transmitHeader, transmitMutedLabel, videoContainer, view);
    }
    // Converts the numeric id into its full resource name, in package:type/entry form, so the
    // message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException with that name appended, so the failure
    // points at the layout rather than at a later null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
