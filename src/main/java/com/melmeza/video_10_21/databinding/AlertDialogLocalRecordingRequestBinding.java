/*
 * Gives typed access to the message text and the ContentLoadingProgressBar of the
 * alert_dialog_local_recording_request layout under its ConstraintLayout root. inflate builds the
 * tree and passes it to bind, which finds both views by id and throws naming the first one that is
 * absent.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import com.melmeza.video_10_21.R;

public final class AlertDialogLocalRecordingRequestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView message;

  /**
   * A ContentLoadingProgressBar delays showing and keeps itself visible for a minimum time once
   * shown, so show and hide calls on it do not take effect at once.
   */
  @NonNull
  public final ContentLoadingProgressBar requestProcessing;

  private AlertDialogLocalRecordingRequestBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView message, @NonNull ContentLoadingProgressBar requestProcessing) {
    this.rootView = rootView;
    this.message = message;
    this.requestProcessing = requestProcessing;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogLocalRecordingRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogLocalRecordingRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation so bind receives the layout's root; attachment, when asked
    // for, is done with addView on a parent that must then be non-null.
    View root = inflater.inflate(R.layout.alert_dialog_local_recording_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogLocalRecordingRequestBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // message is checked before request_processing, so when both are absent only message is
    // reported.
    missingId: {
      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.request_processing;
      ContentLoadingProgressBar requestProcessing = rootView.findViewById(id);
      if (requestProcessing == null) {
        break missingId;
      }

      return new AlertDialogLocalRecordingRequestBinding((ConstraintLayout) rootView, message,
          requestProcessing);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
