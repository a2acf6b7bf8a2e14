// Part of the Twilio Video stand-in: reads the access token that the app's API stand-in mints, the
// URL-safe Base64 (no padding) of the UTF-8 JSON {"room":"<room name>","identity":"<identity>"}.
package com.twilio.video;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class AccessToken {
    final String room;
    final String identity;

    private AccessToken(String room, String identity) {
        this.room = room;
        this.identity = identity;
    }

    /** Null when the token is not such a token. */
    static AccessToken parse(String token) {
        if (token == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8));
            String room = json.optString("room", "");
            String identity = json.optString("identity", "");
            return room.isEmpty() || identity.isEmpty() ? null : new AccessToken(room, identity);
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
