// Stand-in for com.parse.ParsePush of the Parse Android SDK: a subscription adds the channel to
// the current installation's "channels", which keeps it. No push is ever delivered.
package com.parse;

import java.util.ArrayList;
import java.util.List;

public class ParsePush {
    /**
     * Returns void here, where the Parse SDK's subscribeInBackground returns a Task to wait on.
     */
    public static void subscribeInBackground(String channel) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        synchronized (installation) {
            List<Object> channels = new ArrayList<>();
            Object subscribed = installation.get("channels");
            if (subscribed instanceof List) {
                channels.addAll((List<?>) subscribed);
            }
            if (!channels.contains(channel)) {
                channels.add(channel);
            }
            installation.put("channels", channels);
        }
        installation.saveInBackground();
    }
}
