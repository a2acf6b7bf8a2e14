// Part of the Parse stand-in, with no counterpart in the Parse SDK: the in-process store that
// stands in for the Parse server's users. A user has a username, a password, an e-mail and
// fields; "emailVerified" is false from sign-up until ParseUser.verifyEmailForTesting sets it.
// The server's policies, as this stand-in keeps them:
// - a password needs at least 8 characters, with at least one letter and one digit;
// - three failed logins in a row lock the account for five minutes.
package com.parse;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

final class LocalParseServer {
    private static final int LOCKOUT_THRESHOLD = 3;
    private static final int LOCKOUT_MINUTES = 5;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PASSWORD_POLICY = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9]).{8,}$");
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    private static final class UserRecord {
        final String objectId;
        final String password;
        final Map<String, Object> fields = new HashMap<>();
        int failedLogins;
        long lockedUntil;

        UserRecord(String objectId, String password) {
            this.objectId = objectId;
            this.password = password;
        }
    }

    static final class Snapshot {
        final String objectId;
        final Map<String, Object> fields;

        Snapshot(UserRecord record) {
            objectId = record.objectId;
            fields = new HashMap<>(record.fields);
        }
    }

    private static final Map<String, UserRecord> usersByName = new HashMap<>();

    private LocalParseServer() {
    }

    static synchronized void reset() {
        usersByName.clear();
    }

    static synchronized Snapshot signUp(Map<String, Object> fields, String password) throws ParseException {
        // A missing username passes here and is stored under a null key, whereas the Parse server
        // refuses it with code 200, bad or missing username.
        Object username = fields.get("username");
        Object email = fields.get("email");
        if (usersByName.containsKey(username)) {
            throw new ParseException(ParseException.USERNAME_TAKEN, "Account already exists for this username.");
        }
        // An address already used by another account is accepted here, whereas the Parse server
        // answers code 203, email taken.
        if (email != null && !isEmail(email.toString())) {
            throw new ParseException(ParseException.INVALID_EMAIL_ADDRESS, "Email address format is invalid.");
        }
        // A null password gets VALIDATION_ERROR here, whereas the Parse server answers code 201,
        // password is required, before any policy check.
        if (password == null || !PASSWORD_POLICY.matcher(password).matches()) {
            throw new ParseException(ParseException.VALIDATION_ERROR,
                    "Password does not meet the Password Policy requirements.");
        }
        UserRecord record = new UserRecord(newObjectId(), password);
        apply(record, fields);
        record.fields.put("emailVerified", false);
        usersByName.put((String) username, record);
        return new Snapshot(record);
    }

    static synchronized Snapshot logIn(String username, String password) throws ParseException {
        UserRecord record = usersByName.get(username);
        long now = System.currentTimeMillis();
        if (record != null && record.lockedUntil > now) {
            throw lockedOut();
        }
        if (record == null || !record.password.equals(password)) {
            if (record != null && ++record.failedLogins >= LOCKOUT_THRESHOLD) {
                record.failedLogins = 0;
                record.lockedUntil = now + LOCKOUT_MINUTES * 60_000L;
                throw lockedOut();
            }
            throw new ParseException(ParseException.OBJECT_NOT_FOUND, "Invalid username/password.");
        }
        record.failedLogins = 0;
        return new Snapshot(record);
    }

    static synchronized void save(String objectId, Map<String, Object> changes) throws ParseException {
        UserRecord record = find(objectId);
        Object oldEmail = record.fields.get("email");
        apply(record, changes);
        Object newEmail = record.fields.get("email");
        // A changed address has to be verified again, as on the Parse server.
        if (oldEmail == null ? newEmail != null : !oldEmail.equals(newEmail)) {
            record.fields.put("emailVerified", false);
        }
    }

    static synchronized Map<String, Object> fetch(String objectId) throws ParseException {
        return new Snapshot(find(objectId)).fields;
    }

    static synchronized void requestPasswordReset(String email) throws ParseException {
        if (email == null || !isEmail(email)) {
            throw new ParseException(ParseException.INVALID_EMAIL_ADDRESS, "you must provide a valid email string");
        }
        if (!hasUserWithEmail(email)) {
            throw new ParseException(ParseException.EMAIL_NOT_FOUND, "No user found with email " + email + ".");
        }
    }

    static synchronized void verifyEmail(String email) {
        for (UserRecord record : usersByName.values()) {
            if (hasEmail(record, email)) {
                record.fields.put("emailVerified", true);
            }
        }
    }

    static String newSessionToken() {
        StringBuilder token = new StringBuilder("r:");
        for (int i = 0; i < 32; i++) {
            token.append(Integer.toHexString(random.nextInt(16)));
        }
        return token.toString();
    }

    private static String newObjectId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    private static UserRecord find(String objectId) throws ParseException {
        for (UserRecord record : usersByName.values()) {
            if (record.objectId.equals(objectId)) {
                return record;
            }
        }
        throw new ParseException(ParseException.OBJECT_NOT_FOUND, "Object not found.");
    }

    // A null value is a removed field.
    private static void apply(UserRecord record, Map<String, Object> changes) {
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            if (change.getValue() == null) {
                record.fields.remove(change.getKey());
            } else {
                record.fields.put(change.getKey(), change.getValue());
            }
        }
    }

    private static boolean hasUserWithEmail(String email) {
        for (UserRecord record : usersByName.values()) {
            if (hasEmail(record, email)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasEmail(UserRecord record, String email) {
        Object recordEmail = record.fields.get("email");
        return recordEmail != null && recordEmail.toString().equalsIgnoreCase(email);
    }

    private static boolean isEmail(String email) {
        return EMAIL.matcher(email.trim().toLowerCase(Locale.ROOT)).matches();
    }

    private static ParseException lockedOut() {
        return new ParseException(ParseException.OBJECT_NOT_FOUND,
                "Your account is locked due to multiple failed login attempts. Please try again after "
                        + LOCKOUT_MINUTES + " minute(s)");
    }
}
