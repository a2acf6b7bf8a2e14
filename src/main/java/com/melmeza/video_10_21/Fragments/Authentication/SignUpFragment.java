/*
 * Collects and checks a password for the email already held by RegistrationManager, then creates
 * the account. handleSignUp validates the input on the UI thread and then calls signUpUser on a
 * worker thread. The resulting status comes back to the UI thread in handleUserStatus, which
 * navigates, shows an error or opens a dialog. mHintText is shared between the parts: validation
 * and errors set it to red text, and any edit to either password field resets it to the grey
 * sign-up hint.
 */
package com.melmeza.video_10_21.Fragments.Authentication;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melmeza.video_10_21.Activities.Authentication.RegistrationActivity;
import com.melmeza.video_10_21.Models.Authentication.RegistrationManager;
import com.melmeza.video_10_21.R;

public class SignUpFragment extends RegistrationBaseFragment
{
    private EditText mPasswordField;
    private EditText mPasswordField2;
    private TextView mHintText;

    /**
     * Read once in onCreateView. The same value is displayed and later passed to signUpUser.
     */
    private String mEmail;

    private View signUpButton;
    private ProgressBar circleLoader;

    private boolean mSignUpInProgress = false;

    /**
     * Compared with the first field's length, so a 7-character password is rejected and an
     * 8-character one passes.
     */
    private static final int MINIMUM_PASSWORD_LENGTH = 8;

    public SignUpFragment()
    {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        // Cache the elements
        mPasswordField = view.findViewById(R.id.password_field);
        mPasswordField2 = view.findViewById(R.id.password_field2);
        mHintText = view.findViewById(R.id.hint_text);

        mEmail = RegistrationManager.getInstance().getEmail();

        TextView emailText = view.findViewById(R.id.email_text);
        emailText.setText(mEmail);

        circleLoader = view.findViewById(R.id.circle_loader);

        signUpButton = view.findViewById(R.id.continue_button);
        signUpButton.setOnClickListener( (v) -> {
                    handleSignUp();
                });

        // Both fields share one watcher and one focus listener.
        mPasswordField.addTextChangedListener(mTextWatcher);
        mPasswordField2.addTextChangedListener(mTextWatcher);

        mPasswordField.setOnFocusChangeListener(mFocusChangeListener);
        mPasswordField2.setOnFocusChangeListener(mFocusChangeListener);

        // Handle the back action
        View backButton = view.findViewById(R.id.back_button);
        initBackAction(backButton);

        return view;
    }

    /**
     * The length check runs first and each check returns at its first problem, so only one message
     * shows. For example, "abc" with "abd" reports too short, not a mismatch.
     */
    private boolean checkProblemsExistWithInput()
    {
        if(this.checkFirstPasswordTooShort())
            return true;

        String password1 = mPasswordField.getText().toString();
        String password2 = mPasswordField2.getText().toString();

        if(!password1.equals(password2))
        {
            showErrorMessage(R.string.password_mismatch_text);
            return true;
        }

        return false;
    }

    private boolean checkFirstPasswordTooShort()
    {
        // Only the first field's length is checked. The second field is held to the same length
        // indirectly by the equality check.
        if(mPasswordField.getText().length() < MINIMUM_PASSWORD_LENGTH)
        {
            showErrorMessage(R.string.password_too_short_text);
            return true;
        }

        return false;
    }

    // Handle sign up
    private void handleSignUp() {

        if(mSignUpInProgress){
            return;
        }

        // Validation runs before the flag is set, so invalid input never starts a request and the
        // button stays enabled.
        if(checkProblemsExistWithInput())
        {
            return;
        }

        mSignUpInProgress = true;
        signUpButton.setEnabled(false);
        signUpButton.setAlpha(.75f);
        circleLoader.setVisibility(View.VISIBLE);

        new Thread(() -> {
            String pass_text = mPasswordField.getText().toString();

            RegistrationManager reg_manager = RegistrationManager.getInstance();
            // Blocks until a status returns. mEmail is the value captured when the view was
            // created.
            RegistrationManager.UserStatus status = reg_manager.signUpUser(mEmail, pass_text);

            // Cleared before the attachment check, so a later attempt is still possible if the
            // fragment detached.
            mSignUpInProgress = false;

            if(getActivity() == null){
                return;
            }

            getActivity().runOnUiThread(() -> {
                circleLoader.setVisibility(View.INVISIBLE);
                handleUserStatus(status);
            });

        }).start();
    }

    private void handleUserStatus(RegistrationManager.UserStatus status) {

        // Every status except Verified re-enables the button and restores its full opacity.
        if(status != RegistrationManager.UserStatus.Verified){
            signUpButton.setEnabled(true);
            signUpButton.setAlpha(1.0f);
        }

        // Break down for the different error messages
        switch(status) {
            case Verified:
                navigateToScreen(RegistrationActivity.Screen.MainScreen);
                break;
            case BadUser:
                showErrorMessage(R.string.error_bad_signup);
                break;
            case BadExistingUser:
                showErrorMessage(R.string.error_bad_existing_signup);
                break;
            case PasswordPolicyViolation:
                // Shows the password requirements layout in a dialog whose OK button only
                // dismisses it, leaving the form as it is.
                LayoutInflater li = getActivity().getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                builder.setView(li.inflate(R.layout.dialog_password_requirements, null))
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case AwaitingVerification:
                // navigateBackToStart is called before the confirm-email screen is opened.
                navigateBackToStart();
                navigateToScreen(RegistrationActivity.Screen.ConfirmEmail);
                break;
        }
    }

    private void showErrorMessage(int resID)
    {
        mHintText.setText(getResources().getString(resID));
        mHintText.setTextColor(Color.rgb(255,25,25));
    }

    /**
     * Restores the default sign-up text and the grey colour after an error.
     */
    private void resetToNormalHint()
    {
        mHintText.setText(getResources().getString(R.string.sign_up_text));
        mHintText.setTextColor(Color.rgb(155,155,155));
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        // Any edit in either field clears a shown error by resetting the hint.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resetToNormalHint();
        }

        public void afterTextChanged(Editable s) {}
    };

    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // Don't need to do anything when we get the focus
            if(hasFocus)
                return;

            // Only losing focus from the first field triggers validation.
            // checkProblemsExistWithInput repeats the length check, so a long enough password
            // whose second field is still empty immediately shows the mismatch message.
            if(v == mPasswordField)
            {
                SignUpFragment.this.checkFirstPasswordTooShort();
                SignUpFragment.this.checkProblemsExistWithInput();
            }
        }
    };
}
