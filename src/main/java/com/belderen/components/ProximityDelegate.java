/*
 * Callbacks fired as the proximity reading switches between near and far.
 */
package com.belderen.components;

public interface ProximityDelegate {
    @SuppressWarnings("unused")
    public void onNear();
    @SuppressWarnings("unused")
    public void onFar();
}
