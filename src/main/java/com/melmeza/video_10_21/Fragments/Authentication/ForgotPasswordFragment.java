/*
 * Lets the user request a password-reset email from Parse for an address prefilled from
 * RegistrationManager. While a request is outstanding, a spinner shows and the button is dimmed
 * and disabled, and mRequestInProgress drops further taps. When the callback arrives the UI is
 * restored first. The outcome is then handled: success shows a toast and stores the email, and
 * failure maps Parse error codes to messages.
 */
package com.melmeza.video_10_21.Fragments.Authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melmeza.video_10_21.Models.Authentication.RegistrationManager;
import com.melmeza.video_10_21.R;
import com.parse.ParseException;
import com.parse.ParseUser;

import timber.log.Timber;
import java.util.Locale;

public class ForgotPasswordFragment extends RegistrationBaseFragment {
    private EditText mEmailField;
    private ProgressBar circleLoader;
    private View resetPasswordButton;
    /**
     * Guards against repeated submits alongside the disabled button. It is cleared in the reset
     * callback.
     */
    private boolean mRequestInProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        mEmailField = root.findViewById(R.id.email_field);
        circleLoader = root.findViewById(R.id.circle_loader);

        initBackAction(root.findViewById(R.id.back_button));

        String email = RegistrationManager.getInstance().getEmail();
        if (email != null) {
            mEmailField.setText(email);
        }

        resetPasswordButton = root.findViewById(R.id.reset_password_button);
        resetPasswordButton.setOnClickListener((v) -> {
            requestPasswordReset();
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void requestPasswordReset() {
        if (mRequestInProgress) {
            return;
        }
        // Locale.ROOT keeps lowercasing independent of the device language, so letters such as 'I'
        // map the same way everywhere.
        String email = mEmailField.getText().toString().toLowerCase(Locale.ROOT);
        // Input shorter than five characters is ignored without any message; "a@b." (length 4)
        // sends nothing.
        if (email.length() < 5) {
            return;
        }
        mRequestInProgress = true;
        circleLoader.setVisibility(View.VISIBLE);
        resetPasswordButton.setAlpha(0.75f);
        resetPasswordButton.setEnabled(false);
        ParseUser.requestPasswordResetInBackground(email, e -> {
            // The flag, button and spinner are restored before the result is handled, on success
            // and on failure alike.
            mRequestInProgress = false;
            resetPasswordButton.setAlpha(1f);
            resetPasswordButton.setEnabled(true);
            circleLoader.setVisibility(View.INVISIBLE);
            if (e == null) {
                handleRequestSuccess();
            } else {
                handleRequestFailure(e);
            }
        });
    }

    private void handleRequestSuccess() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.password_reset_success, Toast.LENGTH_LONG).show();
        }
        // Stores the field's current text as typed, not the lowercased value that was sent.
        RegistrationManager.getInstance().setEmail(mEmailField.getText().toString());
        Timber.i("User requested password reset");
    }

    private void handleRequestFailure(ParseException e) {
        Timber.e(e, "Failed to request password reset");
        int message;
        // INVALID_EMAIL_ADDRESS maps to the format error and EMAIL_NOT_FOUND to the unknown-email
        // message. Every other code maps to the generic server error.
        switch (e.getCode()) {
            case ParseException.INVALID_EMAIL_ADDRESS:
                message = R.string.error_bad_email_format;
                break;
            case ParseException.EMAIL_NOT_FOUND:
                message = R.string.password_reset_email_error;
                break;
            default:
                message = R.string.password_reset_server_error;
        }
        // The toast is skipped when the fragment is no longer attached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
