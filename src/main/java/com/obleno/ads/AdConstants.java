package com.obleno.ads;

/**
 * <code>AdConstants</code> stores shared static values.
 * 
 * 
 */
public class AdConstants {

    /**
     * Shared sentinel for "no value"; public, static and not final, so any caller can reassign it.
     */
    public static int noValue = -1;

    public static String sessionId = null;

}
