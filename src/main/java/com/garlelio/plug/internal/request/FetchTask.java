package com.garlelio.plug.internal.request;

import com.garlelio.plug.internal.async.task.TaskCallback;

/**
 * GET /version: the current config version.
 */
public class FetchTask extends BackendRequest {

    public FetchTask(TaskCallback<String> callback) {
        // GET with only the common parameters; the response text is passed on unparsed.
        super("/version", null, callback);
    }
}
