package com.garlelio.plug.internal.tracking;

import com.garlelio.plug.internal.request.BackendRequest;

import org.json.JSONArray;

/**
 * Uploads the config's tracking events to /report, one request each. Runs on the caller's
 * (executor) thread.
 */
public class EventTracker {

    public static void track(JSONArray events) {
        for (int i = 0; events != null && i < events.length(); i++) {
            // run() directly, not queued: requests go out one after another on this thread, and
            // outcomes are ignored.
            new BackendRequest("/report", String.valueOf(events.opt(i)), null).run();
        }
    }
}
