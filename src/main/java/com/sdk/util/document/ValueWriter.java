/*
 * Writes a possibly null value into a ByteBuffer and reports its size through sizeOf.
 */
package com.sdk.util.document;

import java.nio.ByteBuffer;

import android.support.annotation.Nullable;

public interface ValueWriter {

    void write(ByteBuffer buf, @Nullable Object val);

    int sizeOf(@Nullable Object val);
}
