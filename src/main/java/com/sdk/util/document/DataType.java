/*
 * Pairs each document data type with a reader from ValueReaders and a writer from ValueWriters.
 * getReader and getWriter return these, and they throw IllegalStateException naming the type when
 * its entry is null, so a missing reader or writer fails only when it is asked for.
 */
package com.sdk.util.document;

public enum DataType {
    DOCUMENT(ValueReaders.DOCUMENT, ValueWriters.DOCUMENT),
    FIELD(ValueReaders.FIELD, ValueWriters.FIELD),
    KEY(ValueReaders.KEY, ValueWriters.KEY),
    ;

    private ValueReader reader;
    private ValueWriter writer;

    private DataType(ValueReader reader, ValueWriter writer) {
        this.reader = reader;
        this.writer = writer;
    }

    /**
     * Returns the reader for this type.
     */
    public ValueReader getReader() {
        if (reader == null) throw new IllegalStateException(String.format("'%s' does not have an associated reader", this));
        return reader;
    }

    /**
     * Returns the writer for this type.
     */
    public ValueWriter getWriter() {
        if (writer == null) throw new IllegalStateException(String.format("'%s' does not have an associated writer", this));
        return writer;
    }
}
