package com.garlelio.plug.internal.identity.listener;

/**
 * Receives the device's OAID once the MSA SDK has answered.
 */
public interface OaidCallback {
    /**
     * The oaid is passed on as the MSA SDK reported it.
     */
    void onOaid(String oaid);
}
