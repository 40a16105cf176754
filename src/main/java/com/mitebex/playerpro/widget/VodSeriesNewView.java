/*
 * Shows a TV series as a header (logo, title, cast, date, description), a horizontal season menu,
 * and a seven-column grid of numbered episodes for the chosen season. bindVodSeries fills the
 * header, then builds the menu and the grid from the list of seasons; until it runs, the grid
 * adapter is null and scheduleGridRefresh does nothing. The listeners share two indices:
 * menuIndex, the chosen season, and gridPosition, the highlighted episode, where -1 means none.
 * D-pad keys move focus between the menu and the grid, and a chosen episode goes to the
 * OnChannelClickListener set through setAction.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mitebex.playerpro.R;
import com.mitebex.playerpro.constant.ApiConstants;
import com.mitebex.playerpro.model.Package;
import com.mitebex.playerpro.model.VodChannel;
import com.mitebex.playerpro.util.AesUtil;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.ScreenUtil;
import com.mitebex.playerpro.widget.adapter.ItemViewHolder;

import java.util.List;

public class VodSeriesNewView extends FrameLayout {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_director)
    TextView tvDirector;
    @BindView(R.id.tv_lead)
    TextView lead;
    @BindView(R.id.tv_release_date)
    TextView releaseDate;
    @BindView(R.id.tv_info)
    TextView tvDesc;
    @BindView(R.id.info_scroll)
    ScrollView infoScroll;
    @BindView(R.id.series_logo)
    ImageView seriesLogo;
    @BindView(R.id.rv_menu)
    RecyclerView rvMenu;
    @BindView(R.id.gv_item)
    GridView gvItem;

    /**
     * Created anew by each setDataVodChannel call, so it is null before the first bind.
     */
    private ChannelGridAdapter channelAdapter;
    private OnChannelClickListener channelClickListener;


    /**
     * While the scroll container holds focus, the description text gets the accent background; it
     * is cleared when focus leaves.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (v == infoScroll) {
                    tvDesc.setBackgroundResource(R.color.colorAccent);
                }
            } else {
                if (v == infoScroll) {
                    ViewCompat.setBackground(tvDesc, null);
                }
            }
        }
    };

    io.reactivex.functions.Consumer<Throwable> errorHandler = new io.reactivex.functions.Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            Logger.printException(throwable, "");
        }
    };

    /**
     * Index of the chosen season in the seasons list. setSeason may set it before binding, and the
     * menu's left and right keys keep it between 0 and size minus 1.
     */
    private int menuIndex = 0;
    /**
     * The highlighted episode in the grid, or -1 after D-pad up moved focus to the menu; getFocus
     * turns -1 into 0.
     */
    private int gridPosition = -1;

    public VodSeriesNewView(Context context) {
        this(context, null);
    }

    public VodSeriesNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VodSeriesNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Grid adapter over one season's episode list. The item_series layout must inflate to a
     * TextView, because getView casts it. Cell highlighting follows the outer gridPosition and the
     * grid's focus state.
     */
    public class ChannelGridAdapter extends BaseAdapter {
        List<VodChannel> channels;
        private int selectedIndex;
        private GridView gridView;

        public ChannelGridAdapter(GridView gridview, List<VodChannel> channels, int selectedIndex) {
            this.channels = channels;
            this.selectedIndex = selectedIndex;
            this.gridView = gridview;
        }

        /**
         * Swaps in another season's list and redraws the grid. The list is kept by reference.
         */
        private void setChannels(List<VodChannel> channels, int selectedIndex) {
            this.channels = channels;
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        public List<VodChannel> getChannels() {
            return channels;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int i) {
            return channels.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled cell when one is passed in. Example: position 4 shows "5" and gets the
         * selected background only if gridPosition is 4 and the grid has focus; every other case
         * gets the normal background.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View layoutView;

            if (convertView == null) {
                layoutView = LayoutInflater.from(gridView.getContext()).inflate(R.layout.item_series, gridView, false);
            } else {
                layoutView = convertView;
            }
            TextView label = (TextView) layoutView;

            // each item shows its 1-based number
            label.setText(String.valueOf(position + 1));

            if (position == gridPosition && gridView.hasFocus()) {
                label.setBackgroundResource(R.drawable.tv_series_bg_s);
            } else if (position == gridPosition && !gridView.hasFocus()) {
                label.setBackgroundResource(R.drawable.tv_series_bg_n);

            } else {
                label.setBackgroundResource(R.drawable.tv_series_bg_n);
            }

            return label;
        }
    }

    /**
     * Shows the given season's episodes, then redraws the menu so the selected-season styling
     * follows the new menuIndex.
     */
    private void refreshChannels(List<VodChannel> channels, int position) {
        updateGridChannels(channels, position);
        rvMenu.getAdapter().notifyDataSetChanged();
    }

    /**
     * The layout is inflated into this frame before binding, because ButterKnife finds the fields
     * by id among the inflated children. The scroll listener can only be attached once binding has
     * filled infoScroll.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.vod_series_layout_new, this);
        ButterKnife.bind(this);
        infoScroll.setOnFocusChangeListener(focusListener);
    }

    private void updateGridChannels(List<VodChannel> channels, int position) {
        channelAdapter.setChannels(channels, position);
    }

    private void scrollMenuToSeason() {
        rvMenu.scrollToPosition(menuIndex);
    }

    /**
     * True when the highlighted episode is at positions 0 through 5. dispatchKeyEvent uses this to
     * decide whether D-pad up leaves the grid for the menu.
     */
    private boolean canMoveUpToMenu() {
        if (gridPosition <= 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posted by scheduleGridRefresh; redraws every visible cell so the backgrounds match
     * gridPosition and grid focus.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            channelAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Wires the season menu and the episode grid for the given seasons and ends by focusing the
     * grid on gridPosition. The grid starts on seasons.get(menuIndex), so setSeason must come
     * first to open any season but the first, and menuIndex must be within the list.
     */
    private void setDataVodChannel(List<List<VodChannel>> seasons) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvMenu.setLayoutManager(layoutManager);
        // Added once, so a second bind does not widen the gaps.
        if (rvMenu.getItemDecorationCount() == 0) rvMenu.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each menu item gets a 24dp gap on its right.
                outRect.set(0, 0, ScreenUtil.dpToPx(24.0F), 0);
            }
        });
        rvMenu.setFocusable(true);
        MenuAdapter adapter = new MenuAdapter(seasons);
        rvMenu.setAdapter(adapter);
        // A tap selects that season: its episodes replace the grid, then focus and scroll are
        // restored.
        adapter.setOnMenuClickListener(new OnMenuClickListener() {
            @Override
            public void onMenuClick(View v, int position) {
                menuIndex = position;
                refreshChannels(seasons.get(menuIndex), menuIndex);
                // Posted so that focus and scroll happen after the rebind requested by
                // notifyDataSetChanged.
                post(new Runnable() {
                    @Override
                    public void run() {
                        rvMenu.requestFocus();
                        scrollMenuToSeason();
                    }
                });
            }
        });
        // Left and right step through seasons while the menu has focus. Both keys are consumed
        // even at the first or last season, so focus stays in the menu. Example: with 3 seasons
        // and menuIndex 2, right changes nothing but still returns true.
        rvMenu.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (menuIndex > 0) {
                                menuIndex--;
                                refreshChannels(seasons.get(menuIndex), menuIndex);
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        rvMenu.requestFocus();
                                        scrollMenuToSeason();
                                    }
                                });
                            }
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // The item count equals seasons.size(), so menuIndex never passes the
                            // last season.
                            if (menuIndex < rvMenu.getAdapter().getItemCount() - 1) {
                                menuIndex++;
                                refreshChannels(seasons.get(menuIndex), menuIndex);
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        rvMenu.requestFocus();
                                        scrollMenuToSeason();
                                    }
                                });
                            }
                            return true;
                        default:
                            break;

                    }
                }
                return false;
            }
        });
        // Rebinds every menu item on a focus change, because each item's styling depends on
        // whether the menu has focus.
        rvMenu.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                adapter.notifyDataSetChanged();
            }
        });
        // This listener never intercepts, so touches reach the items' own click listeners.
        rvMenu.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        channelAdapter = new ChannelGridAdapter(gvItem, seasons.get(menuIndex), 0);


        // The column count is tied to the first-row check in canMoveUpToMenu.
        gvItem.setNumColumns(7);
        // The center key reports the episode the grid has selected and consumes the event. Other
        // keys return false and go on to the grid's own handling.
        gvItem.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            Logger.debug("onItemChoose " + (menuIndex * 20 + gvItem.getSelectedItemPosition()));
                            if (channelClickListener != null) {
                                List<VodChannel> channels = channelAdapter.getChannels();
                                channelClickListener.onChannelClick(channels.get(gvItem.getSelectedItemPosition()));
                            }
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        // A tap records the episode, moves focus to it, schedules a redraw, and then reports the
        // channel.
        gvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Logger.info("vodSeriesView item Click ");
                gridPosition = position;
                getFocus();
                scheduleGridRefresh();
                if (channelClickListener != null) {
                    List<VodChannel> channels = channelAdapter.getChannels();
                    channelClickListener.onChannelClick(channels.get(position));
                }
            }
        });

        // D-pad movement changes the selection; gridPosition follows it, and the delayed redraw
        // highlights the new cell.
        gvItem.setOnItemSelectedListener(new GridView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.info("vodSeriesView on gridView select position " + position);
                gridPosition = position;
                scheduleGridRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Logger.info("vodSeriesView nothing select position");
            }
        });

        // Redraws on every focus change, because the highlighted cell's background differs with
        // and without grid focus.
        gvItem.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Logger.info("gvItem onFocusChange: " + b);
                scheduleGridRefresh();
            }
        });
        // The adapter is set after the listeners. getFocus then selects gridPosition, or the first
        // cell if it is -1.
        gvItem.setAdapter(channelAdapter);
        getFocus();
    }

    /**
     * Coalesces redraws. Any pending task is removed before a new one is posted 50 ms later, so a
     * burst of selection and focus events causes one notifyDataSetChanged.
     */
    public void scheduleGridRefresh() {
        if (channelAdapter != null) {
            removeCallbacks(refreshTask);
            postDelayed(refreshTask, 50);
        }
    }

    /**
     * Fills the header from the package name and the first episode of the first season, then
     * builds the menu and the grid. Returns without changes when seasons or the first season is
     * null or empty, or when the first episode is null.
     */
    public void bindVodSeries(List<List<VodChannel>> seasons, Package vodPackage) {
        if (seasons == null || seasons.size() <= 0)
            return;
        List<VodChannel> vodChannels = seasons.get(0);
        if (vodChannels == null || vodChannels.size() <= 0)
            return;
        VodChannel vodChannelSeries = vodChannels.get(0);
        if (vodChannelSeries == null) return;
        // The logo field is decrypted with the AES helper before loading. An empty result leaves
        // the image view as it was.
        String logo = AesUtil.decrypt(vodChannelSeries.getLogo(), ApiConstants.aesKey, ApiConstants.aesKey);
        if (!TextUtils.isEmpty(logo)) {

            Glide.with(getContext())
                    .load(logo.trim())
                    .placeholder(R.drawable.default_vod_icon)
                    .into(seriesLogo);
        }
        tvTitle.setText(vodPackage.getName());
        tvDirector.setText(getContext().getString(R.string.director));
        lead.setText(getContext().getString(R.string.lead) + vodChannelSeries.actors);
        releaseDate.setText(getContext().getString(R.string.release_date) + vodChannelSeries.date);
        tvDesc.setText(getContext().getString(R.string.introduction) + vodChannelSeries.desc);
        setDataVodChannel(seasons);
    }

    /**
     * Handles vertical D-pad presses before the children see them. Up from one of the grid's first
     * positions moves focus to the menu and resets gridPosition to -1, so coming back down lands
     * on the first episode. Down from the menu calls getFocus. Every other key goes to the default
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                Logger.info("vodSeriesView up");
                if (gvItem.isFocused() && canMoveUpToMenu()) {
                    rvMenu.setFocusable(true);
                    rvMenu.requestFocus();
                    gridPosition = -1;
                    return true;
                }
                //Keep focus on the season menu
                if (rvMenu.isFocused()) return true;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                Logger.info("vodSeriesView down");
                //Move focus from the season menu to the grid
                if (rvMenu.isFocused()) {
                    getFocus();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Public, and also called by setPositions and after taps, so every caller ends with the grid
     * focused.
     */
    public void getFocus() {
        //Select the current grid item (the first one if none) and focus the grid
        Logger.info("vodSeriesView getFocus :" + gridPosition);
        if (gridPosition == -1) {
            gridPosition = 0;
        }
        gvItem.setSelection(gridPosition);
        gvItem.setFocusable(true);
        gvItem.requestFocus();

    }

    /**
     * Returns the 0-based highlighted episode, or -1 while the menu holds focus after an up move.
     */
    public int getGvPosition() {
        return this.gridPosition;
    }

    /**
     * Returns the season index only while the menu itself has focus, otherwise -1.
     */
    public int getRvFocusedPos() {
        if (rvMenu.isFocused())
            return menuIndex;
        else
            return -1;
    }

    public void setAction(OnChannelClickListener onChannelClickListener) {
        this.channelClickListener = onChannelClickListener;
    }

    /**
     * Takes a 1-based episode number: setPositions(3) sets gridPosition to 2 and focuses the third
     * cell.
     */
    public void setPositions(int position) {
        Logger.info("vodseriesView setPosition :" + position);
        this.gridPosition = position - 1;
        getFocus();
    }

    /**
     * Takes a 1-based season number: setSeason(2) sets menuIndex to 1. It only changes the index;
     * the grid shows that season after the next bindVodSeries.
     */
    public void setSeason(int season) {
        this.menuIndex = season - 1;
    }

    /**
     * Season tabs labelled "Season" plus a 1-based number. The adapter itself is the click
     * listener of every item.
     */
    private class MenuAdapter extends RecyclerView.Adapter implements OnClickListener {

        private List<List<VodChannel>> seasons;
        private OnMenuClickListener clickListener;

        public MenuAdapter(List<List<VodChannel>> seasons) {
            this.seasons = seasons;
        }

        @Override
        public int getItemCount() {
            return this.seasons.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder = new ItemViewHolder(getContext(), parent, R.layout.item_rv);
            holder.getConvertView().setOnClickListener(this);
            return holder;
        }

        /**
         * Styling depends on menuIndex and menu focus. The selected tab with focus gets white text
         * on the selected background; the selected tab without focus gets accent text and no
         * background; all others get white text and no background. Example: menuIndex 1 with focus
         * elsewhere shows "Season2" in the accent color.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder vHolder = (ItemViewHolder) holder;
                vHolder.setText(R.id.tv_range, "Season" + (position + 1));

                //Highlight the selected season depending on menu focus.
                Logger.info("vodSeriesView rvFocusePosition : " + menuIndex + " position :" + position + " hasFocus: " + rvMenu.hasFocus());
                if (menuIndex == position && rvMenu.hasFocus()) {
                    ((TextView) vHolder.getView(R.id.tv_range)).setTextColor(getResources().getColor(R.color.white));
                    vHolder.getView(R.id.tv_range).setBackgroundResource(R.drawable.item_rv_bg_s);
                } else if (menuIndex == position && !rvMenu.hasFocus()) {
                    ((TextView) vHolder.getView(R.id.tv_range)).setTextColor(getResources().getColor(R.color.colorAccent));
                    ViewCompat.setBackground(vHolder.getView(R.id.tv_range), null);
                } else {
                    ((TextView) vHolder.getView(R.id.tv_range)).setTextColor(getResources().getColor(R.color.white));
                    ViewCompat.setBackground(vHolder.getView(R.id.tv_range), null);
                }
                // onClick reads this position tag. It is set again on every bind because holders
                // are recycled.
                vHolder.getConvertView().setTag(position);
            }
        }

        public void setOnMenuClickListener(OnMenuClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void onClick(View v) {
            if (this.clickListener != null) {
                this.clickListener.onMenuClick(v, (Integer) v.getTag());
            }
        }
    }

    /**
     * Reports a tapped season tab with its adapter position.
     */
    public interface OnMenuClickListener {
        void onMenuClick(View v, int position);
    }

    /**
     * Receives the episode picked by a tap or the center key.
     */
    public interface OnChannelClickListener {
        void onChannelClick(VodChannel channel);
    }
}
