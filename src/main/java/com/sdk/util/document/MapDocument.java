package com.sdk.util.document;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Read-only DocumentMap over a map; later changes to that map show in the document.
 */
final class MapDocument extends AbstractMap<String, Object> implements DocumentMap {
    private final Map<String, Object> map;

    MapDocument(Map<String, Object> map) {
        this.map = Collections.unmodifiableMap(map);
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        return map.entrySet();
    }
}
