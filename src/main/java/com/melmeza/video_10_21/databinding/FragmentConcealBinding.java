/*
 * Binds the fragment_conceal layout, whose RelativeLayout root also serves as concealView. The
 * layout holds three reveal buttons, date and time TextViews, and four tooltip TextViews. inflate
 * builds the tree and passes it to bind. bind casts the root, then looks up the nine children in a
 * fixed order, returning a binding only if all are present. A missing child ends the search with a
 * NullPointerException naming that child's resource id, so a layout edit that drops any of these
 * views fails at bind time.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;

public final class FragmentConcealBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, since bind takes it from the root rather than from a
   * child lookup.
   */
  @NonNull
  public final RelativeLayout concealView;

  @NonNull
  public final TextView dateTextview;

  @NonNull
  public final Button revealButton;

  @NonNull
  public final Button revealButton1;

  @NonNull
  public final Button revealButton2;

  @NonNull
  public final TextView timeTextview;

  @NonNull
  public final TextView tooltipPeek;

  @NonNull
  public final TextView tooltipReveal1of3;

  @NonNull
  public final TextView tooltipReveal2of3;

  @NonNull
  public final TextView tooltipReveal3of3;

  private FragmentConcealBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout concealView, @NonNull TextView dateTextview,
      @NonNull Button revealButton, @NonNull Button revealButton1, @NonNull Button revealButton2,
      @NonNull TextView timeTextview, @NonNull TextView tooltipPeek,
      @NonNull TextView tooltipReveal1of3, @NonNull TextView tooltipReveal2of3,
      @NonNull TextView tooltipReveal3of3) {
    this.rootView = rootView;
    this.concealView = concealView;
    this.dateTextview = dateTextview;
    this.revealButton = revealButton;
    this.revealButton1 = revealButton1;
    this.revealButton2 = revealButton2;
    this.timeTextview = timeTextview;
    this.tooltipPeek = tooltipPeek;
    this.tooltipReveal1of3 = tooltipReveal1of3;
    this.tooltipReveal2of3 = tooltipReveal2of3;
    this.tooltipReveal3of3 = tooltipReveal3of3;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConcealBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConcealBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout parameters. The view is added to the parent
    // solely through the explicit addView call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_conceal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConcealBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // This cast runs before any id is stored, so a root of the wrong type throws
      // ClassCastException rather than the missing-view message. Each break below follows an
      // assignment to id, which keeps id definitely assigned after the block.
      RelativeLayout concealView = (RelativeLayout) rootView;

      id = R.id.date_textview;
      TextView dateTextview = ViewBindings.findChildViewById(rootView, id);
      if (dateTextview == null) {
        break missingId;
      }

      // The three reveal buttons are checked in sequence. If reveal_button_1 and reveal_button_2
      // are both absent, the reported id is reveal_button_1.
      id = R.id.reveal_button;
      Button revealButton = ViewBindings.findChildViewById(rootView, id);
      if (revealButton == null) {
        break missingId;
      }

      id = R.id.reveal_button_1;
      Button revealButton1 = ViewBindings.findChildViewById(rootView, id);
      if (revealButton1 == null) {
        break missingId;
      }

      id = R.id.reveal_button_2;
      Button revealButton2 = ViewBindings.findChildViewById(rootView, id);
      if (revealButton2 == null) {
        break missingId;
      }

      id = R.id.time_textview;
      TextView timeTextview = ViewBindings.findChildViewById(rootView, id);
      if (timeTextview == null) {
        break missingId;
      }

      id = R.id.tooltip_peek;
      TextView tooltipPeek = ViewBindings.findChildViewById(rootView, id);
      if (tooltipPeek == null) {
        break missingId;
      }

      // The tooltip lookups come last, so a missing tooltip is reported only when every earlier
      // view was found.
      id = R.id.tooltip_reveal_1of3;
      TextView tooltipReveal1of3 = ViewBindings.findChildViewById(rootView, id);
      if (tooltipReveal1of3 == null) {
        break missingId;
      }

      id = R.id.tooltip_reveal_2of3;
      TextView tooltipReveal2of3 = ViewBindings.findChildViewById(rootView, id);
      if (tooltipReveal2of3 == null) {
        break missingId;
      }

      id = R.id.tooltip_reveal_3of3;
      TextView tooltipReveal3of3 = ViewBindings.findChildViewById(rootView, id);
      if (tooltipReveal3of3 == null) {
        break missingId;
      }

      // All nine children were found. The root is passed twice, once as rootView and once as
      // concealView.
      return new FragmentConcealBinding((RelativeLayout) rootView, concealView, dateTextview,
          revealButton, revealButton1, revealButton2, timeTextview, tooltipPeek, tooltipReveal1of3,
          tooltipReveal2of3, tooltipReveal3of3);
    }
    // The id left from the failed lookup is turned into its full resource name so the exception
    // names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
