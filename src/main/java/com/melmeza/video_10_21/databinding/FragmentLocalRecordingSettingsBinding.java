/*
 * Gives typed access to the settings RecyclerView of the fragment_local_recording_settings layout
 * and wraps the view with id toolbar in an AppToolbarBinding. bind finds the RecyclerView, then
 * finds the toolbar view and binds it, so the nested binding is built only after both lookups
 * succeed; any id missing here is reported by name.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.melmeza.video_10_21.R;

public final class FragmentLocalRecordingSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView localRecordingSettingsRecyclerView;

  /**
   * A nested binding built from the view with id toolbar, not a view itself; the toolbar's own
   * views are reached through it.
   */
  @NonNull
  public final AppToolbarBinding toolbar;

  private FragmentLocalRecordingSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView localRecordingSettingsRecyclerView, @NonNull AppToolbarBinding toolbar) {
    this.rootView = rootView;
    this.localRecordingSettingsRecyclerView = localRecordingSettingsRecyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocalRecordingSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLocalRecordingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_local_recording_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalRecordingSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.local_recording_settings_recyclerView;
      RecyclerView localRecordingSettingsRecyclerView = rootView.findViewById(id);
      if (localRecordingSettingsRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Looked up as plain View because it is handed to AppToolbarBinding.bind rather than used
      // directly.
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // Any exception thrown by this nested bind leaves this method directly, outside the
      // missingId path, so its message comes from AppToolbarBinding.
      AppToolbarBinding binding_toolbar = AppToolbarBinding.bind(toolbar);

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentLocalRecordingSettingsBinding((ConstraintLayout) rootView,
          localRecordingSettingsRecyclerView, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
