/*
 * Builder interface: putAll adds map entries, and build produces a DocumentMap.
 */
package com.sdk.util.document;

import java.util.Map;

public interface DocumentBuilder2 {

    DocumentMap build();

    DocumentBuilder2 putAll(Map<String, ?> map);
}
