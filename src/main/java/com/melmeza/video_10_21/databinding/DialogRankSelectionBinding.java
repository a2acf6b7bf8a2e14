/*
 * Binds the dialog_rank_selection layout: a LinearLayout root holding one TextView and two
 * ListViews. inflate produces the view tree, and bind resolves each child by id in a fixed order:
 * full_rank_text, rank_list_1, then rank_list_2. A binding is returned only when all three are
 * found. Callers keep the binding and read its public final fields instead of searching the tree
 * again.
 */
package com.melmeza.video_10_21.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melmeza.video_10_21.R;

public final class DialogRankSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fullRankText;

  @NonNull
  public final ListView rankList1;

  @NonNull
  public final ListView rankList2;

  private DialogRankSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fullRankText, @NonNull ListView rankList1, @NonNull ListView rankList2) {
    this.rootView = rootView;
    this.fullRankText = fullRankText;
    this.rankList1 = rankList1;
    this.rankList2 = rankList2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRankSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRankSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that attachment is decided only by attachToParent. When
    // that flag is true, parent must not be null.
    View root = inflater.inflate(R.layout.dialog_rank_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRankSelectionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Each lookup first stores its id in the shared variable, so a break leaves the failing id
      // behind. For example, if rank_list_1 is missing, id still holds R.id.rank_list_1 when the
      // labelled block exits, and the message names that view.
      id = R.id.full_rank_text;
      TextView fullRankText = ViewBindings.findChildViewById(rootView, id);
      if (fullRankText == null) {
        break missingId;
      }

      id = R.id.rank_list_1;
      ListView rankList1 = ViewBindings.findChildViewById(rootView, id);
      if (rankList1 == null) {
        break missingId;
      }

      id = R.id.rank_list_2;
      ListView rankList2 = ViewBindings.findChildViewById(rootView, id);
      if (rankList2 == null) {
        break missingId;
      }

      // Reaching this line means all three lookups succeeded. The cast assumes the layout's root
      // is a LinearLayout and throws ClassCastException otherwise.
      return new DialogRankSelectionBinding((LinearLayout) rootView, fullRankText, rankList1,
          rankList2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
