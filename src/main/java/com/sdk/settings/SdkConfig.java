/*
 * Mutable public settings: not verbose, no retries, 60-second timeout, batch size 60.
 */
package com.sdk.settings;

public class SdkConfig  {

    public boolean verbose = false;

    public int retries = 0;

    public int timeoutMillis = 60000;

    public int batchSize = 60;


}
