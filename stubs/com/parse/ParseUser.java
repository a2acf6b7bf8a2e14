// Stand-in for com.parse.ParseUser of the Parse Android SDK. Sign-up, login, logout, fetch, save
// and the password-reset request work on the in-process user store (LocalParseServer); each login
// or sign-up gets a new session token. verifyEmailForTesting is the stand-in's own hook.
package com.parse;

public class ParseUser extends ParseObject {
    private static ParseUser currentUser;

    private String password;
    private String sessionToken;

    public static synchronized ParseUser getCurrentUser() {
        return currentUser;
    }

    private static synchronized void setCurrentUser(ParseUser user) {
        currentUser = user;
    }

    static void clearCurrentUser() {
        setCurrentUser(null);
    }

    public static ParseUser logIn(String username, String password) throws ParseException {
        LocalParseServer.Snapshot snapshot = LocalParseServer.logIn(username, password);
        ParseUser user = new ParseUser();
        user.signedIn(snapshot);
        return user;
    }

    public static void logOutInBackground() {
        // Only the current user is cleared here, and nothing reaches LocalParseServer; the Parse
        // SDK's logOutInBackground also revokes the session on the server and returns a Task.
        clearCurrentUser();
    }

    public static void requestPasswordResetInBackground(String email, RequestPasswordResetCallback callback) {
        ParseException error = null;
        try {
            LocalParseServer.requestPasswordReset(email);
        } catch (ParseException e) {
            error = e;
        }
        ParseException result = error;
        runOnMainThread(() -> callback.done(result));
    }

    // Every session of the stand-in is already a revocable one ("r:" tokens).
    public static void enableRevocableSessionInBackground() {
    }

    /**
     * Stand-in hook, not Parse API: marks every user with this e-mail address as verified, as
     * following the link in the verification e-mail would. Only a test or a try calls it.
     */
    public static void verifyEmailForTesting(String email) {
        LocalParseServer.verifyEmail(email);
    }

    public void signUp() throws ParseException {
        LocalParseServer.Snapshot snapshot = LocalParseServer.signUp(changes(), password);
        signedIn(snapshot);
    }

    public <T extends ParseObject> void fetchInBackground(GetCallback<T> callback) {
        T result = null;
        ParseException error = null;
        try {
            replaceData(LocalParseServer.fetch(objectId));
            @SuppressWarnings("unchecked")
            T self = (T) this;
            result = self;
        } catch (ParseException e) {
            error = e;
        }
        T fetched = result;
        ParseException fetchError = error;
        runOnMainThread(() -> callback.done(fetched, fetchError));
    }

    @Override
    void save() throws ParseException {
        LocalParseServer.save(objectId, changes());
        clearChanges();
    }

    public String getUsername() {
        return (String) get("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        // The password is kept out of the fields and only passed on by signUp, so save() never
        // changes it; the Parse SDK puts it among the fields.
        this.password = password;
    }

    public String getEmail() {
        return (String) get("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getSessionToken() {
        return sessionToken;
    }

    private void signedIn(LocalParseServer.Snapshot snapshot) {
        objectId = snapshot.objectId;
        replaceData(snapshot.fields);
        sessionToken = LocalParseServer.newSessionToken();
        setCurrentUser(this);
    }
}
