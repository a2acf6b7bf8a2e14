// Stand-in for com.parse.ParseInstallation of the Parse Android SDK: this device's installation
// object, which keeps the fields it is given.
package com.parse;

public class ParseInstallation extends ParseObject {
    private static ParseInstallation currentInstallation;

    public static synchronized ParseInstallation getCurrentInstallation() {
        if (currentInstallation == null) {
            currentInstallation = new ParseInstallation();
        }
        return currentInstallation;
    }

    static synchronized void clearCurrentInstallation() {
        currentInstallation = null;
    }
}
