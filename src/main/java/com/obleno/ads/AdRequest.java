package com.obleno.ads;

/**
 * Parameters of one ad request; the referrer and a zone id or zone alias are needed.
 */
public class AdRequest {
    public String protocolVersion = "2.0";
    public String zoneId;
    public String zoneAlias;
    public String companionZones = "";
    public String referrer;
    public String tags = "";
    /** Extra query parameters, already encoded, such as "key=value&key2=value2". */
    public String customParams;
    /** Requested ad duration in seconds; 0 leaves it to the server. */
    public int duration;
    /** Connect and read timeout of the request, in milliseconds. */
    public int timeout = 10000;
}
