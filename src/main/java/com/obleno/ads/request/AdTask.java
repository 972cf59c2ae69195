/*
 * Two-step work unit: execute does it, deliver reports its result.
 */
package com.obleno.ads.request;

public interface AdTask {
    void execute();
    void deliver();
}
