/*
 * Tests how ServerResponse decodes a JSON reply built from text and a context. getMessageType
 * gives the "msg" value, and getPayload gives an object whose type depends on that value: a book
 * list, book details, a paid book, a string list, genres, user lists, a link, or user credentials.
 * Error replies decode to a TrackInfo, with the message in its title, the error key in its url and
 * the time in its duration. Text that is not JSON, or a message missing a required part, gives a
 * null type. An unknown message makes the constructor throw UnsupportedOperationException naming
 * that message.
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biz.teltaren.catalogbase.Genre;
import biz.teltaren.librivox.book.BookList;
import biz.teltaren.librivox.book.MutableBook;
import biz.teltaren.librivox.book.OverDriveCredentials;
import biz.teltaren.librivox.book.RetailBook;

/**
 * Decoding of each server message, and of the replies that fail.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerResponseTest {
    /**
     * Robolectric's application context, shared by every decode in the class.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Parsing happens in the constructor, so an unknown message type throws here.
     */
    ServerResponse decode(String json) {
        return new ServerResponse(json, context);
    }

    @Test
    public void eachMessageGivesItsPayload() {
        assertEquals("ok", decode("{\"msg\":\"ok\"}").getMessageType());

        // The list has three entries: a free book with a numeric id, a paid book with a sku and
        // drm_id, and a paid book with no sku.
        List books = (List) decode("{\"msg\":\"booklist\",\"booklist\":[{\"lvid_key\":7,\"title_key\":\"Free\","
                + "\"author_key\":\"A\"},{\"lvid_key\":\"sku-1\",\"drm_id\":\"D1\",\"title_key\":\"Paid\"},"
                + "{\"drm_id\":\"D2\"}]}").getPayload();
        // A paid book without its sku is left out
        assertEquals(2, books.size());
        // A free book comes back as a MutableBook, with author_key read as its author names.
        assertEquals("A", ((MutableBook) books.get(0)).getAuthorNames());
        // A paid book, marked by its drm_id, comes back as a RetailBook.
        assertEquals("D1", ((RetailBook) books.get(1)).getDrmId());

        MutableBook details = (MutableBook) decode("{\"msg\":\"bookdetails\",\"lvid_key\":7,\"chlist\":["
                + "{\"title\":\"One\",\"link\":\"http://x/1.mp3\"},{\"title\":\"Two\",\"vol\":3}]}").getPayload();
        // Chapters are counted from chlist, including one that has no link.
        assertEquals(2, details.getChapterCount());

        // For a single paid book, the lvid_key string becomes its source id.
        assertEquals("sku-2", ((RetailBook) decode("{\"msg\":\"rbook\",\"lvid_key\":\"sku-2\",\"drm_id\":\"D\"}")
                .getPayload()).getSourceId());
        assertEquals(List.of("Ann", "Bo"), decode("{\"msg\":\"list\",\"list\":[\"Ann\",\"Bo\"]}").getPayload());
        // Each genre maps "user" to its shown name and "system" to its system name.
        Genre genre = (Genre) ((List) decode("{\"msg\":\"genrelist\",\"genrelist\":[{\"user\":\"Krimi\","
                + "\"system\":\"mystery\"}]}").getPayload()).get(0);
        assertEquals("Krimi", genre.getName());
        assertEquals("mystery", genre.getSystemName());
        BookList list = (BookList) ((List) decode("{\"msg\":\"ulists\",\"ulists\":[{\"key\":\"k\",\"name\":\"Mine\","
                + "\"ver\":5,\"pub\":true,\"flags\":0}]}").getPayload()).get(0);
        assertEquals("Mine", list.getName());
        // The "cl" message's payload is simply the string it carries.
        assertEquals("http://x/odm", decode("{\"msg\":\"cl\",\"cl\":\"http://x/odm\"}").getPayload());
        // The user id and access token are read from user_key and token_key.
        OverDriveCredentials user = (OverDriveCredentials) decode("{\"msg\":\"user\",\"user_key\":12,"
                + "\"token_key\":34}").getPayload();
        assertEquals(12, user.getUserId());
        assertEquals(34, user.getAccessToken());
    }

    @Test
    public void errorsAndBrokenRepliesAreTold() {
        TrackInfo error = (TrackInfo) decode("{\"msg\":\"error\",\"error_key\":\"user_error\","
                + "\"message_key\":\"No book 9\"}").getPayload();
        assertEquals("No book 9", error.getTitle());
        // The error kind is carried in the TrackInfo's url field and the message text in its
        // title.
        assertEquals("user_error", error.getUrl());
        TrackInfo clock = (TrackInfo) decode("{\"msg\":\"error\",\"error_key\":\"time_error\","
                + "\"message_key\":\"Clock\",\"time_key\":1700000000000}").getPayload();
        // time_key is kept as a long in the duration field.
        assertEquals(1700000000000L, clock.getDurationMillis());
        // Text that is not JSON, or a message that lacks what it needs, gives no type
        assertNull(decode("<html>").getMessageType());
        // bookdetails without a chlist counts as broken and gives no type.
        assertNull(decode("{\"msg\":\"bookdetails\",\"lvid_key\":7}").getMessageType());
        try {
            decode("{\"msg\":\"surprise\"}");
            // Reached only if no exception was thrown, so the test fails when an unknown message
            // decodes.
            throw new AssertionError("an unknown message must not pass");
        } catch (UnsupportedOperationException expected) {
            // The exception message names the unknown type.
            assertTrue(expected.getMessage().contains("surprise"));
        }
    }
}
