/*
 * Shows one menu row with an icon and a title, styled by a state value of 0, 1 or 2. setData takes
 * the title and icon id array from a Menu. setState then uses the state as an index into that
 * array and restyles the text and background. Until setData supplies icons, refreshing does
 * nothing.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.model.Menu;

public class MenuItem extends FrameLayout {
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.tv_menu)
    TextView tvMenu;


    /**
     * Used directly as an index into iconIds, so it must lie within that array's bounds.
     */
    public int state = 0;
    String title;
    int[] iconIds;

    public MenuItem(Context context) {
        super(context);
        initView();
    }

    /**
     * State 1 gives accent-coloured text, state 2 black text at the larger size on the
     * item_menu_bg_s background, and any other state primary_text_dark text; every state except 2
     * uses the normal size and no background.
     */
    private void refreshViews() {
        if(iconIds==null){
            return;
        }
        tvMenu.setText(title);
        ivMenu.setImageResource(iconIds[state]);
        if (state == 1) {
            tvMenu.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        } else if (state == 2) {
            tvMenu.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            tvMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_18));
            setBackgroundResource(R.drawable.item_menu_bg_s);
            // Returns early so the normal size and cleared background below do not undo the state
            // 2 styling.
            return;
        } else {
            tvMenu.setTextColor(ContextCompat.getColor(getContext(), android.R.color.primary_text_dark));
        }
        tvMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_16));
        ViewCompat.setBackground(this, null);
    }


    public void initView() {
        // The layout params are those of a list view parent, with a fixed height taken from the
        // menu_item_height dimension.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.menu_item_height)));
        LayoutInflater.from(getContext()).inflate(R.layout.item_menu, this);
        ButterKnife.bind(this);
    }

    public void setData(Menu menu) {
        iconIds = menu.iconId;
        title = menu.title;
        refreshViews();
    }



    /**
     * Stores the state before refreshing so refreshViews reads the new value; only non-zero states
     * are logged.
     */
    public void setState(int state) {
        this.state = state;
        refreshViews();
        if(state!=0) {
            Logger.debug("item %s state %d",title, state);
        }
    }
}
