/*
 * Shows a help screen whose layout is chosen by the caller. create stores the layout id in the
 * fragment arguments, so a recreated fragment inflates the same layout. If a listener is present,
 * the layout's get-started button reports FINISH_ACTION to it. The listener comes from setListener
 * or, failing that, from the hosting activity.
 */
package com.melmeza.video_10_21.Fragments.Support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.melmeza.video_10_21.R;

public class HelpFragment extends Fragment {

    public static final String FINISH_ACTION = "finish help";

    public interface HelpFragmentListener {
        void onHelpFragmentAction(String action);
    }

    private static final String LAYOUT_ARG = "layout";

    public static HelpFragment create(int layoutId) {
        return create(layoutId, null);
    }

    // Create a help fragment
    public static HelpFragment create(int layoutId, HelpFragmentListener listener) {
        // Create and set the fragment
        HelpFragment result = new HelpFragment();
        Bundle args = new Bundle();
        // The id is boxed to an Integer and stored as a Serializable, and onCreateView reads it
        // back with an Integer cast.
        args.putSerializable(LAYOUT_ARG, layoutId);
        result.setArguments(args);
        // The listener is not kept in the arguments. A recreated fragment takes its activity
        // when that is a listener.
        result.setListener(listener);
        return result;
    }

    private HelpFragmentListener mListener;

    public void setListener(HelpFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = (Integer) getArguments().getSerializable(LAYOUT_ARG);
        View view = inflater.inflate(layoutId, container, false);
        // The activity is used only when no listener was set, so a listener passed to create takes
        // precedence.
        if (mListener == null && getActivity() instanceof HelpFragmentListener) {
            mListener = (HelpFragmentListener) getActivity();
        }
        // Without a listener the button gets no click handler. Layouts that lack
        // help_get_started_button are skipped by the null check.
        if (mListener != null) {
            Button getStartedButton = view.findViewById(R.id.help_get_started_button);
            if (getStartedButton != null) {
                getStartedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onHelpFragmentAction(FINISH_ACTION);
                    }
                });
            }
        }
        return view;
    }
}
