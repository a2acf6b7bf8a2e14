/*
 * Shows the sign-in form and turns a login attempt into navigation or an error hint. onCreateView
 * caches the views and wires the buttons, and onResume pre-fills the email field. handleSignIn
 * sets mSignInInProgress, disables the button and calls loginUser on a worker thread. The result
 * is then posted back to the UI thread, where handleUserStatus restores the button and picks the
 * next screen or message. The email and password fields are read on the worker thread, so the
 * views must already be inflated before a sign-in starts.
 */
package com.melmeza.video_10_21.Fragments.Authentication;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melmeza.video_10_21.Activities.Authentication.RegistrationActivity;
import com.melmeza.video_10_21.Models.Authentication.RegistrationManager;
import com.melmeza.video_10_21.R;
import com.melmeza.video_10_21.Utils.Utils;
import com.melmeza.video_10_21.Utils.ViewExtensionsKt;
import com.parse.ParseException;
import com.parse.ParseUser;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import timber.log.Timber;
import java.util.Locale;

public class SignInFragment extends RegistrationBaseFragment
{
    private EditText mEmailField;
    private EditText mPasswordField;
    private TextView mHintText;
    private View signInButton;
    private ProgressBar circleLoader;
    private Button mPreviewPasswordButton;

    /**
     * Guards against overlapping logins. It is set on the UI thread before the worker starts and
     * cleared by the worker once loginUser returns, so taps made during a request are ignored.
     */
    private boolean mSignInInProgress = false;

