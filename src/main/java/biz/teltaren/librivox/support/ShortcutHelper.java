/*
 * Adds or refreshes a launcher shortcut for a book. postShortcut hands a ShortcutImageLoader to
 * the main thread. Once its cover image loads or fails, ShortcutImageTarget builds the shortcut
 * and calls addDynamicShortcut.
 */
package biz.teltaren.librivox.support;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Handler;
import android.os.Looper;

import biz.teltaren.librivox.book.BookBase;

import java.util.Collections;
import java.util.List;

@TargetApi(25)
public final class ShortcutHelper {

    public static void postShortcut(Context context, BookBase book, Intent intent) {

        new Handler(Looper.getMainLooper()).post(new ShortcutImageLoader(context, book, intent));
    }


    static void addDynamicShortcut(Context context, ShortcutInfo shortcut) {

        ShortcutManager sm =context.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> current = sm.getDynamicShortcuts();
        boolean isAlreadyFound = false;
        String oldestShortcutId = "";
        // Starting at Long.MAX_VALUE makes the first shortcut seen the first candidate for the
        // oldest.
        long oldestShortcutTimestamp = Long.MAX_VALUE;

        for(ShortcutInfo si : current) {
            if( si.getLastChangedTimestamp() < oldestShortcutTimestamp ) {
                oldestShortcutId = si.getId();
                oldestShortcutTimestamp = si.getLastChangedTimestamp();
            }
            if( si.getId().equals(shortcut.getId()) ) {
                isAlreadyFound = true;
                // Breaking early leaves the search for the oldest incomplete. The oldest id is
                // used only when no match exists, and in that case every shortcut was scanned.
                break;
            }
        }
        if( isAlreadyFound ) {
            sm.updateShortcuts(Collections.singletonList(shortcut));
        } else {
            // At the limit, the least recently changed dynamic shortcut is removed first; for
            // example, a limit of 4 with four present evicts the one with the smallest timestamp.
            if( current.size() >= sm.getMaxShortcutCountPerActivity() ) {
                sm.removeDynamicShortcuts(Collections.singletonList(oldestShortcutId));
            }
            sm.addDynamicShortcuts(Collections.singletonList(shortcut));
        }

    }

}
