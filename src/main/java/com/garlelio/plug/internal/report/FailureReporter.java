/*
 * Sends a channel failure for an ad slot to /report at most once per slot key, platform and code
 * in this process. The shared concurrent set removes repeats. reset() empties it, so the same
 * failures upload again.
 */
package com.garlelio.plug.internal.report;

import com.garlelio.plug.internal.async.task.TaskExecutor;
import com.garlelio.plug.internal.model.AdConfig;
import com.garlelio.plug.internal.request.BackendRequest;
import com.garlelio.plug.internal.util.Logger;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploads channel failures to /report, each (slot, platform, code) once per session.
 */
public class FailureReporter {

    public static final Set<String> reported = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static void report(AdConfig config, int code, String message) {
        // add() returns false for a key already in the set, so a second report of key "a",
        // platform "p", code 3 ("a|p|3") returns before any request is built. Among concurrent
        // callers with the same key, only one gets past this check.
        if (config == null || !reported.add(config.key + "|" + config.platform + "|" + code)) {
            return;
        }
        try {
            JSONObject body = new JSONObject().put("type", "failure").put("ads_id", config.key)
                    .put("slot_id", config.slotId).put("platform", config.platform)
                    .put("code", code).put("message", message);
            TaskExecutor.getInstance().execute(new BackendRequest("/report", body.toString(), null));
        } catch (Throwable t) {
            Logger.logThrowable(t);
        }
    }

    /**
     * Forgets what was reported, so each failure is uploaded again.
     */
    public static void reset() {
        reported.clear();
    }
}
