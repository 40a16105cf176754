/*
 * Shows a vertical list of menu entries, plus an accent-colored indicator bar that marks the
 * selected row while the list is not focused. Selection changes from the list, by D-pad or click,
 * go through setSelectedIndex. That method tells the listener only while this view has focus and
 * then schedules a redraw. The adapter reads selectedIndex, indicatorShown and hasFocus() each
 * time it binds a row, and uses them to pick the row's state and place the indicator. Redraws are
 * merged through one task posted 50 ms later, and updateView does nothing until setMenus has built
 * the adapter.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.app.AppContext;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.ScreenUtil;
import com.mitebex.playerpro.model.Menu;

import java.util.List;

public class MenuView extends FrameLayout implements FocusableView{

    ListView listView;
    BaseAdapter adapter;
    View indicator;
    View divider;
    /**
     * -1 means no row is selected; positions start at 0, so then every row draws in the normal
     * state.
     */
    int selectedIndex  = -1;
    MenuListener listener;
    private List<Menu> menus;
    /**
     * Set the first time a selection change is reported while focused, and cleared only by
     * hideIndicator; it lets the selected row keep its indicator after focus leaves.
     */
    private boolean indicatorShown = false;

    public interface MenuListener{

        void onSelectionChanged(int selection);
        void onItemClicked(int menuId);
    }

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Repeats of the current position are ignored, so clicking the row that is already selected
     * does not notify the listener a second time.
     */
    private void setSelectedIndex(int position){

        if(selectedIndex != position){
            selectedIndex = position;
            notifySelection();
        }

    }

    private void notifySelection(){
        // Changes made while unfocused are not reported and do not turn the indicator on; they
        // only redraw.
        if(hasFocus()) {
            indicatorShown = true;
            if(listener != null){
                listener.onSelectionChanged(selectedIndex);
            }
        }

        updateView();
    }

    public void init(){

        listView = new ListView(getContext());
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTransDark));
        listView.setFocusableInTouchMode(true);
        listView.setDivider(null);

        indicator = new View(getContext());
        if(isInEditMode()){
            // In the layout editor, AppContext.context is filled in from this view's context
            // before the sizes below are taken.
            AppContext.context = getContext().getApplicationContext();
        }
        // The indicator is 2.67 dp wide and exactly one menu row high.
        indicator.setLayoutParams(new LayoutParams(ScreenUtil.dpToPx(2.67F), getResources().getDimensionPixelSize(R.dimen.menu_item_height)));

        indicator.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorAccent));
        indicator.setVisibility(GONE);

        // The indicator is added after the list, so it is drawn on top of the rows.
        addView(listView);
        addView(indicator);

        // Row state depends on hasFocus(), so any focus change of the list schedules a redraw.
        listView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("%s on focus change " + hasFocus, menus.get(0).title);
                updateView();
            }
        });
    }

    /**
     * Replaces the menu data and builds a new adapter. With hasEdge, an accent divider the height
     * of the whole list is added; without it, the list gets a dark background instead.
     */
    public void setMenus(List<Menu> menus, boolean hasEdge){

        this.menus = menus;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return menus.size();
            }

            @Override
            public Object getItem(int position) {
                return menus.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MenuItem menuItem;
                // getView only ever returns MenuItem instances, so a recycled convertView can be
                // cast back and rebound.
                if( convertView != null){
                    menuItem = (MenuItem) convertView;
                }else {
                    menuItem = new MenuItem(getContext());
                }
                menuItem.setData(menus.get(position));
                if(selectedIndex == position){
                    // 2 = focused, 1 = selected with indicator, 0 = normal
                    int state = hasFocus() ? 2 : (indicatorShown ? 1 : 0);
                    menuItem.setState(state);

                    if(!hasFocus() && indicatorShown) {
                        Logger.debug("%s indicator y %f", menus.get(position).title,menuItem.getY());
                        // The indicator's y is (row height + 1) * position - 1; with 60 px rows
                        // and position 2 that is 61 * 2 - 1 = 121.
                        indicator.setY((getResources().getDimensionPixelSize(R.dimen.menu_item_height) + 1) * position - 1);
                        indicator.setVisibility(VISIBLE);
                    }else{
                        Logger.debug("%s indicator hide", menus.get(position).title);
                        // While the list is focused, the row itself shows state 2, so the bar is
                        // hidden.
                        indicator.setVisibility(GONE);
                    }
                }else{
                    menuItem.setState(0);
                }
                return  menuItem;
            }
        };

        // Children 0 and 1 are the list and the indicator, so a third child is a divider from an
        // earlier call; removing it keeps at most one divider.
        if(this.getChildCount() == 3){
            this.removeViewAt(2);
        }
        if(hasEdge) {
            divider = new View(getContext());
            // Height uses the same per-row step as the indicator: 4 menus of 60 px give 61 * 4 - 1
            // = 243 px.
            divider.setLayoutParams(new LayoutParams(ScreenUtil.dpToPx(1), (getResources().getDimensionPixelSize(R.dimen.menu_item_height) + 1) * menus.size() - 1));
            divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            addView(divider);
        }else{
            listView.setBackgroundColor(Color.parseColor("#1d1d1d"));
        }
        listView.setAdapter(adapter);
        // A transparent selector leaves all row highlighting to MenuItem.setState.
        listView.setSelector(R.drawable.transparent_bg);
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSelectedIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.debug("on nothing selected");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Focus is requested first, so notifySelection sees hasFocus() and reports the
                // change.
                listView.requestFocus();
                setSelectedIndex(position);
                if(listener != null){
                    // The listener receives the row position.
                    listener.onItemClicked(position);
                }
            }
        });


        listView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER){
                        if(listener != null){
                            // Passes the list's current selected position unchanged; this can be
                            // -1 if nothing is selected.
                            listener.onItemClicked(listView.getSelectedItemPosition());
                        }
                        // Consumed, so the ListView does not report the same OK as its own click.
                        return true;
                    }
                }
                // Other keys go on to the ListView, which moves the selection.
                return false;
            }
        });

    }

    /**
     * Restores the list's selection to selectedIndex and takes focus. It then calls
     * notifySelection directly, so the listener hears the current index again even if it did not
     * change.
     */
    @Override
    public void getFocus() {
        Logger.debug("getFocus focus : " + selectedIndex);
        listView.setSelection(selectedIndex);
        listView.requestFocus();

        notifySelection();
    }

    public int getMenuDataSize(){
        return menus.size();
    }

    public int getSelection(){
        return selectedIndex;
    }
    /**
     * Takes effect at the next redraw: from then on the unfocused selected row draws as normal
     * until a focused selection change sets the flag again.
     */
    @Override
    public void hideIndicator() {
        indicatorShown = false;
    }

    /**
     * Like getFocus, but it does not notify the listener or turn the indicator on; the list's
     * focus listener still schedules a redraw.
     */
    @Override
    public void resumeFocus() {
        Logger.debug("resume focus" + selectedIndex);
        listView.setSelection(selectedIndex);
        listView.requestFocus();
    }


    public void setMenuListener(MenuListener menuListener){
        this.listener = menuListener;
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Each call cancels the pending refresh and posts a new one, so several calls within 50 ms
     * lead to one notifyDataSetChanged, 50 ms after the last call.
     */
    @Override
    public void updateView(){
        if(adapter != null) {
            removeCallbacks(refreshTask);
            postDelayed(refreshTask, 50);
        }
    }
}
