// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk.api.v2.h5;

public interface H5AdLoadListener {
    void onError(int code, String message);

    void onAdShow();

    void onAdClose();
}
