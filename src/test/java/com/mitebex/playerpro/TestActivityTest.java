/*
 * Checks that TestActivity opens a password dialog when set up, and that entering 888888 and
 * pressing enter closes it.
 */
package com.mitebex.playerpro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void rightPasswordDismissesThePasswordDialog() {
        Robolectric.buildActivity(TestActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("888888");
        // The click closes the dialog at once, with no looper idling needed.
        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
    }
}
