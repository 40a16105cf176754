/*
 * Dialog for toggling an item's favourite and lock flags. The constructor sets both boxes from the
 * caller's current values before it attaches the listeners, so that starting state is not
 * reported. After that, each click passes the box's new value to the FavoriteLockListener given to
 * setListener. The dialog keeps no other state.
 */
package com.mitebex.playerpro.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mitebex.playerpro.R;

/**
 * Two check boxes, favourite and lock, starting from the item's flags; each change is reported
 * to the listener, which stores it.
 */
public class FavoriteLockDialog extends Dialog {
    private FavoriteLockListener listener;

    public FavoriteLockDialog(Context context, boolean favorite, boolean lock) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.favorite_lock_dialog);
        CheckBox cbFavorite = findViewById(R.id.cb_favorite);
        CheckBox cbLock = findViewById(R.id.cb_lock);
        // These calls run before the listeners exist, so the starting values do not come back as
        // changes.
        cbFavorite.setChecked(favorite);
        cbLock.setChecked(lock);
        cbFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change made before setListener is called is dropped, not queued, so set the
                // listener before showing the dialog.
                if (listener != null) {
                    listener.onFavoriteChanged(isChecked);
                }
            }
        });
        cbLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onLockChanged(isChecked);
                }
            }
        });
    }

    public void setListener(FavoriteLockListener listener) {
        this.listener = listener;
    }

    /**
     * Each method gets the new state of one box. The boxes report separately, so a change to one
     * never reports the other.
     */
    public interface FavoriteLockListener {
        void onFavoriteChanged(boolean favorite);

        void onLockChanged(boolean lock);
    }
}
