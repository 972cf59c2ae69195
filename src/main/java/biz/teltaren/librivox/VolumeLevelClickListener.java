package biz.teltaren.librivox;

import android.content.DialogInterface;
import android.widget.SeekBar;

/**
 * Stores the chosen normalization gain (millibels, an int) and hands it to a playing book when
 * normalization is on.
 */
class VolumeLevelClickListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;
    final SeekBar level;

    VolumeLevelClickListener(SettingsFragment fragment, SeekBar level) {
        this.fragment = fragment;
        this.level = level;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int gain = (level.getProgress() - 10) * 100;
        fragment.preferences.edit().putInt("normalized_volume", gain).apply();
        if (fragment.preferences.getBoolean("normalize_volume", true)) {
            fragment.sendVolume(true, gain);
        }
    }
}
