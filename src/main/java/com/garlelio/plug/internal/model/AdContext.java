package com.garlelio.plug.internal.model;

/**
 * The settings a channel load and its views read.
 */
public class AdContext {
    public AdSettings config;
    public AdSettings componentConfig;

    public AdContext(AdConfig entry) {
        // The entry's settings objects are shared, not copied.
        this.config = entry.settings;
        this.componentConfig = entry.component;
    }
}
