package com.garlelio.plug.internal.async.task;

import androidx.annotation.Nullable;

/**
 * Result of a background task; exactly one of the two is called.
 */
public interface TaskCallback<T> {

    void onSuccess(T result);

    /**
     * throwable is null when the failure came with no exception.
     */
    void onFailure(int code, String message, @Nullable Throwable throwable);
}
