/*
 * Binds the fragment_help_money layout, a LinearLayout root with a single required button,
 * help_get_started_button. inflate builds the view tree, adds it to a parent only if asked, and
 * calls bind. bind returns a binding when the button exists and otherwise throws a
 * NullPointerException naming the missing id.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;

public final class FragmentHelpMoneyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button helpGetStartedButton;

  private FragmentHelpMoneyBinding(@NonNull LinearLayout rootView,
      @NonNull Button helpGetStartedButton) {
    this.rootView = rootView;
    this.helpGetStartedButton = helpGetStartedButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHelpMoneyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHelpMoneyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given the parent only for layout parameters. A true attachToParent with a
    // null parent makes addView throw.
    View root = inflater.inflate(R.layout.fragment_help_money, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHelpMoneyBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The search is limited to this root, so sharing this id with other layouts does not affect
      // which button is found.
      id = R.id.help_get_started_button;
      Button helpGetStartedButton = ViewBindings.findChildViewById(rootView, id);
      if (helpGetStartedButton == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException for any other root
      // type.
      return new FragmentHelpMoneyBinding((LinearLayout) rootView, helpGetStartedButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
