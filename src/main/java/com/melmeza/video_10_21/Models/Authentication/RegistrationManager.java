package com.melmeza.video_10_21.Models.Authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmeza.video_10_21.Models.Settings.Environment;
import com.melmeza.video_10_21.Models.AsyncTasks.EncryptionSharedPreferencesHandler;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Singleton that keeps registration state in the "Registration" preferences file and the email in
 * a separate encrypted store. Until setContext runs, the readers fall back to defaults:
 * isFirstLaunch is true, getUserStatus is BadUser, and the other flags are false.
 */
public class RegistrationManager {

    private static final String preferencesFileName = "Registration";
    private static final String FIRST_LAUNCH_KEY = "FIRST_LAUNCH";
    private static final String PREVIOUSLY_LOGGED_IN_KEY = "PREVIOUSLY_LOGGED_IN";
    private static final String EMAIL_KEY = "EMAIL";
    private static final String EMAIL_VERIFIED_KEY = "EMAIL_VERIFIED";
    private static final String AWAITING_DOMAIN_VALIDATION_KEY = "AWAITING_DOMAIN_VALIDATION";
    private static final String AWAITING_EMAIL_VERIFICATION_KEY = "AWAITING_EMAIL_VERIFICATION";
    private static final String encryptedUserData = "EncryptedUserData";

    // User Status enum definition
    public enum UserStatus {
        BadUser,
        BadExistingUser,
        AwaitingVerification,
        Verified,
        PasswordPolicyViolation
    }

    // Domain Status enum definition
    public enum DomainStatus {
        DomainWhitelisted,
        DomainBlacklisted,
        DomainMisspelled,
        DomainPending,
        DomainError
    }


    // Singleton instance object to enforce only one instance of this class
    private static volatile RegistrationManager instance = null;
    // Member instance of preferences manager
    private SharedPreferences mPreferences;
    private SharedPreferences mEncryptedPreferences;
    private ParseException mLastParseException;

    // Private constructor to prohibit external access
    private RegistrationManager() {
    }

    // Get singleton instance of RegistrationManager
    public static RegistrationManager getInstance() {

        // Double-checked locking. The volatile field makes sure other threads see a fully built
        // instance once the reference is set.
        if (instance == null) {
            // Lock access to instantiation block to prevent multiple threads accessing and instantiating
            synchronized (RegistrationManager.class) {
                // See if instance was already instantiated in prior access block
                // to avoid unnecessarily instantiating it
                if (instance == null) {

                    instance = new RegistrationManager();
                }
            }
        }

        return instance;
    }

    // Use context to initialize preferences
    public void initEncryptedPreferences() {
        // Init preferences with context
        mEncryptedPreferences = mContext.getSharedPreferences(encryptedUserData, Context.MODE_PRIVATE);
        // setContext must run before this because mContext is used here. Until this runs, getEmail
        // returns null and setEmail does nothing.
        encryptionSharedPreferencesHandler = new EncryptionSharedPreferencesHandler(mEncryptedPreferences);
    }

    private Context mContext;

    private EncryptionSharedPreferencesHandler encryptionSharedPreferencesHandler;


    // Stash away important values
    public void setContext(Context context) {
        mContext = context;
        mPreferences = mContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
    }

    // Return context
    public Context getContext() {
        return mContext;
    }

    // Check preferences to see if this is the first launch
    public boolean isFirstLaunch() {
        // Will return true if there is no preferences or the key is invalid
        return (mPreferences == null || mPreferences.getBoolean(FIRST_LAUNCH_KEY, true));
    }

    // Set if this is the first launch of the application
    public void setFirstLaunch(boolean firstLaunch) {
        if (mPreferences != null) {
            // commit writes synchronously, so the flag is on disk before this returns.
            mPreferences.edit().putBoolean(FIRST_LAUNCH_KEY, firstLaunch).commit();
        }
    }

    // Return the last parse exception we got (for logging in case we hit server errors)
    public ParseException getLastParseException() {
        return mLastParseException;
    }

