/*
 * Tests how book lists from the server end up in the local BookDatabase: once through the startup
 * check against ServerRule, and once by handing a reply straight to ServerResponse. find opens a
 * fresh BookDatabase for each lookup and closes it in finally, so each call sees what has been
 * written by then. local seeds lists at version 5 so the server's ver can be compared with them.
 */
package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biz.teltaren.librivox.book.BookDatabase;
import biz.teltaren.librivox.book.BookList;

/**
 * The book lists that the server sends in its startup reply.
 */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {
    @Rule
    public ServerRule server = new ServerRule();

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns null for a key with no list, which the deletion and merge assertions rely on.
     */
    BookList find(String key) {
        BookDatabase db = new BookDatabase(context);
        db.open();
        try {
            return BookList.findByKey(db, key);
        } finally {
            db.close();
        }
    }

    @Test
    public void aLikedListComesBackAtStartupWithItsBooks() {
        new BookCatalog(context).likeBookList("list-poems");
        BookCatalog.runStartupCheck(context);
        // The check runs in the background, so the lookup is repeated until the list exists and
        // holds both books.
        assertTrue(ServerRule.waitFor(() -> find("list-poems") != null
                && find("list-poems").getItems(context).size() == 2));
        assertEquals("Poems to fall asleep to", find("list-poems").getName());
    }

    static BookList local(BookDatabase db, String key, String name) {
        BookList list = new BookList(key);
        list.setId(name);
        // Version 5 matches the server's ver 5 for "same" and differs from ver 3 for "older", so
        // only "older" is replaced.
        list.setLastUpdate(5);
        list.writeToDb(db);
        return list;
    }

    @Test
    public void serverListsReplaceLocalOnesByVersionDeletionAndKind() {
        BookDatabase db = new BookDatabase(context);
        db.open();
        local(db, "same", "Mine");
        local(db, "older", "Mine");
        local(db, "gone", "Mine");
        // The local list with flag 1; its key is kept to show that the server's flag-1 list is
        // merged into it.
        String starred = BookList.getOrCreateSpecial(context, db, 1).getId();
        db.close();
        new ServerResponse("{\"msg\":\"ld\",\"ulists\":["
                + "{\"key\":\"same\",\"name\":\"Theirs\",\"ver\":5,\"pub\":false,\"flags\":0},"
                + "{\"key\":\"older\",\"name\":\"Theirs\",\"ver\":3,\"pub\":true,\"flags\":0},"
                + "{\"key\":\"gone\",\"deleted\":true},"
                + "{\"key\":\"their-star\",\"name\":\"Stars\",\"ver\":7,\"pub\":false,\"flags\":1}]}", context);
        // The same version leaves the local list alone; any other one replaces it
        assertEquals("Mine", find("same").getName());
        assertEquals("Theirs", find("older").getName());
        // The server's pub true shows up as a favorite list.
        assertTrue(find("older").isFavorite());
        assertNull(find("gone"));
        // The starred list is one list, under its local key
        assertNull(find("their-star"));
        assertEquals("Stars", find(starred).getName());
        // The server's ver 7 becomes the local list's last update.
        assertEquals(7, find(starred).getLastUpdate());
    }
}
