// Stand-in for com.parse.RequestPasswordResetCallback of the Parse Android SDK.
package com.parse;

public interface RequestPasswordResetCallback {
    void done(ParseException e);
}