    // Check if we need to log in or sign up this user
    public UserStatus getUserStatus() {
        // See if we have a current user already
        ParseUser user = ParseUser.getCurrentUser();
        // Return a bad user status if there is no user or preferences
        if (mPreferences == null || user == null) {
            return UserStatus.BadUser;
        }

        // Check if the user's email is verified
        if (mPreferences.getBoolean(EMAIL_VERIFIED_KEY, false)) {
            return UserStatus.Verified;
        }

        // Check if we are still waiting for email verification
        if (mPreferences.getBoolean(AWAITING_EMAIL_VERIFICATION_KEY, false)) {
            return UserStatus.AwaitingVerification;
        }

        // Return bad user if we have a user we know nothing about
        return UserStatus.BadUser;
    }

    // Return the user's email address
    private String retrieveEncryptedEmail(){
        return encryptionSharedPreferencesHandler.getPreference(EMAIL_KEY, null);
    }

    // Return the user's email address
    public String getEmail() {
        if(null != encryptionSharedPreferencesHandler){
            return retrieveEncryptedEmail();
        }

        return null;
    }

    // Set the user's email address
    public void setEmail(String email) {
        // A null email is ignored, so the previously stored email is kept.
        if (null != encryptionSharedPreferencesHandler && email != null) {
            kotlinx.coroutines.Job written = encryptionSharedPreferencesHandler.setPreference(EMAIL_KEY, email);
            // Waits for the write, so that the screen opened next reads this email.
            try { kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, done) -> written.join(done)); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    // Return if the user has logged in before
    public boolean getPreviouslyLoggedIn() {
        // A key that was never written, or no preferences, reports false.
        return (mPreferences != null && mPreferences.getBoolean(PREVIOUSLY_LOGGED_IN_KEY, false));
    }

    // Save if the user previously logged in/signed up
    private void setPreviouslyLoggedIn(boolean isLoggedIn) {
        if (mPreferences != null) {
            // apply writes asynchronously, unlike the commit used by most other setters here.
            mPreferences.edit().putBoolean(PREVIOUSLY_LOGGED_IN_KEY, isLoggedIn).apply();
        }
    }

    // Handle user logins. Return if successful or not
    public UserStatus loginUser(String email, String password) {
        ParseUser user;

        // Save this as our saved email
        setEmail(email);

        // Try to log in the user
        try {
            // This is a blocking network call, so it must not run on the main thread.
            user = ParseUser.logIn(email, password);
        } catch (ParseException error) {
            // See if invalid username/password, bad server, etc
            Timber.e(error, "User login failed");
            mLastParseException = error;
            setPreviouslyLoggedIn(false);
            return UserStatus.BadUser;
        }

        // Save that we've logged in (at least once) before
        setPreviouslyLoggedIn(true);

        // If a user was returned, check if email is verified and return result
        return checkVerificationStatus(user);
    }

    // Handle user sign-ups. Return if successful or not
    public UserStatus signUpUser(String email, String password) {
        // Save this as our saved email
        setEmail(email);

        ParseUser user = new ParseUser();
        // Username and email are both the email address, which lets loginUser work with the same
        // value.
        user.setUsername(email);
        user.setPassword(password);
        user.setEmail(email);
        // Add custom parameter to support notifying our account
        // server that the new verification emails should be used
        user.put("registrationChannel", "10-21-Video");
        user.put("useNewEmailVerification", true);

        // Try to sign up the user
        try {
            user.signUp();
        } catch (ParseException error) {
            // See if user already exists
            Timber.e(error, "User sign-up failed");
            mLastParseException = error;
            setPreviouslyLoggedIn(false);

            // User already exists case
            if (error.getCode() == ParseException.USERNAME_TAKEN) {
                // Try to log the user in
                UserStatus status = loginUser(email, password);

                // Return a bad existing user result if this didn't validate
                return (status == UserStatus.BadUser ? UserStatus.BadExistingUser : status);
            } else if (error.getCode() == ParseException.VALIDATION_ERROR) {
                // See if this is a password policy violation
                return UserStatus.PasswordPolicyViolation;
            }

            // Return a bad user status if we didn't sign up
            return UserStatus.BadUser;
        }

        // Save that we've logged in (at least once) before
        setPreviouslyLoggedIn(true);

        // If a user was returned, check if email is verified and return result
        return checkVerificationStatus(user);
    }

    // Check a given verification status and save it
    public UserStatus checkVerificationStatus(ParseUser user) {
        // Either server flag counts as verified. Both local keys are always written together as
        // opposite values.
        if (user.getBoolean("emailVerified") || user.getBoolean("newEmailVerified")) {
            // Return verified if email is confirmed
            if (mPreferences != null) {
                mPreferences.edit().putBoolean(EMAIL_VERIFIED_KEY, true)
                        .putBoolean(AWAITING_EMAIL_VERIFICATION_KEY, false)
                        .commit();
            }
            return UserStatus.Verified;
        } else {
            // We have a user, but it is not verified yet
            if (mPreferences != null) {
                mPreferences.edit().putBoolean(EMAIL_VERIFIED_KEY, false)
                        .putBoolean(AWAITING_EMAIL_VERIFICATION_KEY, true)
                        .commit();
            }
            return UserStatus.AwaitingVerification;
        }
    }

    // Return if we are awaiting a domain validation
    public boolean isAwaitingDomainValidation() {
        return (mPreferences != null && mPreferences.getBoolean(AWAITING_DOMAIN_VALIDATION_KEY, false));
    }

    // Set if we are awaiting a domain validation
    public void setAwaitingDomainValidation(boolean awaitingDomainCheck) {
        if (mPreferences != null) {
            mPreferences.edit().putBoolean(AWAITING_DOMAIN_VALIDATION_KEY, awaitingDomainCheck).commit();
        }
    }

    // Cancel users domain validation request
    public void cancelDomainValidation() {
        // Unset any domain validation and email verification requests
        if (mPreferences != null) {
            // The verified flag is left as it is; only the pending requests are cleared.
            mPreferences.edit().putBoolean(AWAITING_DOMAIN_VALIDATION_KEY, false)
                    .putBoolean(AWAITING_EMAIL_VERIFICATION_KEY, false)
                    .commit();
        }
    }

    // Check if a user's email domain works for our clearing house or not
    @SuppressWarnings("unchecked")
    public DomainStatus verifyDomain(String email) {

        // The result stays DomainError on a call failure, a missing "status" key, or an
        // unrecognised status value.
        DomainStatus result = DomainStatus.DomainError;
        // Dictionary of items to pass to our cloud code function
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);

        // Try to make the cloud code call to validate a domain
        try {
            // Call the cloud function (which returns a map of strings to strings)
            Map<String, String> resultStatus = ParseCloud.callFunction("getClearedDomainStatusV2", params);

            if (resultStatus.containsKey("status")) {
                // Matching is case-insensitive, so "whitelist" and "WHITELIST" both map to
                // DomainWhitelisted.
                if (resultStatus.get("status").equalsIgnoreCase("Whitelist")) {
                    result = DomainStatus.DomainWhitelisted;
                } else if (resultStatus.get("status").equalsIgnoreCase("Blacklist")) {
                    result = DomainStatus.DomainBlacklisted;
                } else if (resultStatus.get("status").equalsIgnoreCase("Misspelling")) {
                    result = DomainStatus.DomainMisspelled;
                } else if (resultStatus.get("status").equalsIgnoreCase("Pending")) {
                    result = DomainStatus.DomainPending;
                }
            } else {
                // Throwing sends a missing status through the same logging path as a failed call.
                throw new Exception();
            }
        } catch (Exception e) {
            // Error result was found
            Timber.e(e, "Domain validation failed");
        }

        return result;
    }

    // User requested to have current user log out
    public void logoutUser()
    {
        Timber.i("User logged out");
        // Logout runs in the background; the local state below is cleared without waiting for it.
        ParseUser.logOutInBackground();

        if (mPreferences != null)
        {
            // Removing the verified flag stops getUserStatus from returning Verified. The
            // awaiting-verification flag is left untouched.
            mPreferences.edit().remove(EMAIL_VERIFIED_KEY)
                    .putBoolean(PREVIOUSLY_LOGGED_IN_KEY, true)
                    .apply();
        }

        Environment.Companion.clearCache(mContext);
    }
}
