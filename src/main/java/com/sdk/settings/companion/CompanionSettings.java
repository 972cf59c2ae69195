/*
 * CompanionAdManager reads these: zoneId for request URLs, contextual for the refresh mode, and
 * adTag for getAdTag.
 */
package com.sdk.settings.companion;

public class CompanionSettings {

    public String adTag = "";
    public String zoneId = "";
    public boolean contextual = false;

}
