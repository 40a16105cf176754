/*
 * Shows a vertical menu of channels, packages or VOD channels in a ListView, with a thin accent
 * line over its left edge. Each setter turns its model list into ChannelContainer rows and builds
 * a new adapter. setupViews then wires the listeners and sizes the line, so a setter must run
 * before any rows appear. The highlighted row is selectedIndex, and it shows only while the list
 * has focus. Selection and focus changes call updateView, which posts one delayed
 * notifyDataSetChanged so that bind repaints the rows.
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
import com.mitebex.playerpro.model.Channel;
import com.mitebex.playerpro.model.ChannelContainer;
import com.mitebex.playerpro.model.VodChannel;
import com.mitebex.playerpro.util.DelayedRunner;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.RateLimiter;
import com.mitebex.playerpro.util.ScreenUtil;
import com.mitebex.playerpro.widget.adapter.ItemAdapter;
import com.mitebex.playerpro.widget.adapter.ItemViewHolder;

import java.util.List;

public class ChannelView extends FrameLayout implements FocusableView {

    private ChannelActionListener actionListener;
    /**
     * Row index of the highlight; it is -1 until a row is chosen, and getFocus turns -1 into 0.
     */
    private int selectedIndex = -1;
    ListView listView;
    View dividerLine;
    private BaseAdapter adapter;
    /**
     * Posted by updateView instead of run directly, so several changes within 50 ms share one
     * rebind.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Holds the delayed click scheduled by handleClick, so that a later counted press can cancel
     * it.
     */
    private DelayedRunner runner = new DelayedRunner();
    /**
     * Counts presses while rateLimiter.throttle(500) returns true, and is reset to 0 by each press
     * it lets through.
     */
    private int clickCount = 0;
    private RateLimiter rateLimiter = new RateLimiter();

    public ChannelView(Context context) {
        this(context, null);
    }

    public ChannelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createListView();
    }

    /**
     * Notifies only on a real change, so repeated onItemSelected calls for the same row queue no
     * extra refresh.
     */
    private void select(int index) {
        if (this.selectedIndex != index) {
            this.selectedIndex = index;
            notifySelection();
        }
    }

    /**
     * Called from each setter; each call replaces the divider view of the call before.
     */
    private void setupViews() {
        listView.setAdapter(adapter);
        // A transparent selector leaves the background painted by bind for selectedIndex as the
        // only highlight.
        listView.setSelector(R.drawable.transparent_bg);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Focus is requested before select, so the rebind it triggers sees
                // listView.hasFocus() and paints the highlight.
                listView.requestFocus();
                select(position);
                if (actionListener != null) {
                    // After select, selectedIndex equals position, so the listener receives the
                    // clicked row.
                    actionListener.onItemClick(selectedIndex);
                }
            }
        });
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // DPAD moves within the list arrive here and move the highlighted row.
                select(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        listView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key press is consumed, and returning true keeps the ListView from
                // acting on that press itself; all other keys fall through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && actionListener != null && listView.getSelectedItemPosition() >= 0) {
                        Logger.debug("channel view on ok click");
                        // Uses the list's own selected position, so the press applies to the row
                        // the list reports at that moment.
                        handleClick(listView.getSelectedItemPosition());
                        return true;
                    }
                }
                return false;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (actionListener != null) {
                    actionListener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        removeView(dividerLine);
        dividerLine = new View(getContext());
        // Height spans every row plus a 1 px gap each, minus one: 3 rows of 40 px give (40 + 1) *
        // 3 - 1 = 122 px; no rows give no line.
        dividerLine.setLayoutParams(new LayoutParams(ScreenUtil.dpToPx(1.0F),
                Math.max(0, (getResources().getDimensionPixelSize(R.dimen.menu_item_height) + 1) * adapter.getCount() - 1)));
        dividerLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        // Added after the list, so the FrameLayout draws it on top at the top-left corner under
        // default gravity.
        addView(dividerLine);
    }

    private void handleClick(final int position) {
        // Repeated presses cancel the delayed selection; the 18th repeat fires the long-click action
        if (rateLimiter.throttle(500L)) {
            clickCount++;
            Logger.debug("Channel view on click times " + clickCount);
            if (clickCount == 1) {
                runner.cancel();
            }
            if (clickCount == 18) {
                actionListener.onItemLongClick(position);
            }
        } else {
            // A press the limiter lets through restarts the count at zero and schedules the
            // ordinary click for the pressed position 550 ms later.
            clickCount = 0;
            runner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // actionListener is not checked here, because handleClick is only reached from
                    // the key listener, which already required it to be non-null.
                    actionListener.onItemClick(position);
                }
            }, 550L);
        }
    }

    private void notifySelection() {
        Logger.debug("ChannelView on Item selected");
        updateView();
    }

    public void createListView() {
        listView = new ListView(getContext());
        listView.setDivider(null);
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTransDark));
        // Sizes this view itself, not the list: menu_width wide and as tall as its content.
        setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.menu_width), ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("ChannelView focus change " + hasFocus);
                updateView();
            }
        });
        addView(listView);
    }

    @Override
    public void getFocus() {
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
        listView.setSelection(selectedIndex);
        listView.requestFocus();
        // Called directly because select would skip the repaint when the index has not changed.
        notifySelection();
    }

    /**
     * Returns -1 until a row has been selected or getFocus has run.
     */
    public int getSelection() {
        return selectedIndex;
    }

    @Override
    public void hideIndicator() {

    }

    @Override
    public void resumeFocus() {
        // Unlike getFocus, keeps a -1 index and does not repaint; when focus actually changes, the
        // focus listener's updateView repaints.
        listView.setSelection(selectedIndex);
        listView.requestFocus();
    }

    public void setChannels(List<Channel> channels) {
        // setData already runs setupViews, so the call below wires the listeners and rebuilds the
        // line a second time.
        setData(ChannelContainer.convertChannel(channels));
        setupViews();
    }

    public void setData(List<ChannelContainer> datas) {
        adapter = new ItemAdapter<ChannelContainer>(getContext(), R.layout.item_channel, datas) {

            @Override
            public void bind(ItemViewHolder holder, ChannelContainer item) {
                // The favorite/lock box shows when either flag is set, and each icon shows only
                // for its own flag; the separator shows only when both flags are set.
                if (item.isFavorite() || item.isLock()) {
                    holder.setVisibility(item.isFavorite() ? View.VISIBLE : View.GONE, R.id.iv_favorite);
                    holder.setVisibility(item.isLock() ? View.VISIBLE : View.GONE, R.id.iv_lock);
                    holder.getView(R.id.fl_favorite_lock).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.fl_favorite_lock).setVisibility(View.GONE);
                }
                if (item.isFavorite() && item.isLock()) {
                    holder.getView(R.id.separator).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.separator).setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_name, item.getTitle());
                holder.setVisibility(View.GONE, R.id.tv_num);
                // indexOf matches by equals and returns the first match, so among equal items only
                // the earliest can carry the highlight.
                if (selectedIndex == datas.indexOf(item) && listView.hasFocus()) {
                    // Both branches set the text color and background, because recycled rows would
                    // otherwise keep another row's highlight.
                    holder.getTextView(R.id.tv_name).setTextColor(ContextCompat.getColor(ChannelView.this.getContext(), android.R.color.black));
                    holder.getConvertView().setBackgroundResource(R.color.colorAccent);
                } else {
                    holder.getTextView(R.id.tv_name).setTextColor(ContextCompat.getColor(ChannelView.this.getContext(), android.R.color.primary_text_dark));
                    ViewCompat.setBackground(holder.getConvertView(), null);
                }
            }
        };
        setupViews();
    }

    public void setOnAction(ChannelActionListener listener) {
        this.actionListener = listener;
    }

    public void setPackages(List<com.mitebex.playerpro.model.Package> packages) {
        // Relies only on the setupViews call inside setData.
        setData(ChannelContainer.convertPackage(packages));
    }

    public void setVodChannels(List<VodChannel> vodChannels) {
        setData(ChannelContainer.convertVodChannel(vodChannels));
        setupViews();
    }

    @Override
    public void updateView() {
        // Null before any setter has run, so no refresh is queued then.
        if (adapter != null) {
            // Removing the pending task first merges calls: three updates within 50 ms give one
            // notifyDataSetChanged, 50 ms after the last.
            removeCallbacks(refreshTask);
            postDelayed(refreshTask, 50);
        }
    }

    /**
     * Receives row positions in the current list; long clicks can also come from repeated key
     * presses in handleClick.
     */
    public interface ChannelActionListener {
        void onItemClick(int index);

        void onItemLongClick(int index);
    }
}
