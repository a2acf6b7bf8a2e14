/*
 * First registration screen: the user enters an email, which gets a basic shape check, is
 * lowercased, and is saved in RegistrationManager. The domain is then verified on a background
 * thread, and the UI thread maps the resulting status to the next screen. Whitelisted domains go
 * to sign-up; pending ones set the awaiting flag and go to the waiting screen; blacklisted and
 * misspelled ones go to their own screens. While verification runs, mVerificationInProgress and
 * the disabled button block further submits. Separate buttons open sign-in and a prefilled support
 * email.
 */
package com.melmeza.video_10_21.Fragments.Authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melmeza.video_10_21.Activities.Authentication.RegistrationActivity;
import com.melmeza.video_10_21.Models.Authentication.RegistrationManager;
import com.melmeza.video_10_21.R;
import com.melmeza.video_10_21.Utils.Utils;
import java.util.Locale;

public class RequestAccessFragment extends RegistrationBaseFragment {
    private EditText mEmailField;
    private View submitButton;
    private ProgressBar circleLoader;
    /**
     * Set on the UI thread when verification starts and cleared on the background thread when
     * verifyDomain returns.
     */
    private boolean mVerificationInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_request_access, container, false);
        mEmailField = root.findViewById(R.id.email_field);

        submitButton = root.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSubmitButton();
            }
        });

        circleLoader = root.findViewById(R.id.circle_loader);

        root.findViewById(R.id.signin_button_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToScreen(RegistrationActivity.Screen.SignIn);
            }
        });

        root.findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a mail intent to the support address with a fixed subject and the body
                // from Utils.createSupportEmail.
                String[] emails = new String[]{"support@app.example"};
                Intent intent = Utils.generateEmailIntent(emails, "Request Support on 10-21 Video Android", Utils.createSupportEmail());
                startActivity(intent);
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Try to pre-fill last used email
        String email = RegistrationManager.getInstance().getEmail();
        // Runs on every resume, so returning from a later screen puts the last stored email back
        // into the field.
        if (email != null) {
            mEmailField.setText(email);
        }
    }

    public EditText getmEmailField() {
        return mEmailField;
    }

    private boolean stringLooksLikeEmail(String email) {
        if (email != null && email.length() >= 5) {
            int dotPos = email.lastIndexOf('.');
            int atPos = email.indexOf('@');
            return atPos != -1 && dotPos != -1 && atPos <= dotPos;
        }
        return false;
    }

    private void handleSubmitButton() {
        if (mVerificationInProgress) return;

        // Lowercased before the check, so the stored value and the value sent to verifyDomain are
        // the same lowercase string.
        String email = mEmailField.getText().toString().toLowerCase(Locale.ROOT);
        if (!stringLooksLikeEmail(email)) {
            Toast.makeText(getActivity(), R.string.error_bad_email_format, Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored before verification because the following screens read the email from
        // RegistrationManager.
        RegistrationManager.getInstance().setEmail(email);

        mVerificationInProgress = true;
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.75f);
        circleLoader.setVisibility(View.VISIBLE);
        new Thread(()-> {
            RegistrationManager.DomainStatus status = RegistrationManager.getInstance().verifyDomain(email);
            mVerificationInProgress = false;
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    circleLoader.setVisibility(View.INVISIBLE);
                    handleReturnedStatus(status);
                });
            }
        }).start();
    }

    private void handleReturnedStatus(RegistrationManager.DomainStatus status) {
        // The button stays disabled only for a whitelisted domain, which leaves for sign-up; every
        // other outcome re-enables it for another try.
        if (status != RegistrationManager.DomainStatus.DomainWhitelisted) {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1f);
        }
        switch (status) {
            case DomainWhitelisted:
                navigateToScreen(RegistrationActivity.Screen.SignUp);
                break;

            case DomainPending:
                // The awaiting flag set here is cleared by the waiting screen once the domain's
                // status is resolved.
                RegistrationManager.getInstance().setAwaitingDomainValidation(true);
                navigateToScreen(RegistrationActivity.Screen.DomainUnknown);
                break;

            case DomainBlacklisted:
                navigateToScreen(RegistrationActivity.Screen.DomainBlacklisted);
                break;

            case DomainMisspelled:
                navigateToScreen(RegistrationActivity.Screen.DomainMisspelled);
                break;

            // Any unlisted status shows a generic error and stays on this screen with the button
            // re-enabled.
            default:
                Toast.makeText(getActivity(), R.string.error_cyo_cleared_problem, Toast.LENGTH_SHORT).show();
                break;

        }
    }
}
