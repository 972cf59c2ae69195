/*
 * Lists the app's storage directories under display labels, in insertion order with internal
 * storage first, and formats the free space on a directory as a short size string.
 * hasMultipleVolumes reports whether anything beyond internal storage was found. Building the list
 * also creates each external directory.
 */
package biz.teltaren.catalogbase.support;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import biz.teltaren.catalogbase.StringIds;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class StorageUtils {

    private static String formatByteCount(long bytes) {
        if (bytes < 1024)
            return bytes + "B";
        // The power of 1024 picks the unit letter: e.g. 1536 bytes gives exp 1, which selects 'K',
        // and 1.5 rounds to "2K".
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        char pre = "KMGTPE".charAt(exp-1);
        return String.format(Locale.getDefault(), "%.0f%c", bytes / Math.pow(1024, exp), pre);
    }

    public static String describeFreeSpace(Context context, File file) {
        StatFs statFs = new StatFs(file.getAbsolutePath());
        // Casting the block size to long first keeps the product from overflowing int on large
        // volumes.
        long bytes = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
        return formatByteCount(bytes) + " " + context.getString(StringIds.free_bytes);
    }

    public static Map getStorageVolumes(Context context) {
        Map<String,File> map = new LinkedHashMap<>();
        File media = context.getFilesDir();
        map.put(context.getString(StringIds.internal_storage), media);
        File[] files = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_PODCASTS);
        // Primary external storage is listed only when it is not emulated on internal storage.
        if (files.length > 0 && files[0] != null && !Environment.isExternalStorageEmulated()) {
            files[0].mkdirs();
            map.put(context.getString(StringIds.external_storage), files[0]);
        }
        if (files.length > 1 && files[1] != null) {
            files[1].mkdirs();
            map.put(context.getString(StringIds.tertiary_storage), files[1]);
        }
        for (int i = 2; i < files.length; i++) {
            if (files[i] == null)
                continue;
            files[i].mkdirs();
            // The index suffix keeps labels for volumes past the second distinct, since an equal
            // key would replace an entry.
            map.put(context.getString(StringIds.tertiary_storage) + " " + i, files[i]);
        }
        return map;
    }

    public static boolean hasMultipleVolumes(Context context) {
        return getStorageVolumes(context).size() > 1;
    }
}
