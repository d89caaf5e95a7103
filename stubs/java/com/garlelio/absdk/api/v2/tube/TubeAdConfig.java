// Stand-in for the host ad SDK (com.garlelio.absdk) that loads this plug-in: only what the plug-in calls.
package com.garlelio.absdk.api.v2.tube;

public class TubeAdConfig {
    private final String title;

    public TubeAdConfig(String title) {
        this.title = title;
    }

    /** The page title. */
    public String getTitle() {
        return title;
    }
}
