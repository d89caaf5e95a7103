/*
 * Wraps BackendRequest as POST /push with an empty JSON body and turns its String callback into a
 * Boolean one. A 200 answer reports true, and any failure passes through with the same code,
 * message and throwable.
 */
package com.garlelio.plug.internal.push;

import androidx.annotation.Nullable;

import com.garlelio.plug.internal.async.task.TaskCallback;
import com.garlelio.plug.internal.request.BackendRequest;

/**
 * POST /push: tells the backend this install is active; success is any 200.
 */
public class PushTask extends BackendRequest {

    public PushTask(final TaskCallback<Boolean> callback) {
        super("/push", "{}", new TaskCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response text is ignored, because reaching onSuccess already means the
                // status was 200.
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(int code, String message, @Nullable Throwable throwable) {
                callback.onFailure(code, message, throwable);
            }
        });
    }
}
