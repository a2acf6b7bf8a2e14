/*
 * Holds typed references to the views of the content_video layout so callers need no id lookups of
 * their own. Either inflate overload builds the view tree, optionally adds it to a parent, and
 * then passes the root to bind. bind looks up the one child VideoView and wraps the root. The
 * FrameLayout root is exposed twice: privately as rootView, returned by getRoot, and publicly as
 * videoContainer.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;
import com.twilio.video.VideoView;

public final class ContentVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final VideoView primaryVideoView;

  /**
   * This is the same object as rootView, because bind assigns the root itself here rather than
   * looking up a child by id.
   */
  @NonNull
  public final FrameLayout videoContainer;

  private ContentVideoBinding(@NonNull FrameLayout rootView,
      @NonNull VideoView primaryVideoView, @NonNull FrameLayout videoContainer) {
    this.rootView = rootView;
    this.primaryVideoView = primaryVideoView;
    this.videoContainer = videoContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView lets the parent supply layout parameters while
    // attachToParent alone decides attachment. A non-null parent is required whenever
    // attachToParent is true, otherwise addView throws.
    View root = inflater.inflate(R.layout.content_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentVideoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.primary_video_view;
      VideoView primaryVideoView = ViewBindings.findChildViewById(rootView, id);
      if (primaryVideoView == null) {
        break missingId;
      }

      FrameLayout videoContainer = (FrameLayout) rootView;

      return new ContentVideoBinding((FrameLayout) rootView, primaryVideoView, videoContainer);
    }
    // getResourceName turns the numeric id left by the failed lookup into its full resource name,
    // so the exception text names the view that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
