/*
 * Interface that returns a ByteBuffer from its asByteBuffer method.
 */
package com.sdk.util.document;

import java.nio.ByteBuffer;

public interface ByteBufferSource {
    ByteBuffer asByteBuffer();
}
