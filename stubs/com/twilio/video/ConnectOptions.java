// Stand-in for Twilio Video's ConnectOptions: the access token and the choices for one connect.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

public class ConnectOptions {
    final String accessToken;
    final String roomName;
    final List<VideoCodec> preferredVideoCodecs;
    final boolean enableNetworkQuality;
    final NetworkQualityConfiguration networkQualityConfiguration;

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
        roomName = builder.roomName;
        preferredVideoCodecs = builder.preferredVideoCodecs;
        enableNetworkQuality = builder.enableNetworkQuality;
        networkQualityConfiguration = builder.networkQualityConfiguration;
    }

    /**
     * Unlike Twilio's Builder, this one takes no audio, video or data tracks to publish at
     * connect.
     */
    public static class Builder {
        private final String accessToken;
        private String roomName;
        private List<VideoCodec> preferredVideoCodecs = new ArrayList<>();
        private boolean enableNetworkQuality;
        private NetworkQualityConfiguration networkQualityConfiguration;

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public Builder preferVideoCodecs(List<VideoCodec> preferredVideoCodecs) {
            this.preferredVideoCodecs = new ArrayList<>(preferredVideoCodecs);
            return this;
        }

        public Builder enableNetworkQuality(boolean enable) {
            this.enableNetworkQuality = enable;
            return this;
        }

        public Builder networkQualityConfiguration(NetworkQualityConfiguration networkQualityConfiguration) {
            this.networkQualityConfiguration = networkQualityConfiguration;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
