package com.sdk.sonar;

/**
 * Options handed to SonarManager.start. Part of the plain sonar stand-in (see SonarManager), which
 * takes them and does nothing with them.
 */
public class SonarSettings {
    public final SonarManager manager;
    public boolean trackingEnabled;
    public boolean collectionEnabled;
    public boolean uploadEnabled;

    public SonarSettings(SonarManager manager) {
        this.manager = manager;
    }
}
