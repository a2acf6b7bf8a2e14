// Stand-in for Twilio Video's EglBaseProvider, which the app reaches by reflection: instance(owner)
// and release(owner) hold and let go of one shared root EglBase (field rootEglBase), which is
// released when its last owner lets go.
package com.twilio.video;

import java.util.HashSet;
import java.util.Set;

import tvi.webrtc.EglBase;

final class EglBaseProvider {
    private static EglBaseProvider instance;

    private final Set<Object> owners = new HashSet<>();
    private EglBase rootEglBase = EglBase.create(null, 0 /* plain, not recordable */);

    private EglBaseProvider() {
    }

    static synchronized EglBaseProvider instance(Object owner) {
        if (instance == null) {
            instance = new EglBaseProvider();
        }
        instance.owners.add(owner);
        return instance;
    }

    void release(Object owner) {
        synchronized (EglBaseProvider.class) {
            if (owners.remove(owner) && owners.isEmpty() && instance == this) {
                rootEglBase.release();
                rootEglBase = null;
                instance = null;
            }
        }
    }
}
