/*
 * Shows products in a three-column grid and reports focus moves, picks and long presses to a
 * RenewListener. selectedPosition is the highlighted cell, with -1 meaning none. selectionActive
 * is set on the first focused selection change and is part of the highlight test for an unfocused
 * grid. Both are read, along with the grid's focus, each time a cell is bound. Selection changes
 * go through setSelectedPosition and onSelectionChanged, which notify the listener only while the
 * grid has focus and then schedule a redraw merged over 50 ms. setProducts builds the adapter and
 * listeners and then focuses the selected cell; pressing down on the last cell wraps to the first.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.util.DelayedRunner;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.RateLimiter;
import com.mitebex.playerpro.model.ProductInfo;
import com.mitebex.playerpro.widget.adapter.ItemAdapter;
import com.mitebex.playerpro.widget.adapter.ItemViewHolder;

import java.util.List;

public class RenewGridView extends FrameLayout {

    GridView gridView;
    private List<Package> packages;
    private int selectedPosition = -1;
    private boolean selectionActive = false;

    private RenewListener listener;
    private int lastPosition = -2;

    private BaseAdapter adapter;

    public interface RenewListener{
        void onPositionChanged(int position);
        void onProductSelected(int position, String name, String price, String currencySymbol, String shortPrice);
        void onProductLongPressed(int position);
    }

    public RenewGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RenewGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Does nothing when the position is unchanged, so the listener is not told twice about the
     * same cell.
     */
    private void setSelectedPosition(int position) {
            if (selectedPosition != position) {
                selectedPosition = position;
                onSelectionChanged();
            }
    }

    private void onSelectionChanged(){
        Logger.debug("PackageView on Item selected" + selectedPosition);
        // Selection changes made while the grid is unfocused only redraw; they neither notify nor
        // set selectionActive.
        if (gridView.hasFocus()) {
            selectionActive = true;
            if(listener != null){
                listener.onPositionChanged(selectedPosition);
            }
        }
        refreshItems();
    }

    public void init() {
        gridView = new GridView(getContext());
        gridView.setFocusableInTouchMode(true);
        // Cells fill row by row, so with 3 columns position 4 is row 1, column 1.
        gridView.setNumColumns(3);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);

        gridView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Logger.debug("PackageView focus change " + b);
                // Losing focus clears the selection, so item-selected events are ignored until
                // focus is taken again; focus taken without getFocus, as by the D-pad, takes the
                // grid's own selection.
                if(!b) {
                    selectedPosition = -1;
                } else if (selectedPosition == -1) {
                    setSelectedPosition(gridView.getSelectedItemPosition());
                }
                refreshItems();
            }
        });

        addView(gridView);

    }

    public void setProducts(final List<ProductInfo> products, final String currencyKey) {
        // lastPosition is reset for each new product list.
        lastPosition = -2;
        adapter = new ItemAdapter<ProductInfo>(getContext(), R.layout.item_renew, products) {

            @Override
            public void bind(ItemViewHolder holder, ProductInfo info) {
                // The title is the products_currency entry for the given currencyKey.
                String title = info.products_currency.get(currencyKey);
                // When the title is missing, empty or lacks the "#::&" separator no price is shown.
                String[] strings =  new String[]{""};

                 if(!TextUtils.isEmpty(title) && title.contains("#::&")){
                     // HTML markup is stripped first and the text is then split on the separator;
                     // only the first part is shown, so "<b>10</b>#::&x" shows "10".
                     strings = Html.fromHtml(title).toString().split("#::&");
                }
                holder.getTextView(R.id.pcs_tv).setText(strings[0]);
                holder.getTextView(R.id.month_tv).setText(info.products_model);
                // A cell is highlighted when its index equals selectedPosition and either the grid
                // has focus or selectionActive is set. indexOf searches the item list on every
                // bind.
                if ((selectedPosition == items.indexOf(info) && !gridView.hasFocus() && selectionActive) || (selectedPosition == items.indexOf(info) && gridView.hasFocus())) {
                    holder.getConvertView().setBackgroundResource(R.drawable.btn_bg_selected_renew);
                    holder.getTextView(R.id.pcs_tv).setTextColor(getResources().getColor(R.color.black));
                    holder.getTextView(R.id.month_tv).setTextColor(getResources().getColor(R.color.black));
                } else {
                    holder.getConvertView().setBackgroundResource(R.drawable.btn_bg_normal_renew);
                    holder.getTextView(R.id.pcs_tv).setTextColor(getResources().getColor(R.color.white));
                    holder.getTextView(R.id.month_tv).setTextColor(getResources().getColor(R.color.white));
                }

            }
        };

        gridView.setAdapter(adapter);
        // Selects and focuses selectedPosition, or cell 0 if nothing was selected.
        getFocus();

        // A transparent selector leaves all highlighting to the backgrounds set in bind.
        gridView.setSelector(R.drawable.transparent_bg);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Focus is taken first, so onSelectionChanged sees it and reports the position.
                gridView.requestFocus();
                setSelectedPosition(i);
                // Clicks past the end of the list are not reported as a pick.
                if(listener != null && i < products.size()) {
                    ProductInfo productInfo = products.get(i);
                    // Arguments are passed by position: products_name, products_model, the
                    // currency-map entry for currencyKey, and currencyKey itself.
                    listener.onProductSelected(i, productInfo.products_name, productInfo.products_model, productInfo.products_currency.get(currencyKey), currencyKey);
                }
            }
        });


        gridView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                        if(listener != null){
                            // getSelectedItemPosition can be -1 (INVALID_POSITION) when nothing is
                            // selected, as in touch mode; then no product is chosen.
                            selectedPosition = gridView.getSelectedItemPosition();
                            if(selectedPosition >= 0 && selectedPosition < products.size()) {
                                ProductInfo info = products.get(selectedPosition);
                                listener.onProductSelected(selectedPosition, info.products_name, info.products_model, info.products_currency.get(currencyKey), currencyKey);
                            }
                        }
                        // The OK key is consumed whether or not a product was picked.
                        return true;
                    }else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // wrap around to the first item from the last one
                        if(selectedPosition == products.size() -1){
                            setPosition(0);
                            getCircleFocus();
                            return true;
                        }
                    }
                }
                // Other keys go to the GridView, which moves the selection and reports it through
                // onItemSelected.
                return false;
            }
        });

        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Logger.info(" onItemSelect pos :" + i + " long:" + l);
                if(selectedPosition == -1){
                    // ignore selection events while nothing is selected, e.g. after focus was lost
                    return;
                }
                setSelectedPosition(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(listener != null){
                    listener.onProductLongPressed(i);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }


    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    private DelayedRunner delayedRunner = new DelayedRunner();

    private int counter = 0;

    private RateLimiter rateLimiter = new RateLimiter();

    /**
     * Each call cancels the pending refresh and posts a new one, so several changes within 50 ms
     * lead to one notifyDataSetChanged.
     */
    public void refreshItems(){
        if(adapter != null) {
            removeCallbacks(refreshTask);
            postDelayed(refreshTask, 50);
        }
    }

    /**
     * Runs the same steps as getFocus and is used when wrapping from the last cell to the first.
     */
    public void getCircleFocus(){
        Logger.info("current package getCircleFocus");
        if(selectedPosition == -1){
            selectedPosition = 0;
        }
        if(adapter != null ) {
            // With an empty adapter nothing happens; selectedPosition stays 0.
            if (adapter.getCount() > selectedPosition) {
                gridView.setSelection(selectedPosition);
                gridView.requestFocus();
                // Called directly because the position may be unchanged, so the listener still
                // hears the current cell.
                onSelectionChanged();
            }
        }

    }




    public void getFocus() {
        if(selectedPosition == -1){
            selectedPosition = 0;
        }
        Logger.info("current package getFocus" + selectedPosition);
        if(adapter != null) {
            if (adapter.getCount() > selectedPosition) {
                gridView.setSelection(selectedPosition);
                gridView.requestFocus();
                onSelectionChanged();
            }
        }
    }


    public List<Package> getPackages(){
        return packages;
    }

    public String getSelectionName(){
        if(packages != null && packages.size() >0){
            return packages.get(selectedPosition).getName();
        }
        // "-1" is returned when the package list is null or empty.
        return "-1";
    }



    public void setOnAction(RenewListener listener){
        this.listener = listener;
    }

    /**
     * Sets the position without notifying or redrawing; the next getFocus or getCircleFocus
     * selects it.
     */
    public void setPosition(int position) {
        selectedPosition = position;
    }
}
