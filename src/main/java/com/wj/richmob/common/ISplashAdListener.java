/*
 * Adds nothing to IAdListener; it only gives splash callbacks a type of their own.
 */
package com.wj.richmob.common;

public interface ISplashAdListener extends IAdListener {
}
