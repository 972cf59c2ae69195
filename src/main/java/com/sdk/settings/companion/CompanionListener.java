/*
 * CompanionView sends these callbacks when a companion page starts, finishes or fails, or when the
 * view goes out of context.
 */
package com.sdk.settings.companion;

public interface CompanionListener {
    void onCompanionStarted(CompanionView companionView);

    void onCompanionError(CompanionView companionView, String error, String failingUrl);

    void onCompanionLoaded(CompanionView view);

    void onCompanionOutOfContext(CompanionView view);

}
