package com.garlelio.plug.internal.bid;

/**
 * Bid information of a loaded native ad (BaseNativeAd.getBidInfo); nothing reads its content yet.
 */
public class AdInfo {
}
