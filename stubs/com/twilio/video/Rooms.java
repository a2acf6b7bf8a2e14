// Part of the Twilio Video stand-in: the in-process registry of rooms, keyed by the room name that
// the access token carries. Each application instance (one app process) has its own registry. It
// is only touched on the main looper, where every room event runs.
package com.twilio.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

final class Rooms {
    private static final Map<Context, Map<String, List<Room>>> REGISTRIES = new WeakHashMap<>();
    private static final Map<Context, Map<String, String>> SIDS = new WeakHashMap<>();

    private Rooms() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static String newSid(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    /** Adds the room's participant to the room of that name; returns the members already there. */
    static List<Room> join(Context appContext, String name, Room room) {
        List<Room> members = registry(appContext).computeIfAbsent(name, n -> new ArrayList<>());
        List<Room> others = new ArrayList<>(members);
        members.add(room);
        return others;
    }

    /** The room's sid: one per room name, for as long as the room has members. */
    static String sid(Context appContext, String name) {
        return SIDS.computeIfAbsent(appContext, c -> new HashMap<>()).computeIfAbsent(name, n -> newSid("RM"));
    }

    static List<Room> others(Context appContext, String name, Room room) {
        List<Room> others = new ArrayList<>(registry(appContext).getOrDefault(name, new ArrayList<>()));
        others.remove(room);
        return others;
    }

    static void leave(Context appContext, String name, Room room) {
        List<Room> members = registry(appContext).get(name);
        if (members != null) {
            members.remove(room);
            if (members.isEmpty()) {
                registry(appContext).remove(name);
                SIDS.get(appContext).remove(name);
            }
        }
    }

    private static Map<String, List<Room>> registry(Context appContext) {
        return REGISTRIES.computeIfAbsent(appContext, c -> new HashMap<>());
    }
}
