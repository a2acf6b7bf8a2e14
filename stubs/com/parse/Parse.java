// Stand-in for com.parse.Parse of the Parse Android SDK. There is no Parse server here: the
// users, sessions and cloud function live in this process (LocalParseServer). Each initialize is
// a fresh start of the app, so it begins with an empty user store and no current user.
package com.parse;

import android.content.Context;

public class Parse {
    private static Configuration configuration;
    private static boolean localDatastoreEnabled;

    public static void enableLocalDatastore(Context context) {
        // Only recorded here and never read, whereas Parse then keeps pinned objects on the
        // device.
        localDatastoreEnabled = true;
    }

    public static void initialize(Configuration configuration) {
        Parse.configuration = configuration;
        LocalParseServer.reset();
        ParseUser.clearCurrentUser();
        ParseInstallation.clearCurrentInstallation();
    }

    public static class Configuration {
        final Context context;
        final String applicationId;
        final String clientKey;
        final String server;

        private Configuration(Builder builder) {
            context = builder.context;
            applicationId = builder.applicationId;
            clientKey = builder.clientKey;
            server = builder.server;
        }

        public static class Builder {
            private final Context context;
            private String applicationId;
            private String clientKey;
            private String server;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder applicationId(String applicationId) {
                this.applicationId = applicationId;
                return this;
            }

            public Builder clientKey(String clientKey) {
                this.clientKey = clientKey;
                return this;
            }

            public Builder server(String server) {
                this.server = server;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }
}
