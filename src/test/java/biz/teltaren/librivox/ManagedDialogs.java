package biz.teltaren.librivox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test helper: Robolectric's showDialog asks only onCreateDialog(int), while the list screens
 * answer onCreateDialog(int, Bundle) and onPrepareDialog(int, Dialog, Bundle) as Android asks them.
 */
final class ManagedDialogs {

    /**
     * After a tap that asked for dialog 0, shows it the way Android's showDialog does.
     */
    static Dialog show(Activity activity) {
        assertEquals(Integer.valueOf(0), shadowOf(activity).getLastShownDialogId());
        Dialog dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
                ClassParameter.from(int.class, 0), ClassParameter.from(Bundle.class, null));
        dialog.create();
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
                ClassParameter.from(int.class, 0), ClassParameter.from(Dialog.class, dialog),
                ClassParameter.from(Bundle.class, null));
        dialog.show();
        return dialog;
    }
}
