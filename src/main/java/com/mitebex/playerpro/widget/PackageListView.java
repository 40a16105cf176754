/*
 * Shows a list of packages using the item_channel row layout with its number hidden. A 2.67 dp
 * accent bar marks the chosen package after focus has left the list. setPackage must run first to
 * build the adapter, the listeners and the 1 dp side line, and it can be called again to replace
 * them. selectedIndex and indicatorVisible are the shared state. notifySelection sets the flag and
 * reports a new selection to the PackageSelectListener only while the list has focus, and
 * hideIndicator clears the flag. bind reads both, along with the list's focus, to colour rows and
 * place the bar. Refreshes are merged through updateView, and OK/Enter presses go through
 * handleClick's delayed, counted path.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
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
import com.mitebex.playerpro.model.Package;
import com.mitebex.playerpro.util.DelayedRunner;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.RateLimiter;
import com.mitebex.playerpro.util.ScreenUtil;
import com.mitebex.playerpro.widget.adapter.ItemAdapter;
import com.mitebex.playerpro.widget.adapter.ItemViewHolder;

import java.util.List;

public class PackageListView extends FrameLayout implements FocusableView {

    /**
     * Bar added after listView, so FrameLayout draws it on top; bind sets its y.
     */
    View focusIndicator;
    View dividerLine;
    ListView listView;
    /**
     * Stays -1 until the first focus, when getFocus and getCircleFocus turn -1 into 0.
     */
    private int selectedIndex = -1;
    private List<Package> packages;
    private PackageSelectListener listener;
    private BaseAdapter adapter;
    /**
     * Set once a selection is made while the list has focus. While it is true and the list is
     * unfocused, bind shows the chosen row in accent text and shows focusIndicator.
     */
    private boolean indicatorVisible = false;
    private DelayedRunner delayer = new DelayedRunner();
    private int clickCount = 0;
    private RateLimiter clickTimer = new RateLimiter();

    public PackageListView(Context context) {
        this(context, null);
    }

    public PackageListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PackageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupViews();
    }

    /**
     * Does nothing when the index is unchanged, so notifySelection and onPackageSelected fire only
     * for a new row.
     */
    private void selectPosition(int position) {
        if (selectedIndex != position) {
            selectedIndex = position;
            notifySelection();
        }
    }

    /**
     * Always queues a refresh, but sets the flag and calls onPackageSelected only while the list
     * has focus. A selection made while the list is unfocused therefore stays silent.
     */
    private void notifySelection() {
        updateView();

        if (listView.hasFocus()) {
            indicatorVisible = true;

            if (listener != null) {
                listener.onPackageSelected(selectedIndex);
            }
        }
    }

    /**
     * Sizes this view to menu_width wide and wrap-content high; the selector is set later, in
     * setPackage.
     */
    public void setupViews() {
        listView = new ListView(getContext());
        listView.setDivider(null);
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTransDark));
        setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.menu_width), ViewGroup.LayoutParams.WRAP_CONTENT));

        listView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("PackageView focus change " + hasFocus);
                updateView();
            }
        });

        createFocusIndicator();

        addView(listView);
        // Added last, so the bar is drawn over the rows.
        addView(focusIndicator);
    }

    private void createFocusIndicator() {
        focusIndicator = new View(getContext());

        // Only in the layout editor, AppContext.context is filled in before ScreenUtil.dpToPx is
        // used below.
        if (isInEditMode()) {
            AppContext.context = getContext().getApplicationContext();
        }

        // 2.67 dp wide and one row high, so it spans exactly one row.
        focusIndicator.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.dpToPx(2.67f), getResources().getDimensionPixelSize(R.dimen.menu_item_height)));
        focusIndicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    /**
     * Same steps as getFocus. The key handler calls it after setPosition so that the wrapped row
     * is shown and reported.
     */
    public void getCircleFocus() {
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }

        listView.setSelection(selectedIndex);
        listView.requestFocus();
        notifySelection();
    }

    @Override
    public void getFocus() {
        // Turns -1 into 0 so the first focus lands on the first row. notifySelection runs even
        // when the index did not change, so once the list has focus, onPackageSelected fires
        // again.
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }

        listView.setSelection(selectedIndex);
        listView.requestFocus();
        notifySelection();
    }

    public int getSelection() {
        return selectedIndex;
    }

    public String getSelectionName() {
        // Returns "-1" when the list is null or empty. Otherwise selectedIndex must lie within
        // 0..size-1, or get throws.
        return packages != null && packages.size() > 0 ? packages.get(selectedIndex).getName() : "-1";
    }

    public String getSelectionType() {
        // Follows the same rule as getSelectionName but returns the type field.
        return packages != null && packages.size() > 0 ? packages.get(selectedIndex).type : "-1";
    }

    @Override
    public void hideIndicator() {
        // Only clears the flag; the bar and accent text go away at the next refresh.
        indicatorVisible = false;
    }

    @Override
    public void resumeFocus() {
        // Unlike getFocus, queues no refresh and does not call onPackageSelected.
        listView.setSelection(selectedIndex);
        listView.requestFocus();
    }

    public void setOnAction(PackageSelectListener listener) {
        this.listener = listener;
    }

    /**
     * packages must be non-null. Each call builds a new adapter and attaches the listeners again.
     */
    public void setPackage(List<Package> packages) {
        this.packages = packages;

        adapter = new ItemAdapter<Package>(getContext(), R.layout.item_channel, packages) {
            @Override
            public void bind(ItemViewHolder holder, Package pack) {
                holder.getTextView(R.id.tv_name).setText(pack.name);

                // Three row states. Chosen, list unfocused and flag on: accent text, no
                // background. Chosen with focus: black text on accent. Any other row: default text
                // and no background, which reused rows need.
                if (selectedIndex == items.indexOf(pack) && !listView.hasFocus() && indicatorVisible) {
                    holder.getTextView(R.id.tv_name).setTextColor(ContextCompat.getColor(PackageListView.this.getContext(), R.color.colorAccent));
                    ViewCompat.setBackground(holder.getConvertView(), null);
                } else if (selectedIndex == items.indexOf(pack) && listView.hasFocus()) {
                    holder.getTextView(R.id.tv_name).setTextColor(ContextCompat.getColor(PackageListView.this.getContext(), android.R.color.black));
                    holder.getConvertView().setBackgroundResource(R.color.colorAccent);
                } else {
                    holder.getTextView(R.id.tv_name).
                            setTextColor(ContextCompat.getColor(PackageListView.this.getContext(), android.R.color.primary_text_dark));
                    ViewCompat.setBackground(holder.getConvertView(), null);
                }

                // The bar's position is recomputed for every bound row, each time with the same
                // value. y is (menu_item_height + 1) * selectedIndex - 1; for example, 40 px rows
                // and index 3 give 41 * 3 - 1 = 122 px.
                if (!listView.hasFocus() && indicatorVisible) {
                    focusIndicator.setY((getResources().getDimensionPixelSize(R.dimen.menu_item_height) + 1) * selectedIndex - 1);
                    focusIndicator.setVisibility(VISIBLE);

                } else {
                    focusIndicator.setVisibility(GONE);
                }

                // Row views are reused, so each branch sets the favorite/lock box, both icons and
                // the separator explicitly.
                if (!pack.isFavorite && !pack.isLock) {
                    holder.getView(R.id.fl_favorite_lock).setVisibility(View.GONE);

                } else {
                    holder.setVisibility(pack.isFavorite ? View.VISIBLE : View.GONE, new int[]{R.id.iv_favorite});
                    holder.setVisibility(pack.isLock ? View.VISIBLE : View.GONE, new int[]{R.id.iv_lock});
                    holder.getView(R.id.fl_favorite_lock).setVisibility(View.VISIBLE);

                }
                if (pack.isFavorite && pack.isLock) {
                    holder.getView(R.id.separator).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.separator).setVisibility(View.GONE);
                }

                // The row layout's number field is hidden for packages.
                holder.setVisibility(View.GONE, new int[]{R.id.tv_num});
            }
        };

        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.transparent_bg);

        // Touch click: takes focus, selects the row, and reports the click at once, without
        // handleClick.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                listView.requestFocus();
                selectPosition(position);

                if (listener != null) {
                    listener.onPackageClick(position);
                }
            }
        });

        listView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // OK/Enter is always consumed here; the press reaches handleClick only when a
                    // listener is set.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (listener != null) {
                            handleClick(listView.getSelectedItemPosition());
                        }

                        return true;
                    }

                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Down on the last row wraps to 0. getCircleFocus then calls
                        // notifySelection, so the new row is reported.
                        if (selectedIndex == packages.size() - 1) {
                            setPosition(0);
                            getCircleFocus();
                            return true;
                        }
                    }

                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        // Up on row 0 wraps to the last row, index size - 1.
                        if (selectedIndex == 0) {
                            setPosition(packages.size() - 1);
                            getCircleFocus();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Returning true consumes the long press, so no item click follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onPackageLongClick(position);
                }
                return true;
            }
        });

        // Removes the line added by an earlier setPackage call before adding the new one.
        removeView(dividerLine);
        dividerLine = new View(getContext());
        // Same height rule as the indicator pitch: rows * (item height + 1) - 1, and no line for no
        // rows. Needs packages non-null.
        dividerLine.setLayoutParams(new LayoutParams(ScreenUtil.dpToPx(1.0f), Math.max(0, (getResources().getDimensionPixelSize(R.dimen.menu_item_height) + 1) * packages.size() - 1)));
        dividerLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

        addView(dividerLine);
    }

    // Rapid repeated presses cancel the pending click; the 18th one triggers the long-click action.
    private void handleClick(final int position) {

        // A press that joins the current run increments the count. The first counted press cancels
        // the click scheduled when the run began, and onPackageLongClick fires only when the count
        // equals exactly 18.
        if(clickTimer.throttle(500L)) {
            clickCount++;
            Logger.debug("Channel view on click times " + clickCount);

            if(clickCount == 1) {
                delayer.cancel();
            }

            if(clickCount == 18) {
                listener.onPackageLongClick(position);
            }

        } else {
            // A press that starts a run resets the count and schedules onPackageClick for this
            // position 550 ms later. listener is read when the runnable runs.
            clickCount = 0;
            delayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onPackageClick(position);
                }
            }, 550L);
        }
    }

    /**
     * Sets the index with no refresh and no listener call; the key handler follows it with
     * getCircleFocus.
     */
    public void setPosition(int position) {
        selectedIndex = position;
    }

    /**
     * A click still pending when the menu removes this column is dropped with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        delayer.cancel();
    }

    /**
     * Posted only by updateView once adapter exists.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void updateView() {
        // Removes any pending refresh before posting, so calls within 50 ms merge into one
        // notifyDataSetChanged.
        if (adapter != null) {
            removeCallbacks(refreshTask);
            postDelayed(refreshTask, 50);
        }
    }

    /**
     * onPackageSelected fires only from notifySelection while the list has focus. onPackageClick
     * fires at once on touch, or 550 ms after an OK press that starts a run. onPackageLongClick
     * fires on a long press or on the 18th counted press.
     */
    public interface PackageSelectListener {
        void onPackageSelected(int position);

        void onPackageClick(int position);

        void onPackageLongClick(int position);
    }
}
