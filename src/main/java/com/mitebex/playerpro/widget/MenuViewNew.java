/*
 * Pairs a MenuView list with a search text box and moves D-pad focus between them. searchMode
 * records which part owns focus, 0 for the menu and 1 for the search box, and getFocus and
 * resumeFocus send focus to that part. Pressing down on the last menu row, or touching the search
 * box, switches to search mode and clears the menu selection. Pressing up in the search box
 * selects the last menu row again and empties the search text. Every text change is passed on to
 * the SearchListener.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.util.Logger;
import com.github.mmin18.widget.FlexLayout;

public class MenuViewNew extends FrameLayout implements FocusableView{

    @BindView(R.id.menu_item_view)
    MenuView menuView;

    @BindView(R.id.search_layout)
    FlexLayout searchLayout;

    @BindView(R.id.search_ed)
    EditText searchEdit;

    private SearchListener listener;

    /**
     * 0 while the menu list owns focus, 1 while the search box does.
     */
    int searchMode = 0;

    public interface SearchListener{
        void onSearchChanged(String key);
        void onSearchFocused();
    }


    @Override
    public void getFocus() {
        if(searchMode == 0){
            menuView.getFocus();
        }else{
            // requestFocus has no effect on a view that is not focusable, so focusability is set
            // first.
            searchEdit.setFocusable(true);
            searchEdit.requestFocus();
        }
    }

    @Override
    public void hideIndicator() {
        // do nothing
    }

    public int getSelection() {
        // Reads the menu's field directly; this is -1 in search mode.
        return menuView.selectedIndex;
    }

    public MenuViewNew(Context context){
        super(context);
        init();
    }

    private void init(){
        // The layout is inflated before binding, and bound before listeners are attached, because
        // bindListeners uses the bound fields.
        LayoutInflater.from(getContext()).inflate(R.layout.menu_view_new_layout, this);
        ButterKnife.bind(this);
        bindListeners();
    }

    private void bindListeners(){
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // The search layout shows its outlined background only while the box has
                    // focus.
                    searchLayout.setBackgroundResource(R.drawable.search_view_shape);
                }else{
                    ViewCompat.setBackground(searchLayout, null);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.info("search content :" + s.toString());
                if(listener != null){
                    // This also fires for setText("") when leaving search mode, so the listener
                    // then receives an empty key.
                    listener.onSearchChanged(s.toString());
                }
            }
        });

        searchEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Logger.info("searchEdit on touch listener" + event.getAction());
                    // Clearing the menu index and redrawing removes the menu highlight. Returning
                    // false lets the EditText handle the touch and take focus.
                    searchMode = 1;
                    menuView.selectedIndex = -1;
                    menuView.updateView();
                    if(listener != null){
                        listener.onSearchFocused();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

                // Left and right go to the children as usual.
                return super.dispatchKeyEvent(event);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if(searchEdit.isFocused()){
                    searchMode = 0;
                    // Selects the last row, for example index 4 of 5 menus; getFocus then moves
                    // the list's selection there.
                    menuView.selectedIndex = menuView.getMenuDataSize() -1;
                    if(listener != null){
                        listener.onSearchFocused();
                    }
                    searchEdit.setText("");
                    getFocus();
                    // Consumed, so the key does not also move focus within the children.
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if(menuView.hasFocus()){
                    // Only the last row hands focus to the search box; on other rows the key goes
                    // on to the list, which moves down.
                    if(menuView.selectedIndex == menuView.getMenuDataSize() - 1) {
                        searchMode = 1;
                        menuView.selectedIndex = -1;
                        if (listener != null) {
                            listener.onSearchFocused();
                        }

                        // The event is not consumed here, so it still goes to
                        // super.dispatchKeyEvent below after focus has moved.
                        getFocus();
                    }
                }
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void resumeFocus() {
        if(searchMode == 0){
            menuView.resumeFocus();
        }else{
            searchEdit.setFocusable(true);
            searchEdit.requestFocus();
        }
    }

    public void setOnSearchListener(SearchListener listener){
        this.listener = listener;
    }

    @Override
    public void updateView() {

    }
}
