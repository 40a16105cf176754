package com.mitebex.playerpro.widget;

import static org.junit.Assert.assertEquals;

import com.mitebex.playerpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteLockDialogTest {

    @Test
    public void eachToggleIsReported() {
        final List<String> changes = new ArrayList<>();
        FavoriteLockDialog dialog = new FavoriteLockDialog(RuntimeEnvironment.getApplication(), true, false);
        dialog.setListener(new FavoriteLockDialog.FavoriteLockListener() {
            @Override
            public void onFavoriteChanged(boolean favorite) {
                changes.add("favorite " + favorite);
            }

            @Override
            public void onLockChanged(boolean lock) {
                changes.add("lock " + lock);
            }
        });
        dialog.findViewById(R.id.cb_lock).performClick();
        dialog.findViewById(R.id.cb_favorite).performClick();
        assertEquals("[lock true, favorite false]", changes.toString());
    }
}
