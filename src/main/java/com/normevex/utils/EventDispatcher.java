/*
 * Keeps a process-wide list of receivers and delivers each posted object to all of them in
 * registration order.
 */
package com.normevex.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the SDK's events to the receivers that the app registers.
 */
public class EventDispatcher {

    public interface Receiver {
        void onEvent(Object event);
    }

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * Copy-on-write lets a receiver register or unregister during post without a
     * ConcurrentModificationException; the running post keeps its snapshot.
     */
    private final List<Receiver> receivers = new CopyOnWriteArrayList<>();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(Receiver receiver) {
        // Duplicates are allowed: registering twice means two calls per event, and unregister
        // removes one of them.
        receivers.add(receiver);
    }

    public void unregister(Receiver receiver) {
        receivers.remove(receiver);
    }

    public void post(Object event) {
        for (Receiver receiver : receivers) {
            // Runs synchronously on the posting thread, and an exception in one receiver stops
            // delivery to the rest.
            receiver.onEvent(event);
        }
    }
}
