/*
 * Adds nothing to IAdListener; it only gives interstitial callbacks a type of their own.
 */
package com.wj.richmob.common;

public interface IInterstitialAdListener extends IAdListener {
}
