package com.sdk.util.document;

/**
 * The readers of the DataType constants.
 */
enum ValueReaders implements ValueReader {
    DOCUMENT, FIELD, KEY
}
