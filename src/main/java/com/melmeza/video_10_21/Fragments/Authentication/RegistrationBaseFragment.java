/*
 * Base class for the registration screens; each helper casts getActivity() to RegistrationActivity
 * and forwards the navigation call. The fragment must therefore be attached to a
 * RegistrationActivity when a helper runs. Otherwise the cast throws ClassCastException, or the
 * call fails on a null activity.
 */
package com.melmeza.video_10_21.Fragments.Authentication;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.melmeza.video_10_21.Activities.Authentication.RegistrationActivity;

public class RegistrationBaseFragment extends Fragment {
    protected void navigateToScreen(RegistrationActivity.Screen screen) {
        RegistrationActivity activity = (RegistrationActivity) getActivity();
        activity.navigateToScreen(screen);
    }

    protected void navigateBack() {
        RegistrationActivity activity = (RegistrationActivity) getActivity();
        activity.navigateBack();
    }

    protected void navigateBackToStart() {
        RegistrationActivity activity = (RegistrationActivity) getActivity();
        activity.navigateBackToStart();
    }

    /**
     * Wires the given view so that a click calls navigateBack.
     */
    protected void initBackAction(View buttonView) {
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
    }
}
