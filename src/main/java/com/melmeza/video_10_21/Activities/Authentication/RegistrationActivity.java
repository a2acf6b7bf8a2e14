/*
 * Runs the sign-up and sign-in flow as fragments in the activity's content view. Screens call
 * navigateToScreen, which maps a Screen to a fragment class and pushes it on the back stack under
 * the screen's name, while navigateBack and navigateBackToStart pop that stack; the start fragment
 * is never on it, so popping everything lands there. MainScreen instead starts MainActivity and
 * finishes this one.
 */
package com.melmeza.video_10_21.Activities.Authentication;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melmeza.video_10_21.Activities.Main.MainActivity;
import com.melmeza.video_10_21.Fragments.Authentication.ConfirmEmailFragment;
import com.melmeza.video_10_21.Fragments.Authentication.DomainBlacklistedFragment;
import com.melmeza.video_10_21.Fragments.Authentication.DomainMisspelledFragment;
import com.melmeza.video_10_21.Fragments.Authentication.DomainUnknownFragment;
import com.melmeza.video_10_21.Fragments.Authentication.ForgotPasswordFragment;
import com.melmeza.video_10_21.Fragments.Authentication.RequestAccessFragment;
import com.melmeza.video_10_21.Fragments.Authentication.SignInFragment;
import com.melmeza.video_10_21.Fragments.Authentication.SignUpFragment;
import com.melmeza.video_10_21.R;

/**
 * Hosts the registration screens. Request access is the start; every other screen is put on the
 * back stack above it, and the main screen leaves this activity for MainActivity.
 */
public class RegistrationActivity extends AppCompatActivity {

    public enum Screen {
        SignIn, SignUp, ResetPassword, ConfirmEmail, DomainUnknown, DomainBlacklisted, DomainMisspelled, MainScreen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores its fragments itself, so adding the start
        // fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            // Added without addToBackStack, so Back from the start screen leaves the activity.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, RequestAccessFragment.class, null)
                    .commit();
        }
    }

    public void navigateToScreen(Screen screen) {
        if (screen == Screen.MainScreen) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing keeps Back in MainActivity from returning to registration.
            finish();
            return;
        }
        Bundle arguments = new Bundle();
        if (screen == Screen.SignIn) {
            // Sign in starts from whatever e-mail the user has typed on the current screen.
            Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
            // A fragment with no view or no email_field simply passes no e-mail.
            EditText emailField = current == null || current.getView() == null ? null
                    : current.getView().findViewById(R.id.email_field);
            if (emailField != null) {
                arguments.putString("USER_TYPED_EMAIL", emailField.getText().toString());
            }
        }
        // The arguments are empty for every screen but SignIn; the back stack entry lets Back
        // bring the replaced fragment back.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragmentFor(screen), arguments)
                .addToBackStack(screen.name())
                .commit();
    }

    public void navigateBack() {
        // Does nothing when the stack is empty; the pop runs asynchronously.
        getSupportFragmentManager().popBackStack();
    }

    public void navigateBackToStart() {
        // A null name with INCLUSIVE pops every entry.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private static Class<? extends Fragment> fragmentFor(Screen screen) {
        switch (screen) {
            case SignIn:
                return SignInFragment.class;
            case SignUp:
                return SignUpFragment.class;
            case ResetPassword:
                return ForgotPasswordFragment.class;
            case ConfirmEmail:
                return ConfirmEmailFragment.class;
            case DomainUnknown:
                return DomainUnknownFragment.class;
            case DomainBlacklisted:
                return DomainBlacklistedFragment.class;
            // DomainMisspelled and MainScreen both land here, but navigateToScreen returns for
            // MainScreen before calling this.
            default:
                return DomainMisspelledFragment.class;
        }
    }
}
