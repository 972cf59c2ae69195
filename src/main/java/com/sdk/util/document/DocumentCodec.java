/*
 * Static entry points for documents. fromMap copies a map through a fresh builder, which rejects a
 * null map or a null key, while sizeOf and write delegate to the DOCUMENT type's writer.
 */
package com.sdk.util.document;

import java.nio.ByteBuffer;
import java.util.Map;

public final class DocumentCodec {

    public static int sizeOf(DocumentMap document) {
        ValueWriter dv = DataType.DOCUMENT.getWriter();
        int size = dv.sizeOf(document);

        return size;
    }


    public static DocumentMap fromMap(Map<String, ?> map) {
        return builder().putAll(map).build();
    }


    public static DocumentBuilder2 builder() {
        return new DocumentBuilderImpl();
    }

    public static void write(ByteBuffer buf, DocumentMap document) {
        ValueWriter dv = DataType.DOCUMENT.getWriter();
        dv.write(buf, document);
    }

}
