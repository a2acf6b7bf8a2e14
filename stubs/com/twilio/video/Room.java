// Stand-in for Twilio Video's Room: one participant's connection to a room of the in-process
// registry (Rooms). Connecting, participants coming and going and disconnecting reach the listeners
// on the main looper.
package com.twilio.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Room {
    public enum State {
        CONNECTING,
        CONNECTED,
        RECONNECTING,
        DISCONNECTED
    }

    /**
     * This stub only ever calls onConnected, onConnectFailure, onDisconnected and the two
     * participant callbacks. Twilio also calls onReconnecting and onReconnected when the
     * connection drops and recovers, and the recording callbacks when the room's recording starts
     * or stops.
     */
    public interface Listener {
        void onConnected(Room room);

        void onConnectFailure(Room room, TwilioException twilioException);

        void onReconnecting(Room room, TwilioException twilioException);

        void onReconnected(Room room);

        void onDisconnected(Room room, TwilioException twilioException);

        void onParticipantConnected(Room room, RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant);

        void onRecordingStarted(Room room);

        void onRecordingStopped(Room room);
    }

    private static final int INVALID_ACCESS_TOKEN = 20101;

    private final Context appContext;
    private final ConnectOptions options;
    private final Listener listener;
    private final AccessToken token;
    private final List<RemoteParticipant> remoteParticipants = new CopyOnWriteArrayList<>();
    private volatile State state = State.CONNECTING;
    private volatile String sid;
    private volatile LocalParticipant localParticipant;

    Room(Context appContext, ConnectOptions options, Listener listener) {
        this.appContext = appContext;
        this.options = options;
        this.listener = listener;
        this.token = AccessToken.parse(options.accessToken);
    }

    public String getName() {
        return token != null ? token.room : options.roomName;
    }

    public String getSid() {
        return sid;
    }

    public State getState() {
        return state;
    }

    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        return new ArrayList<>(remoteParticipants);
    }

    public void disconnect() {
        Rooms.post(this::leave);
    }

    /** Runs on the main looper. */
    void join() {
        if (state != State.CONNECTING) {
            return;
        }
        if (token == null) {
            state = State.DISCONNECTED;
            listener.onConnectFailure(this, new TwilioException(INVALID_ACCESS_TOKEN, "Invalid Access Token"));
            return;
        }
        sid = Rooms.sid(appContext, token.room);
        LocalParticipant local = new LocalParticipant(this, token.identity);
        localParticipant = local;
        // Only rooms joined within this same process are found. Twilio hosts rooms in its cloud,
        // where participants on other devices also join.
        List<Room> others = Rooms.join(appContext, token.room, this);
        for (Room other : others) {
            remoteParticipants.add(new RemoteParticipant(other.localParticipant));
            other.remoteParticipants.add(new RemoteParticipant(local));
        }
        state = State.CONNECTED;
        listener.onConnected(this);
        for (Room other : others) {
            other.listener.onParticipantConnected(other, other.remoteParticipantFor(local));
        }
        // Tracks that the others published earlier reach this participant once its listeners are
        // set, which onConnected does.
        for (RemoteParticipant remoteParticipant : remoteParticipants) {
            Rooms.post(() -> {
                if (remoteParticipants.contains(remoteParticipant)) {
                    remoteParticipant.source.subscribeAll(remoteParticipant);
                }
            });
        }
        if (options.enableNetworkQuality && (options.networkQualityConfiguration == null
                || options.networkQualityConfiguration.local != NetworkQualityVerbosity.NETWORK_QUALITY_VERBOSITY_NONE)) {
            Rooms.post(local::reportNetworkQuality);
        }
    }

    /** Runs on the main looper. */
    private void leave() {
        if (state != State.CONNECTED) {
            return;
        }
        LocalParticipant local = localParticipant;
        local.unpublishAll();
        for (Room other : others()) {
            RemoteParticipant remoteParticipant = other.remoteParticipantFor(local);
            other.remoteParticipants.remove(remoteParticipant);
            other.listener.onParticipantDisconnected(other, remoteParticipant);
        }
        Rooms.leave(appContext, token.room, this);
        for (RemoteParticipant remoteParticipant : remoteParticipants) {
            remoteParticipant.source.dropSubscriber(remoteParticipant);
        }
        remoteParticipants.clear();
        state = State.DISCONNECTED;
        listener.onDisconnected(this, null);
    }

    boolean isConnected() {
        return state == State.CONNECTED;
    }

    /** The others in this room, while connected. Main looper only. */
    List<Room> others() {
        return Rooms.others(appContext, token.room, this);
    }

    RemoteParticipant remoteParticipantFor(LocalParticipant local) {
        for (RemoteParticipant remoteParticipant : remoteParticipants) {
            if (remoteParticipant.source == local) {
                return remoteParticipant;
            }
        }
        return null;
    }
}
