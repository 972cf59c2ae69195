package com.obleno.tracking;

public class SdkConstants {
    //keeps only major.minor of the SDK version
    protected static final String userAgent = "AW_SDK/" + "3.2.9".substring(0, "3.2.9".indexOf(".", "3.2.9".indexOf(".") + 1)) + "/Android";
}
