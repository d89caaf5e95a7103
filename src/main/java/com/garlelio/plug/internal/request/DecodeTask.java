package com.garlelio.plug.internal.request;

import androidx.annotation.Nullable;

import com.garlelio.plug.internal.async.task.TaskCallback;
import com.garlelio.plug.internal.util.CipherUtils;

import java.util.LinkedList;

/**
 * GET /conf: the config envelope, split by CipherUtils.parseEnvelope. An envelope it cannot split
 * fails with 990002.
 */
public class DecodeTask extends BackendRequest {

    public DecodeTask(final TaskCallback<LinkedList<String>> callback) {
        super("/conf", null, new TaskCallback<String>() {
            @Override
            public void onSuccess(String envelope) {
                // The envelope is ciphertext "::" iv, so the parts come out as (data, pwd, iv),
                // the order decryptWithIv takes them in.
                LinkedList<String> parts = CipherUtils.parseEnvelope(envelope);
                if (parts == null) {
                    // 990002 keeps a split failure apart from HTTP statuses and NETWORK_ERROR
                    // (990003).
                    callback.onFailure(990002, "解析失败", null);
                } else {
                    callback.onSuccess(parts);
                }
            }

            @Override
            public void onFailure(int code, String message, @Nullable Throwable throwable) {
                // Transport and status failures pass through with their own code.
                callback.onFailure(code, message, throwable);
            }
        });
    }
}
