// Stand-in for io.intercom.android.sdk.Intercom, the Intercom support-chat SDK. There is no chat
// server here: the client keeps the identified user and the logged events in memory. Each
// initialize is a fresh start of the app, with no user.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.List;

public class Intercom {
    private static final Intercom client = new Intercom();

    private String apiKey;
    private String appId;
    private Registration identifiedUser;
    private final List<String> events = new ArrayList<>();

    public static void initialize(Application application, String apiKey, String appId) {
        synchronized (client) {
            client.apiKey = apiKey;
            client.appId = appId;
            client.identifiedUser = null;
            client.events.clear();
        }
    }

    public static Intercom client() {
        return client;
    }

    public synchronized void registerIdentifiedUser(Registration registration) {
        identifiedUser = registration;
    }

    public synchronized void logout() {
        identifiedUser = null;
    }

    public synchronized void logEvent(String eventName) {
        events.add(eventName);
    }
}
