/*
 * Enum of URL protocols; Endpoint maps HTTP and HTTPS to schemes.
 */
package com.sdk.settings;

public enum Protocol {
    HTTP, HTTPS, UNKNOWN
}
