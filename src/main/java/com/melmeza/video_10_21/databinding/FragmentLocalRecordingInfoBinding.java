/*
 * Exposes the four children of the fragment_local_recording_info layout: two labels, a progress
 * bar and its text, all under a ConstraintLayout root. The inflate overloads feed into bind. bind
 * checks attempt_textview, progress_bar, progress_bar_text and uploading_text in that order and
 * throws at the first absent one, so constructed instances carry no null fields.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;

public final class FragmentLocalRecordingInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView attemptTextview;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressBarText;

  @NonNull
  public final TextView uploadingText;

  /**
   * Private, so every instance comes from bind after all four lookups returned non-null views.
   */
  private FragmentLocalRecordingInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView attemptTextview, @NonNull ProgressBar progressBar,
      @NonNull TextView progressBarText, @NonNull TextView uploadingText) {
    this.rootView = rootView;
    this.attemptTextview = attemptTextview;
    this.progressBar = progressBar;
    this.progressBarText = progressBarText;
    this.uploadingText = uploadingText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocalRecordingInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocalRecordingInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and only added to parent when attachToParent is true. In
    // that case parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_local_recording_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalRecordingInfoBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      // Each id is stored in id before its lookup, so after a break id names the view that was not
      // found. For example, a layout lacking progress_bar_text exits with id equal to
      // R.id.progress_bar_text, after the first two lookups have succeeded.
      id = R.id.attempt_textview;
      TextView attemptTextview = ViewBindings.findChildViewById(rootView, id);
      if (attemptTextview == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_bar_text;
      TextView progressBarText = ViewBindings.findChildViewById(rootView, id);
      if (progressBarText == null) {
        break missingId;
      }

      id = R.id.uploading_text;
      TextView uploadingText = ViewBindings.findChildViewById(rootView, id);
      if (uploadingText == null) {
        break missingId;
      }

      // The unchecked cast throws ClassCastException if the layout's root is not a
      // ConstraintLayout.
      return new FragmentLocalRecordingInfoBinding((ConstraintLayout) rootView, attemptTextview,
          progressBar, progressBarText, uploadingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
