/*
 * Holds typed references to the five children of the fragment_local_recording_list_item layout
 * under its ConstraintLayout root: a size label, a button, an image button and two status texts.
 * Both inflate overloads delegate to bind. bind checks the children in declaration order and
 * refuses to construct an object with any of them missing. Each instance therefore covers exactly
 * one inflated copy of the layout.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;

public final class FragmentLocalRecordingListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fileSize;

  @NonNull
  public final Button forcePushButton;

  @NonNull
  public final ImageButton pendingUploadInfo;

  @NonNull
  public final TextView textRecordingDateTime;

  @NonNull
  public final TextView textUploadStatus;

  /**
   * Private, so every instance is built by bind after all five lookups succeeded.
   */
  private FragmentLocalRecordingListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView fileSize, @NonNull Button forcePushButton,
      @NonNull ImageButton pendingUploadInfo, @NonNull TextView textRecordingDateTime,
      @NonNull TextView textUploadStatus) {
    this.rootView = rootView;
    this.fileSize = fileSize;
    this.forcePushButton = forcePushButton;
    this.pendingUploadInfo = pendingUploadInfo;
    this.textRecordingDateTime = textRecordingDateTime;
    this.textUploadStatus = textUploadStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocalRecordingListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The three-argument form lets a caller pass a parent so the inflated root gets layout params
   * sized for it, while keeping attachToParent false to leave attaching to the caller.
   */
  @NonNull
  public static FragmentLocalRecordingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; addView below does that when asked.
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_local_recording_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalRecordingListItemBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      // Lookups run file_size, force_push_button, pending_upload_info, text_recording_date_time,
      // text_upload_status. If the third and fifth are both absent, the loop exits at the third
      // with id equal to R.id.pending_upload_info, and that is the name reported.
      id = R.id.file_size;
      TextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.force_push_button;
      Button forcePushButton = ViewBindings.findChildViewById(rootView, id);
      if (forcePushButton == null) {
        break missingId;
      }

      id = R.id.pending_upload_info;
      ImageButton pendingUploadInfo = ViewBindings.findChildViewById(rootView, id);
      if (pendingUploadInfo == null) {
        break missingId;
      }

      id = R.id.text_recording_date_time;
      TextView textRecordingDateTime = ViewBindings.findChildViewById(rootView, id);
      if (textRecordingDateTime == null) {
        break missingId;
      }

      id = R.id.text_upload_status;
      TextView textUploadStatus = ViewBindings.findChildViewById(rootView, id);
      if (textUploadStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the inflated root is not a ConstraintLayout.
      return new FragmentLocalRecordingListItemBinding((ConstraintLayout) rootView, fileSize,
          forcePushButton, pendingUploadInfo, textRecordingDateTime, textUploadStatus);
    }
    // getResourceName resolves the stored id to its package:type/entry string, which is appended
    // to the message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
