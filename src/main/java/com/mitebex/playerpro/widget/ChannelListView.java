/*
 * Shows a list of channels that can be driven by a remote, inside a FrameLayout. It adds a 1 dp
 * accent line beside the rows and gives each row a number of at least two digits. setChannel must
 * run before the list works: it builds the adapter, attaches the click, selection, key and
 * long-click listeners, and sizes the line. Selection is kept in selectedIndex. Each change to it
 * or to focus goes through updateView, which merges refreshes into one notifyDataSetChanged 50 ms
 * later. During that refresh, bind reads selectedIndex and the list's focus to paint the
 * highlighted row. Touch clicks reach the ChannelSelectListener at once, while OK/Enter presses go
 * through handleClick's delayed, counted path.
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
import com.mitebex.playerpro.util.DelayedRunner;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.RateLimiter;
import com.mitebex.playerpro.util.ScreenUtil;
import com.mitebex.playerpro.model.Channel;
import com.mitebex.playerpro.widget.adapter.ItemAdapter;
import com.mitebex.playerpro.widget.adapter.ItemViewHolder;

import java.util.List;

public class ChannelListView extends FrameLayout implements FocusableView {
    ListView listView;
    View dividerLine;
    private List<Channel> channels;
    /**
     * Index of the highlighted row, -1 until a row is selected or setPosition is called; bind
     * reads it on every refresh.
     */
    private int selectedIndex = -1;
    private BaseAdapter adapter;
    private ChannelSelectListener listener;
    /**
     * Holds the click that handleClick scheduled, so a later counted press can cancel it.
     */
    private DelayedRunner delayer = new DelayedRunner();
    /**
     * Presses counted in the current run; a press that starts a new run sets it back to 0.
     */
    private int clickCount = 0;
    private RateLimiter clickTimer = new RateLimiter();

    public ChannelListView(Context context) {
        this(context, null);
    }

    public ChannelListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupViews();
    }

    // Rapid repeated presses cancel the pending click; the 18th one triggers the long-click action.
    private void handleClick(final int position) {

        // When throttle(500L) returns true, the press joins the current run. The first such press
        // cancels the click scheduled by the press that began the run. onChannelLongClick fires
        // only when the count equals exactly 18, so at most once per run.
        if(clickTimer.throttle(500L)) {
            clickCount++;
            Logger.debug("Channel view on click times " + clickCount);

            if(clickCount == 1) {
                delayer.cancel();
            }

            if(clickCount == 18) {
                listener.onChannelLongClick(position);
            }

        } else {
            // Otherwise this press starts a new run: the count resets and onChannelClick is
            // scheduled 550 ms later for this position. The runnable reads listener when it runs,
            // so listener must still be non-null at that time.
            clickCount = 0;
            delayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onChannelClick(position);
                }
            }, 550L);
        }
    }

    /**
     * Refreshes only when the index really changes, so selecting the same row again does no work.
     */
    private void selectPosition(int position) {
        if (selectedIndex != position) {
            selectedIndex = position;
            updateView();
        }
    }

    /**
     * Called from the constructor. It builds the ListView with no divider and a transparent
     * selector, so only bind draws the row highlight. It sizes this view to menu_width wide and
     * wrap-content high.
     */
    public void setupViews() {
        listView = new ListView(getContext());
        listView.setDivider(null);
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTransDark));
        listView.setSelector(R.drawable.transparent_bg);
        setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.menu_width), ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(listView);

        // Focus entering or leaving the list changes the colours bind picks, so each change queues
        // a refresh.
        listView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.info("liveChannelView onFocusChange");
                updateView();
            }
        });

    }

    /**
     * Like getFocus but also queues a refresh. The key handler's wrap-around uses it after
     * changing selectedIndex through setPosition, which queues no refresh itself.
     */
    public void getCircleFocus() {
        listView.setSelection(selectedIndex);
        listView.requestFocus();
        updateView();
    }

    @Override
    public void getFocus() {
        // Queues no refresh here; the focus-change listener queues one if focus actually moves to
        // the list.
        listView.setSelection(selectedIndex);
        listView.requestFocus();
    }

    public int getSelection() {
        return selectedIndex;
    }

    /**
     * Left empty: this list draws no separate indicator.
     */
    @Override
    public void hideIndicator() {

    }

    @Override
    public void resumeFocus() {
        listView.setSelection(selectedIndex);
        listView.requestFocus();
    }

    /**
     * Requires channels to be non-null, because the line height below calls channels.size(). Each
     * call builds a new adapter and attaches the listeners again.
     */
    public void setChannel(List<Channel> channels) {
        this.channels = channels;

        adapter = new ItemAdapter<Channel>(getContext(), R.layout.item_channel, channels) {
            @Override
            public void bind(ItemViewHolder holder, Channel channel) {
                // Row views are reused, so every branch sets visibility explicitly. The
                // favorite/lock box is hidden when neither flag is set; otherwise each icon
                // follows its own flag.
                if (!channel.isFavorite && !channel.isLock) {
                    holder.getView(R.id.fl_favorite_lock).setVisibility(GONE);

                } else {
                    holder.setVisibility(channel.isFavorite ? View.VISIBLE : View.GONE, new int[]{R.id.iv_favorite});
                    holder.setVisibility(channel.isLock ? View.VISIBLE : View.GONE, new int[]{R.id.iv_lock});
                    holder.getView(R.id.fl_favorite_lock).setVisibility(View.VISIBLE);

                }
                // The separator between the two icons shows only when both icons do.
                if (channel.isFavorite && channel.isLock) {
                    holder.getView(R.id.separator).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.separator).setVisibility(View.GONE);
                }

                // The row number is the list index plus one, from formatNumber. The index comes
                // from items.indexOf, which returns the position of the first equal element.
                holder.setText(R.id.tv_name, channel.name)
                        .setText(R.id.tv_num, formatNumber(items.indexOf(channel)));

                // Only the selected row is highlighted, and only while the list has focus: black
                // text on the accent colour. The else branch resets text colour and background,
                // which a reused row may still carry.
                if (selectedIndex == items.indexOf(channel) && listView.hasFocus()) {
                    holder.getTextView(R.id.tv_name).setTextColor(ContextCompat.getColor(ChannelListView.this.getContext(), android.R.color.black));
                    holder.getTextView(R.id.tv_num).setTextColor(ContextCompat.getColor(ChannelListView.this.getContext(), android.R.color.black));
                    holder.getConvertView().setBackgroundResource(R.color.colorAccent);
                } else {
                    holder.getTextView(R.id.tv_name).setTextColor(ContextCompat.getColor(ChannelListView.this.getContext(), android.R.color.primary_text_dark));
                    holder.getTextView(R.id.tv_num).setTextColor(ContextCompat.getColor(ChannelListView.this.getContext(), android.R.color.primary_text_dark));
                    ViewCompat.setBackground(holder.getConvertView(), null);
                }

            }

            // Adds a leading zero below ten: index 0 gives "01", index 8 gives "09", index 9 gives
            // "10".
            private String formatNumber(int position) {
                if (position < 9) {
                    return "0" + (position + 1);
                } else {
                    return String.valueOf(position + 1);
                }
            }
        };
        listView.setAdapter(adapter);

        // Touch click: takes focus, selects the row, then reports the click at once, without
        // handleClick's delay and counting.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                listView.requestFocus();
                selectPosition(position);

                if (listener != null) {
                    listener.onChannelClick(position);
                }
            }
        });

        // Keeps selectedIndex in step when the D-pad or setSelection moves the ListView selection.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        listView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only on key-down. Any key not consumed returns false, so ListView handles
                // it as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        // OK/Enter is consumed only when a listener is set and a row is selected;
                        // otherwise it falls through unhandled.
                        if (listener != null && listView.getSelectedItemPosition() >= 0) {
                            Logger.debug("channel view on ok click");
                            handleClick(listView.getSelectedItemPosition());
                            return true;
                        }
                    }
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Wrap-around: Down on the last row jumps to row 0, so with 5 channels
                        // index 4 becomes 0. Returning true stops ListView from moving the
                        // selection as well.
                        if (selectedIndex == channels.size() - 1) {
                            setPosition(0);
                            getCircleFocus();
                            return true;
                        }
                    }

                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                        // Up on row 0 jumps to the last row, index size - 1.
                        if (selectedIndex == 0) {
                            setPosition(channels.size() - 1);
                            getCircleFocus();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // Returning true consumes the long press, so no item click follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onChannelLongClick(position);
                }
                return true;
            }
        });

        dividerLine = new View(getContext());
        // Height is (menu_item_height + 1) * count - 1. For example, 40 px rows and 5 channels
        // give 41 * 5 - 1 = 204 px.
        dividerLine.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.dpToPx(1.0f), (getResources().getDimensionPixelSize(R.dimen.menu_item_height) + 1) * channels.size() - 1));
        dividerLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

        addView(dividerLine);
    }

    public void setOnAction(ChannelSelectListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        selectedIndex = position;
    }

    /**
     * Posted only by updateView, which has already checked that adapter is non-null.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void updateView() {
        if (adapter != null) {
            removeCallbacks(refreshTask);
            postDelayed(refreshTask, 50);
        }
    }

    /**
     * onChannelClick arrives at once on touch, or 550 ms after an OK/Enter press that starts a
     * run. onChannelLongClick arrives on a long press or on the 18th counted press.
     */
    public interface ChannelSelectListener {
        void onChannelClick(int position);

        void onChannelLongClick(int position);
    }
}
