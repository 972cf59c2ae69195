/*
 * Interface that supplies a ByteBuffer through its readBuffer method.
 */
package com.sdk.util.document;

import java.nio.ByteBuffer;

public interface ByteBufferProvider {
    ByteBuffer readBuffer();
}
