/*
 * Interface with no methods; DataType pairs it with each writer.
 */
package com.sdk.util.document;

public interface ValueReader {

}
