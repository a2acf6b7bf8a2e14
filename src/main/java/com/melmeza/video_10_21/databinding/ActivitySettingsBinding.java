/*
 * Gives typed access to the views of the activity_settings layout, whose root is a ScrollView.
 * inflate builds the layout and passes it to bind. bind looks up thirteen child ids in a fixed
 * order and stops at the first one not found, breaking out of the labelled block and throwing a
 * NullPointerException that names that resource. Only when every lookup succeeds does the
 * constructor run, setting each public view field once. Callers reach the root through getRoot and
 * the children through the fields.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import com.melmeza.video_10_21.R;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout actionMenuButton;

  @NonNull
  public final TextView actionMenuButtonTextview;

  @NonNull
  public final TextView betaTag;

  @NonNull
  public final LinearLayout enhancedLoggingRow;

  @NonNull
  public final View enhancedLoggingSeparator;

  @NonNull
  public final View inviteCoworkerMark;

  @NonNull
  public final TextView localRecordingsSettings;

  /**
   * Filled from progress_bar_on_device.
   */
  @NonNull
  public final ContentLoadingProgressBar progressBarOnDevice;

  @NonNull
  public final LinearLayout returnToMainScreenButton;

  @NonNull
  public final SwitchCompat settingsMuteSwitch;

  @NonNull
  public final TextView settingsMuteTextview;

  @NonNull
  public final View updateProfileMark;

  @NonNull
  public final TextView versionText;

  /**
   * Only bind calls this, and only after all thirteen lookups succeed, so no argument is null.
   */
  private ActivitySettingsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout actionMenuButton, @NonNull TextView actionMenuButtonTextview,
      @NonNull TextView betaTag, @NonNull LinearLayout enhancedLoggingRow,
      @NonNull View enhancedLoggingSeparator, @NonNull View inviteCoworkerMark,
      @NonNull TextView localRecordingsSettings,
      @NonNull ContentLoadingProgressBar progressBarOnDevice,
      @NonNull LinearLayout returnToMainScreenButton, @NonNull SwitchCompat settingsMuteSwitch,
      @NonNull TextView settingsMuteTextview, @NonNull View updateProfileMark,
      @NonNull TextView versionText) {
    this.rootView = rootView;
    this.actionMenuButton = actionMenuButton;
    this.actionMenuButtonTextview = actionMenuButtonTextview;
    this.betaTag = betaTag;
    this.enhancedLoggingRow = enhancedLoggingRow;
    this.enhancedLoggingSeparator = enhancedLoggingSeparator;
    this.inviteCoworkerMark = inviteCoworkerMark;
    this.localRecordingsSettings = localRecordingsSettings;
    this.progressBarOnDevice = progressBarOnDevice;
    this.returnToMainScreenButton = returnToMainScreenButton;
    this.settingsMuteSwitch = settingsMuteSwitch;
    this.settingsMuteTextview = settingsMuteTextview;
    this.updateProfileMark = updateProfileMark;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated view gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView lets the parent supply layout
    // params while attachment stays optional.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Each lookup below assigns id first and breaks out on null; the order decides which missing
    // view is reported when several are absent.
    missingId: {
      id = R.id.action_menu_button;
      // findViewById is generic, so a view of another type under this id throws ClassCastException
      // here instead of breaking out.
      LinearLayout actionMenuButton = rootView.findViewById(id);
      if (actionMenuButton == null) {
        break missingId;
      }

      id = R.id.action_menu_button_textview;
      TextView actionMenuButtonTextview = rootView.findViewById(id);
      if (actionMenuButtonTextview == null) {
        break missingId;
      }

      id = R.id.beta_tag;
      TextView betaTag = rootView.findViewById(id);
      if (betaTag == null) {
        break missingId;
      }

      id = R.id.enhanced_logging_row;
      LinearLayout enhancedLoggingRow = rootView.findViewById(id);
      if (enhancedLoggingRow == null) {
        break missingId;
      }

      id = R.id.enhanced_logging_separator;
      // Looked up as a plain View, so any view type under this id is accepted.
      View enhancedLoggingSeparator = rootView.findViewById(id);
      if (enhancedLoggingSeparator == null) {
        break missingId;
      }

      id = R.id.invite_coworker_mark;
      // Also a plain View, so only the id's presence is checked.
      View inviteCoworkerMark = rootView.findViewById(id);
      if (inviteCoworkerMark == null) {
        break missingId;
      }

      id = R.id.local_recordings_settings;
      TextView localRecordingsSettings = rootView.findViewById(id);
      if (localRecordingsSettings == null) {
        break missingId;
      }

      id = R.id.progress_bar_on_device;
      // The typed assignment requires this id to hold a ContentLoadingProgressBar.
      ContentLoadingProgressBar progressBarOnDevice = rootView.findViewById(id);
      if (progressBarOnDevice == null) {
        break missingId;
      }

      id = R.id.return_to_main_screen_button;
      LinearLayout returnToMainScreenButton = rootView.findViewById(id);
      if (returnToMainScreenButton == null) {
        break missingId;
      }

      id = R.id.settings_mute_switch;
      // The typed assignment requires this id to hold a SwitchCompat.
      SwitchCompat settingsMuteSwitch = rootView.findViewById(id);
      if (settingsMuteSwitch == null) {
        break missingId;
      }

      id = R.id.settings_mute_textview;
      TextView settingsMuteTextview = rootView.findViewById(id);
      if (settingsMuteTextview == null) {
        break missingId;
      }

      id = R.id.update_profile_mark;
      // Another plain View lookup, like the other two mark and separator views.
      View updateProfileMark = rootView.findViewById(id);
      if (updateProfileMark == null) {
        break missingId;
      }

      id = R.id.version_text;
      TextView versionText = rootView.findViewById(id);
      if (versionText == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout's root is not a ScrollView.
      return new ActivitySettingsBinding((ScrollView) rootView, actionMenuButton,
          actionMenuButtonTextview, betaTag, enhancedLoggingRow, enhancedLoggingSeparator,
          inviteCoworkerMark, localRecordingsSettings, progressBarOnDevice,
          returnToMainScreenButton, settingsMuteSwitch, settingsMuteTextview, updateProfileMark,
          versionText);
    }
    // getResourceName gives the full "package:type/entry" form, e.g. ending in id/version_text
    // when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
