package com.mitebex.playerpro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.app.AppContext;
import com.mitebex.playerpro.model.DecodeMessage;
import com.mitebex.playerpro.model.FontSizeMessage;
import com.mitebex.playerpro.services.BootReceiver;
import com.mitebex.playerpro.util.PrefsUtil;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingViewsTest {
    private final List<Object> posted = new ArrayList<>();
    private Application app;

    @Subscribe
    public void onDecode(DecodeMessage message) {
        posted.add(message);
    }

    @Subscribe
    public void onFont(FontSizeMessage message) {
        posted.add(message);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void decodeChoiceIsStoredAndPosted() {
        PrefsUtil.putInt2("decode_type", 1);
        DecodeSettingView view = new DecodeSettingView(app);
        assertTrue(((RadioButton) view.findViewById(R.id.decode_hard)).isChecked());
        assertTrue(posted.isEmpty());

        view.softDecode.performClick();
        assertEquals(2, PrefsUtil.getInt2("decode_type", 0));
        assertEquals(1, posted.size());
        assertEquals(2, ((DecodeMessage) posted.get(0)).getDecodeType());
    }

    @Test
    public void fontSizeStartsNormalAndChoiceIsStoredAndPosted() {
        FontSettingView view = new FontSettingView(app);
        assertTrue(((RadioButton) view.findViewById(R.id.font_normal)).isChecked());

        view.findViewById(R.id.font_extra_large).performClick();
        assertEquals(3, PrefsUtil.getInt2("font_size_type", 1));
        assertTrue(posted.get(0) instanceof FontSizeMessage);
    }

    @Test
    public void bootStartsTheAppOnlyWhenAutoStartIsOn() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new BootReceiver().onReceive(app, boot);
        assertNull(shadowOf(app).getNextStartedActivity());

        new AutoStartView(app).getBox().performClick();
        new BootReceiver().onReceive(app, boot);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
