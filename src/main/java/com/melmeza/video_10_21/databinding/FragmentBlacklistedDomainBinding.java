/*
 * Gives typed access to the two buttons of the fragment_blacklisted_domain layout, which has a
 * LinearLayout root. inflate builds the tree without attaching it, adds it to the parent only on
 * request, and hands it to bind. bind finds back_button and then contact_support_button. A missing
 * button stops the search and raises a NullPointerException carrying that button's resource name.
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

public final class FragmentBlacklistedDomainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button contactSupportButton;

  private FragmentBlacklistedDomainBinding(@NonNull LinearLayout rootView,
      @NonNull Button backButton, @NonNull Button contactSupportButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.contactSupportButton = contactSupportButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBlacklistedDomainBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates with no parent, so the root gets no layout parameters from a
    // container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBlacklistedDomainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_blacklisted_domain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBlacklistedDomainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The lookup order matters only for the error text: when both buttons are absent, only
      // back_button is reported.
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.contact_support_button;
      Button contactSupportButton = ViewBindings.findChildViewById(rootView, id);
      if (contactSupportButton == null) {
        break missingId;
      }

      return new FragmentBlacklistedDomainBinding((LinearLayout) rootView, backButton,
          contactSupportButton);
    }
    // The id reaching this line is always the one whose lookup returned null, because every break
    // follows its own assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
