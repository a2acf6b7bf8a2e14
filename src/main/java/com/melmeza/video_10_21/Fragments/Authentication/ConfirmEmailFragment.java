/*
 * Shows the email being registered and, while the screen is resumed, polls the Parse server every
 * three seconds. Each poll re-fetches the current user and checks whether RegistrationManager
 * reports that user as Verified, in which case the app moves to the main screen. Polling is
 * started in onResume and stopped in onPause, and mFetchInProgress keeps at most one fetch
 * outstanding. The two buttons either log out and restart registration, or trigger a new
 * verification email by removing and restoring the user's email.
 */
package com.melmeza.video_10_21.Fragments.Authentication;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melmeza.video_10_21.Activities.Authentication.RegistrationActivity;
import com.melmeza.video_10_21.Models.Authentication.RegistrationManager;
import com.melmeza.video_10_21.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import timber.log.Timber;

public class ConfirmEmailFragment extends RegistrationBaseFragment {
    /**
     * Delay in milliseconds between status checks, passed to postDelayed.
     */
    private static final int CheckPeriod = 3000;

    /**
     * Handler() with no arguments uses the Looper of the thread that constructs the fragment. The
     * poll runnable and the flag it reads run on that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set before a fetch starts and cleared in its callback, so a fetch slower than CheckPeriod is
     * not overlapped by another.
     */
    private boolean mFetchInProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_confirm_email, container, false);
        TextView emailText = root.findViewById(R.id.email_text);
        emailText.setText(RegistrationManager.getInstance().getEmail());

        root.findViewById(R.id.wrong_email_button).setOnClickListener(view -> handleWrongEmail());
        root.findViewById(R.id.resend_button).setOnClickListener(view -> handleResend());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // post runs the first check at once; after that the runnable reschedules itself.
        mHandler.post(mStatusCheckRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the pending check so polling stops while paused. A fetch already in flight still
        // completes and its callback still runs.
        mHandler.removeCallbacks(mStatusCheckRunnable);
    }

    private Runnable mStatusCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mFetchInProgress) {
                mFetchInProgress = true;
                ParseUser.getCurrentUser().fetchInBackground(mUserFetchCallback);
            }

            // Rescheduled on every tick, even when a fetch was skipped; the loop ends only through
            // removeCallbacks in onPause.
            mHandler.postDelayed(this, CheckPeriod);
        }
    };

    private GetCallback<ParseUser> mUserFetchCallback= new GetCallback<ParseUser>() {
        @Override
        public void done(ParseUser object, ParseException e) {
            // Cleared whatever the outcome, errors included, so the next tick tries again.
            mFetchInProgress = false;

            // A detached fragment has no activity to navigate; the next resume polls again.
            if (object != null && isAdded() && RegistrationManager.getInstance().checkVerificationStatus(object) == RegistrationManager.UserStatus.Verified) {
                navigateToScreen(RegistrationActivity.Screen.MainScreen);
            }
        }
    };

    /**
     * logOutInBackground is not awaited before navigating back to the first screen.
     */
    private void handleWrongEmail() {
        ParseUser.logOutInBackground();
        RegistrationManager.getInstance().cancelDomainValidation();
        navigateBackToStart();
    }

    private void handleResend() {
        ParseUser user = ParseUser.getCurrentUser();
        String email = RegistrationManager.getInstance().getEmail();
        // The second save is chained inside the first callback, so it runs only after the removal
        // has been saved. setEmail runs in both branches, so after a failed first save the email
        // is restored locally but not saved.
        user.remove("email");
        user.saveInBackground(e -> { // This will force Parse to resend the verification letter
            user.setEmail(email);
            if (e == null) {
                Timber.i("Requested to resend email confirmation");
                user.saveInBackground(saveError -> {
                    if (saveError != null) {
                        Timber.e(saveError, "Failed to save the email again after the resend");
                        Toast.makeText(getActivity(), R.string.password_reset_server_error, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Timber.e(e, "Failed to resend email confirmation");
                Toast.makeText(getActivity(), R.string.password_reset_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
