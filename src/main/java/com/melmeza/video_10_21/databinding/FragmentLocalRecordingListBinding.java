/*
 * Binds the fragment_local_recording_list layout: a RecyclerView, a progress bar, an error text
 * and an included toolbar, under a ConstraintLayout root. Both inflate overloads hand the inflated
 * root to bind. bind resolves each child in turn, wraps the toolbar in its own AppToolbarBinding,
 * and throws with the resource name of the first child it cannot find, so a returned object always
 * has every field set.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;

public final class FragmentLocalRecordingListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView listLocalRecordings;

  @NonNull
  public final ProgressBar progressBarLocalRecordingsList;

  @NonNull
  public final TextView textErrorMessage;

  /**
   * A child binding, not a View; the toolbar's inner views are reached through this object.
   */
  @NonNull
  public final AppToolbarBinding toolbar;

  /**
   * Only bind calls this, so all arguments have been null-checked.
   */
  private FragmentLocalRecordingListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView listLocalRecordings,
      @NonNull ProgressBar progressBarLocalRecordingsList, @NonNull TextView textErrorMessage,
      @NonNull AppToolbarBinding toolbar) {
    this.rootView = rootView;
    this.listLocalRecordings = listLocalRecordings;
    this.progressBarLocalRecordingsList = progressBarLocalRecordingsList;
    this.textErrorMessage = textErrorMessage;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocalRecordingListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocalRecordingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView below rather than by the inflater; with attachToParent
    // true, a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.fragment_local_recording_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalRecordingListBinding bind(@NonNull View rootView) {
    // On the first missing view, break out and report its resource name.
    int id;
    missingId: {
      id = R.id.list_local_recordings;
      RecyclerView listLocalRecordings = ViewBindings.findChildViewById(rootView, id);
      if (listLocalRecordings == null) {
        break missingId;
      }

      id = R.id.progress_bar_local_recordings_list;
      ProgressBar progressBarLocalRecordingsList = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLocalRecordingsList == null) {
        break missingId;
      }

      id = R.id.text_error_message;
      TextView textErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (textErrorMessage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The include is located as a plain View first, so a missing toolbar is reported under the
      // toolbar id before AppToolbarBinding.bind is ever called.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Exceptions from AppToolbarBinding.bind are not caught here and pass straight to the
      // caller.
      AppToolbarBinding binding_toolbar = AppToolbarBinding.bind(toolbar);

      // The root is cast unchecked, so a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new FragmentLocalRecordingListBinding((ConstraintLayout) rootView, listLocalRecordings,
          progressBarLocalRecordingsList, textErrorMessage, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
