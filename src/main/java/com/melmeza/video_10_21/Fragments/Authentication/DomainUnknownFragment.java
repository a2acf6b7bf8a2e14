/*
 * Waiting screen for an email whose domain is still pending review. On each resume it asks
 * RegistrationManager for the domain status once, on a new thread, and hands the result to the UI
 * thread. A whitelisted, blacklisted or misspelled result clears the awaiting flag and moves to
 * the matching screen. A pending result leaves the screen as it is, and any other status shows an
 * error toast. Cancel drops the domain validation and goes back.
 */
package com.melmeza.video_10_21.Fragments.Authentication;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melmeza.video_10_21.Activities.Authentication.RegistrationActivity;
import com.melmeza.video_10_21.Models.Authentication.RegistrationManager;
import com.melmeza.video_10_21.R;

import timber.log.Timber;

public class DomainUnknownFragment extends RegistrationBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_unknown_domain, container, false);
        String email = RegistrationManager.getInstance().getEmail();
        int pos = email.indexOf('@');
        if (pos == -1) pos = 0;
        String domain = email.substring(pos);
        TextView domainText = root.findViewById(R.id.domain_text);
        domainText.setText(domain);

        root.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancel();
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status is checked once per resume; staying on the screen does not repeat the check.
        verifyDomainStatus();
    }

    private void verifyDomainStatus() {
        // verifyDomain runs on its own thread, and only the result is passed back to the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();

                String email = RegistrationManager.getInstance().getEmail();
                RegistrationManager.DomainStatus status = RegistrationManager.getInstance().verifyDomain(email);
                // getActivity is null once the fragment is detached; the result is then dropped.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> handleReturnedStatus(status));
                }
            }
        }.start();
    }

    private void handleReturnedStatus(RegistrationManager.DomainStatus status) {
        Timber.i("Domain status: %s", status.toString());
        switch (status) {
            case DomainWhitelisted:
                stopAwaitingAndNavigate(RegistrationActivity.Screen.SignUp);
                break;

            case DomainPending:
                // Keep waiting
                break;

            case DomainBlacklisted:
                stopAwaitingAndNavigate(RegistrationActivity.Screen.DomainBlacklisted);
                break;

            case DomainMisspelled:
                stopAwaitingAndNavigate(RegistrationActivity.Screen.DomainMisspelled);
                break;

            // Any status not listed above shows a generic error and leaves the user on this
            // screen.
            default:
                Toast.makeText(getActivity(), R.string.error_cyo_cleared_problem, Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * The awaiting flag is cleared before leaving, and navigateBack runs before navigateToScreen,
     * so the destination is opened after this screen is left.
     */
    private void stopAwaitingAndNavigate(RegistrationActivity.Screen destinationScreen) {
        RegistrationManager.getInstance().setAwaitingDomainValidation(false);
        navigateBack();
        navigateToScreen(destinationScreen);
    }

    private void handleCancel() {
        RegistrationManager.getInstance().cancelDomainValidation();
        navigateBack();
    }
}
