/*
 * Interface for objects that can produce a ByteBuffer through toByteBuffer.
 */
package com.sdk.util.document;

import java.nio.ByteBuffer;

public interface ByteBufferHolder {
    ByteBuffer toByteBuffer();
}
