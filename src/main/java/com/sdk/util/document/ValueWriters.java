package com.sdk.util.document;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writers of the binary document format. A KEY is UTF-8 text and a 0 byte. A FIELD, a Map.Entry,
 * is a type byte, its key and its value. A DOCUMENT, a Map, is its total size as an int, its fields
 * and a 0 byte. Values are null (type 0), Boolean (1, one byte), Integer (2), Long (3), Double (4),
 * String (5, byte count as an int and UTF-8) or a nested Map (6, a DOCUMENT).
 */
enum ValueWriters implements ValueWriter {
    DOCUMENT {
        @Override
        public void write(ByteBuffer buf, Object val) {
            buf.putInt(sizeOf(val));
            for (Map.Entry<?, ?> field : ((Map<?, ?>) val).entrySet()) {
                FIELD.write(buf, field);
            }
            buf.put((byte) 0);
        }

        @Override
        public int sizeOf(Object val) {
            int size = 4 + 1;
            for (Map.Entry<?, ?> field : ((Map<?, ?>) val).entrySet()) {
                size += FIELD.sizeOf(field);
            }
            return size;
        }
    },
    FIELD {
        @Override
        public void write(ByteBuffer buf, Object val) {
            Object value = ((Map.Entry<?, ?>) val).getValue();
            buf.put((byte) typeOf(value));
            KEY.write(buf, ((Map.Entry<?, ?>) val).getKey());
            if (value instanceof Boolean) {
                buf.put((byte) ((Boolean) value ? 1 : 0));
            } else if (value instanceof Integer) {
                buf.putInt((Integer) value);
            } else if (value instanceof Long) {
                buf.putLong((Long) value);
            } else if (value instanceof Double) {
                buf.putDouble((Double) value);
            } else if (value instanceof String) {
                byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
                buf.putInt(bytes.length).put(bytes);
            } else if (value instanceof Map) {
                DOCUMENT.write(buf, value);
            }
        }

        @Override
        public int sizeOf(Object val) {
            Object value = ((Map.Entry<?, ?>) val).getValue();
            int[] sizes = {0, 1, 4, 8, 8};
            int type = typeOf(value);
            int valueSize = type < sizes.length ? sizes[type]
                    : type == 5 ? 4 + ((String) value).getBytes(StandardCharsets.UTF_8).length : DOCUMENT.sizeOf(value);
            return 1 + KEY.sizeOf(((Map.Entry<?, ?>) val).getKey()) + valueSize;
        }
    },
    KEY {
        @Override
        public void write(ByteBuffer buf, Object val) {
            buf.put(((String) val).getBytes(StandardCharsets.UTF_8)).put((byte) 0);
        }

        @Override
        public int sizeOf(Object val) {
            return ((String) val).getBytes(StandardCharsets.UTF_8).length + 1;
        }
    };

    private static int typeOf(Object value) {
        Class<?>[] types = {Boolean.class, Integer.class, Long.class, Double.class, String.class};
        for (int i = 0; i < types.length; i++) {
            if (types[i].isInstance(value)) {
                return i + 1;
            }
        }
        if (value == null || value instanceof Map) {
            return value == null ? 0 : 6;
        }
        throw new IllegalArgumentException("unsupported value: " + value.getClass().getName());
    }
}
