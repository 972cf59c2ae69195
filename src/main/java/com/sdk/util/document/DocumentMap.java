/*
 * Marker interface for a Map from String keys to Object values.
 */
package com.sdk.util.document;

import java.util.Map;

public interface DocumentMap extends Map<String, Object> {
}
