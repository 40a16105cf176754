/*
 * Checks that BootReceiver starts an activity on ACTION_BOOT_COMPLETED only after AutoStartView's
 * box has been clicked.
 */
package com.mitebex.playerpro.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.mitebex.playerpro.services.BootReceiver;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingViewsTest {

    @Test
    public void bootStartsTheAppOnlyWhenAutoStartIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // With auto-start off, a boot broadcast starts nothing.
        new BootReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Clicking the box turns auto-start on, so the next boot broadcast starts an activity.
        new AutoStartView(app).getBox().performClick();
        new BootReceiver().onReceive(app, boot);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
