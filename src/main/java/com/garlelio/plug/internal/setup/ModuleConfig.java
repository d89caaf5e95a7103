package com.garlelio.plug.internal.setup;

/**
 * The privacy defaults the host passes at init (JSON object "module" of the init config).
 */
public class ModuleConfig {
    // 个性化广告
    public boolean personalized = true;
    // 采集用户个人信息
    public boolean dataCollection = true;
}
