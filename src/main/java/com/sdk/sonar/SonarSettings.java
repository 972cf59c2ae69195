package com.sdk.sonar;

/**
 * Options handed to SonarManager.start.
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
