package com.mitebex.playerpro.widget;

import static org.junit.Assert.assertEquals;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.app.AppContext;
import com.mitebex.playerpro.util.PrefsUtil;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockPasswordViewTest {
    private LockPasswordView view;
    private int successes;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        view = new LockPasswordView(RuntimeEnvironment.getApplication());
        view.setAction(new LockPasswordView.OnPasswordSuccessListener() {
            @Override
            public void onSuccess() {
                successes++;
            }
        });
    }

    private void enter(String pwd) {
        ((EditText) view.findViewById(R.id.et_pwd)).setText(pwd);
        view.findViewById(R.id.btn_enter).performClick();
    }

    @Test
    public void defaultPasswordOpensAndAWrongOneDoesNot() {
        enter("123456");
        assertEquals(0, successes);
        enter("888888");
        assertEquals(1, successes);
    }

    @Test
    public void changeNeedsTheOldPassword() {
        view.findViewById(R.id.btn_change_pwd).performClick();
        ((EditText) view.findViewById(R.id.et_old_pwd)).setText("111111");
        enter("4321");
        assertEquals("", PrefsUtil.getString2("lock_pwd"));

        ((EditText) view.findViewById(R.id.et_old_pwd)).setText("888888");
        enter("4321");
        assertEquals("4321", PrefsUtil.getString2("lock_pwd"));
        enter("888888");
        assertEquals(0, successes);
        enter("4321");
        assertEquals(1, successes);
    }
}
