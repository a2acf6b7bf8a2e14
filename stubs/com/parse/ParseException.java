// Stand-in for com.parse.ParseException of the Parse Android SDK: an error of the local Parse
// stand-in, with the codes of Parse's published error list.
package com.parse;

public class ParseException extends Exception {
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int INVALID_EMAIL_ADDRESS = 125;
    public static final int SCRIPT_ERROR = 141;
    public static final int VALIDATION_ERROR = 142;
    public static final int USERNAME_TAKEN = 202;
    public static final int EMAIL_NOT_FOUND = 205;

    private final int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
