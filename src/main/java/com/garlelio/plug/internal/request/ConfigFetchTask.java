package com.garlelio.plug.internal.request;

import com.garlelio.plug.internal.async.task.TaskCallback;

/**
 * GET /config?ver=…: the encrypted {"version", "cfg"}; "cfg" is empty when ver is current. An
 * unknown app id fails with 422.
 */
public class ConfigFetchTask extends BackendRequest {

    public ConfigFetchTask(String confVer, TaskCallback<String> callback) {
        // Null body, so GET; ver follows the common parameters in the query.
        super("/config", null, callback, "ver", confVer);
    }
}