    public SignInFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);

        // Cache the elements
        mEmailField = view.findViewById(R.id.email_field);
        mPasswordField = view.findViewById(R.id.password_field);
        mHintText = view.findViewById(R.id.hint_text);

        mPreviewPasswordButton = view.findViewById(R.id.show_password_button);

        circleLoader = view.findViewById(R.id.circle_loader);

        signInButton = view.findViewById(R.id.signin_button);
        signInButton.setOnClickListener( (v) ->{
            handleSignIn();
        });

        // Handle the back action
        View backButton = view.findViewById(R.id.back_button);
        initBackAction(backButton);

        // Handle forgot password action
        View forgotPasswordButton = view.findViewById(R.id.forgot_password_button);
        forgotPasswordButton.setOnClickListener((v) -> {
            navigateToScreen(RegistrationActivity.Screen.ResetPassword);
        });

        // Handle the help action.
        View helpButton = view.findViewById(R.id.help_button);
        helpButton.setOnClickListener(v -> {
            String[] emailTo = new String[]{"support@vendor.example"};
            String subject = "Request Support on 10-21 Video Android";
            String body = Utils.createSupportEmail();

            Intent intent = Utils.generateEmailIntent(emailTo, subject, body);
            startActivity(intent);
        });

        // The button's selected state records whether the password is shown. Unselected switches
        // the field to plain text and selects the button, and selected masks the field again.
        mPreviewPasswordButton.setOnClickListener(v -> {
            if(!v.isSelected())
            {
                if(mPasswordField != null) {
                    mPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance() );
                    v.setSelected(true);
                }
            }
            else
            {
                if(mPasswordField != null) {
                    mPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance() );
                    v.setSelected(false);
                }
            }

            // Places the cursor after the last character, so typing continues at the end after the
            // toggle.
            if(mPasswordField != null) {
                mPasswordField.setSelection(mPasswordField.length());
            }
        });

        // getContext() can be null when the fragment is not attached. In that case the version
        // label keeps the text from the layout.
        Context context = getContext();
        if(context != null){
            TextView view_version = view.findViewById(R.id.version);
            view_version.setText(getString(R.string.app_version_registration, ViewExtensionsKt.getDisplayVersion(context)));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle args = getArguments();

        RegistrationManager reg_manager = RegistrationManager.getInstance();

        String manager_email = reg_manager.getEmail();

        String arg_email = null;

        // The email is pre-filled by priority. A non-empty USER_TYPED_EMAIL argument wins, while
        // an absent or "" argument falls back to the manager's stored email. If both are null the
        // field is left as it is, and because this runs on every resume, a stored value replaces
        // edits made before the pause.
        if(args != null
           && args.containsKey("USER_TYPED_EMAIL") ) {
            arg_email = args.getString("USER_TYPED_EMAIL");
        }

        if((arg_email != null) && (!arg_email.isEmpty()) ) {
            mEmailField.setText(arg_email);
        }
        else if(manager_email != null) {
            mEmailField.setText(manager_email);
        }
    }

    // Handle sign in
    private void handleSignIn() {

        if (mSignInInProgress) {
            return;
        }

        mSignInInProgress = true;
        // The button is dimmed to 75% and disabled while the request runs, and handleUserStatus
        // undoes this for every status except Verified.
        signInButton.setEnabled(false);
        signInButton.setAlpha(.75f);
        circleLoader.setVisibility(View.VISIBLE);

        new Thread(() -> {
            // Get the email and pass from the fields
            String email_text = mEmailField.getText().toString().toLowerCase(Locale.ROOT);
            String pass_text = mPasswordField.getText().toString();

            // Try and connect to the server
            RegistrationManager reg_manager = RegistrationManager.getInstance();
            // loginUser blocks until it has a status, which is why it runs off the UI thread.
            RegistrationManager.UserStatus status = reg_manager.loginUser(email_text, pass_text);

            // The flag is cleared before the attachment check, so a detached fragment does not
            // stay locked out of a later attempt.
            mSignInInProgress = false;

            // Without an activity there is no UI thread to post to, so the spinner and the
            // disabled button are left as they are.
            if(getActivity() == null){
                return;
            }

            // Handle the Log in on success information
            getActivity().runOnUiThread(() -> {
                circleLoader.setVisibility(View.INVISIBLE);
                handleUserStatus(status);
            });
        }).start();
    }

    private void handleUserStatus(RegistrationManager.UserStatus status) {

        // Only Verified leaves the button disabled, because that case navigates away.
        // BadExistingUser and PasswordPolicyViolation have no case below, so they only re-enable
        // the button and show no message.
        if(status != RegistrationManager.UserStatus.Verified){
            signInButton.setAlpha(1.0f);
            signInButton.setEnabled(true);
        }

        // Break down for the different error messages
        switch(status) {
            case Verified:
                // The current Parse user's object id is used both for the log line and as the
                // identified user id.
                String userId = ParseUser.getCurrentUser().getObjectId();
                Timber.i("User %s logged in successfully", userId);

                // Send Intercom identified user information.
                // Intercom gets the same lower-cased email that was sent to loginUser, which
                // loginUser stored.
                String email_text = RegistrationManager.getInstance().getEmail();
                Registration registration = Registration.create()
                        .withUserId(userId)
                        .withEmail(email_text);
                Intercom.client().registerIdentifiedUser(registration);

                navigateToScreen(RegistrationActivity.Screen.MainScreen);
                break;
            // Shows a red error hint, then possibly a lockout toast drawn from the manager's last
            // exception.
            case BadUser:
                Timber.w("Unable to login");
                mHintText.setText(getResources().getString(R.string.error_bad_login));
                mHintText.setTextColor(Color.rgb(255,25,25));
                showLockoutToastIfNecessary();
                break;
            case AwaitingVerification:
                Timber.i("User is awaiting email verification");
                // navigateBackToStart runs first, so the confirm-email screen is opened after that
                // call rather than before it.
                navigateBackToStart();
                navigateToScreen(RegistrationActivity.Screen.ConfirmEmail);
                break;
        }
    }

    private void showLockoutToastIfNecessary() {
        RegistrationManager reg_manager = RegistrationManager.getInstance();
        ParseException last_exception = reg_manager.getLastParseException();

        // The toast appears only when the last Parse exception's message contains "locked". It
        // then shows the exception's localized message for the long duration.
        if(last_exception == null
                || !last_exception.getMessage().contains("locked") )
        {
            return;
        }

        Toast toast = Toast.makeText(getActivity(), last_exception.getLocalizedMessage(), Toast.LENGTH_LONG);
        toast.show();
    }
}
