/*
 * Handles a tap on a volume. It looks up the volume's root, creates the directory if needed, and
 * stages its absolute path under prefKey on the shared editor without applying it.
 */
package biz.teltaren.catalogbase;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.File;
import java.util.List;
import java.util.Map;

final class LocationChoiceListener implements DialogInterface.OnClickListener {
    final List names;
    final Map volumes;
    final SharedPreferences.Editor editor;
    final String prefKey;

    LocationChoiceListener(List names, Map volumes, SharedPreferences.Editor editor, String prefKey) {
        this.names = names;
        this.volumes = volumes;
        this.editor = editor;
        this.prefKey = prefKey;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped position, in the same order as names.
        String path = (String)names.get(which);
        File root = (File) volumes.get(path);
        String basePath = root.getAbsolutePath();
        final File downloadDir = new File(basePath + "/");
        // mkdirs does nothing for a directory that already exists, and its result is not checked.
        downloadDir.mkdirs();
        editor.putString(prefKey, basePath);
    }
}
