package com.sdk.util.document;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import android.support.annotation.Nullable;

/**
 * Collects entries for a single document; keys must be unique and non-null.
 */
final class DocumentBuilderImpl implements DocumentBuilder2 {

    private final Map<String, Object> entries = new HashMap<>();

    DocumentBuilderImpl() {
    }

    /**
     * Returns a Document with the given contents.
     */
    @Override
    public DocumentMap build() {
        // An empty builder yields a shared empty map; otherwise the live entries map is wrapped,
        // so later puts on this builder reach the built document.
        Map<String, Object> map = entries.isEmpty() ? Collections.emptyMap() : entries;
        return new MapDocument(map);
    }


    /**
     * Adds a mapping between key and value.
     * Keys cannot be null and must not already be present.
     * Null values are accepted.
     */
    public DocumentBuilder2 put(String key, @Nullable Object value) {
        Objects.requireNonNull(key, "null key");
        // Duplicate keys are rejected, so putAll fails partway when a key is already present,
        // keeping earlier entries.
        if (entries.containsKey(key)) throw new IllegalArgumentException(String.format("key: '%s' is already present", key));
        entries.put(key, value);
        return this;
    }

    /**
     * Adds all the elements from the provided map.
     */
    @Override
    public DocumentBuilder2 putAll(Map<String, ?> map) {
        // Entries are added one by one through put, so each one gets the null-key and duplicate
        // checks.
        Objects.requireNonNull(map, "null map");
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
        return this;
    }
}
