/*
 * Builds a single-choice dialog for picking the storage volume where downloads go, labelling each
 * volume with its name and free space. The preference under preferenceKey holds the chosen
 * volume's absolute path. A tap only stages the new path on a shared editor, which is applied when
 * OK is pressed and never applied on cancel.
 */
package biz.teltaren.catalogbase;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import biz.teltaren.catalogbase.support.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DownloadLocationDialogFactory {
    public static Dialog createDownloadLocationDialog(Context context, String preferenceKey) {
        Map<String, File> storageVolumes = StorageUtils.getStorageVolumes(context);
        // volumeNames fixes one order for the keys. The labels, the checked index and the index
        // LocationChoiceListener receives therefore all line up.
        List<String> volumeNames = new ArrayList<>(storageVolumes.size());
        volumeNames.addAll(storageVolumes.keySet());
        List<String> volumeNamesWithSize = new ArrayList<>(storageVolumes.size());
        for(String volumeName : volumeNames) {
            File volume = storageVolumes.get(volumeName);
            // For example, a volume named Internal gets the label "Internal (" followed by the
            // free-space text and ")".
            String descriptor = volumeName + " (" + StorageUtils.describeFreeSpace(context, volume) + ")";
            volumeNamesWithSize.add(descriptor);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is shared by the choice and OK listeners, so nothing is stored until OK
        // applies it.
        SharedPreferences.Editor editor = preferences.edit();

        String basePath = preferences.getString(preferenceKey, null);
        // Stays -1 when no path is saved or none matches, which leaves no item checked. If several
        // volumes share the saved path, the last match wins.
        int selected = -1;      // which volume is selected in preferences, if any
        if(basePath != null) {
            for (String volumeName : volumeNames) {
                File volume = storageVolumes.get(volumeName);
                if (basePath.equals(volume.getAbsolutePath())) {
                    selected = volumeNames.indexOf(volumeName);
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.LVDialogTheme)
            .setTitle(R.string.select_download_location)
            .setSingleChoiceItems(volumeNamesWithSize.toArray(new CharSequence[volumeNamesWithSize.size()]),
                    selected, new LocationChoiceListener(volumeNames, storageVolumes, editor, preferenceKey))
            .setPositiveButton(android.R.string.ok, new SaveLocationClickListener(editor))
            .setNegativeButton(android.R.string.cancel, new CancelClickListener());
        return builder.create();
    }

}
