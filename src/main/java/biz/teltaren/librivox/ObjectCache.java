/*
 * Stores serialized Java objects as byte blobs in the book database, keyed by string and given an
 * expiry time. Each operation opens its own database handle and closes it in a finally block, so
 * no connection is held between calls. putObject serializes the object and hands the bytes to
 * putBytes; getObject reads the bytes back, deserializes them, and removes the entry if that
 * fails.
 */
package biz.teltaren.librivox;

import android.content.Context;
import android.util.Log;

import biz.teltaren.librivox.book.BookDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Cache objects in the local database.
 */
public class ObjectCache {

    private Context context;

    ObjectCache (Context context) {
        this.context = context;
    }

    /**
     * The timeout is relative and is added to the current time, so 60000 stores an expiry one
     * minute from now. A null timeout throws NullPointerException when it is unboxed.
     */
    boolean putBytes(String key, byte[] bytes, Long timeout) {
        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
            return db.putCache(key, bytes, timeout + System.currentTimeMillis());
        } finally {
            db.close();
        }
    }

    private byte[] getBytes(String key) {
        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
            return db.getCache(key);
        } finally {
            db.close();
        }
    }

    boolean contains(String key) {
        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
            // Returns the negation of isCacheExpired, so true means a live entry exists.
            return !db.isCacheExpired(key);
        } finally {
            db.close();
        }
    }

    void remove(String key) {
        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
            db.deleteCacheByPrefix(key);
        } finally {
            db.close();
        }
    }

    boolean putObject(String key, Serializable s, long timeout) {
        boolean success = false;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(s);
            // The stream is closed before the buffer is read so that all serialized data has been
            // flushed into it.
            objectOutputStream.close();
            success = putBytes(key, byteArrayOutputStream.toByteArray(), timeout);
        } catch (IOException e) {
            Log.e("LibriVox Cache", "I/O Error writing to cache", e);
        }
        return success;
    }

    Object getObject(String key) {
        Object object = null;
        byte[] bytes = getBytes(key);
        if (bytes != null) {
            try {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                object = objectInputStream.readObject();
            } catch (Exception e) {
                Log.e("LibriVox Cache", "Error reading from cache", e);
                remove(key);
            }
        }
        // Null means either no bytes came back for the key or they could not be deserialized.
        return object;
    }

    /**
     * Calls the database's expired-entry delete rather than removing every entry.
     */
    void clear() {
        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
            db.deleteExpiredCache();
        } finally {
            db.close();
        }
    }

}
