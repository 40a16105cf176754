/*
 * Shows an episode picker: a horizontal menu of page ranges of 20 episodes each, above a
 * five-column grid of the current page's episode numbers. Both share selectedPage. Menu clicks and
 * DPAD left or right change it, and refreshPage resets the grid range and rebinds the menu so the
 * chosen range is marked. A deferred task then refocuses and scrolls the menu. A grid click or
 * DPAD center reports the zero-based episode index selectedPage * 20 + position. The bound view
 * fields must be set before setData wires the views.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.ScreenUtil;
import com.mitebex.playerpro.widget.adapter.ItemViewHolder;

public class VodSeriesView extends FrameLayout {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_menu)
    RecyclerView rvMenu;
    @BindView(R.id.gv_item)
    GridView gvItem;

    private SeriesGridAdapter adapter;
    /**
     * Zero-based page; page p covers episodes p * 20 + 1 to p * 20 + 20, and the last page may end
     * earlier.
     */
    private int selectedPage;
    private OnSeriesSelectListener listener;

    private void scrollMenuToSelected() {
        rvMenu.scrollToPosition(selectedPage);
    }

    private void refreshPage(int total, int page) {
        setPage(total, page);
        // Rebinds every menu row, so each one compares itself with the new selectedPage.
        rvMenu.getAdapter().notifyDataSetChanged();
    }

    private void setPage(int total, int page) {
        adapter.setRange(total, page);
    }

    /**
     * A total of 0 gives zero menu entries and an empty grid.
     */
    private void setData(final int total) {
        adapter = new SeriesGridAdapter(gvItem, total, 0);
        // Five columns give four rows for a full page of 20.
        gvItem.setNumColumns(5);
        gvItem.setAdapter(adapter);
        gvItem.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the press is handled and the release falls through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                        Logger.debug("onItemChoose " + (selectedPage * 20 + gvItem.getSelectedItemPosition()));
                        if (listener != null) {
                            // Example: on page 2, grid position 3 reports 43, which is the episode
                            // labelled 44.
                            listener.onSeriesSelect(selectedPage * 20 + gvItem.getSelectedItemPosition());
                        }
                        // Consumed even with no listener, so the grid does not act on the press
                        // itself.
                        return true;
                    }
                }
                return false;
            }
        });
        gvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSeriesSelect(selectedPage * 20 + position);
                }
            }
        });

        // Menu entries run left to right in a single scrolling row.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvMenu.setLayoutManager(manager);

        rvMenu.addItemDecoration(new HorizontalItemDecoration());

        // Makes the RecyclerView itself focusable, so its key listener below receives DPAD left
        // and right.
        rvMenu.setFocusable(true);
        final MenuAdapter menuAdapter = new MenuAdapter(total);
        rvMenu.setAdapter(menuAdapter);
        menuAdapter.setListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int position) {
                selectedPage = position;
                refreshPage(total, selectedPage);
                // Deferred so that refocusing and scrolling run after this click has been handled.
                post(new Runnable() {
                    @Override
                    public void run() {
                        rvMenu.requestFocus();
                        scrollMenuToSelected();
                    }
                });

            }
        });
        rvMenu.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // On the first page the press is still consumed, so focus does not
                            // leave the menu.
                            if (selectedPage > 0) {
                                selectedPage--;
                                refreshPage(total, selectedPage);
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        rvMenu.requestFocus();
                                        scrollMenuToSelected();
                                    }
                                });
                            }
                            return true;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // The last page index is the menu's item count minus one.
                            if (selectedPage < rvMenu.getAdapter().getItemCount() - 1) {
                                selectedPage++;
                                refreshPage(total, selectedPage);
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        rvMenu.requestFocus();
                                        scrollMenuToSelected();
                                    }
                                });
                            }
                            return true;
                    }
                }
                return false;
            }
        });
        // Intercepts nothing, so touches reach the menu rows and their click listener.
        rvMenu.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });
    }

    public void setAction(OnSeriesSelectListener listener) {
        this.listener = listener;
    }

    private class HorizontalItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Leaves a 24 dp gap to the right of every menu entry, including the last.
            outRect.set(0, 0, ScreenUtil.dpToPx(24.0F), 0);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
        }
    }

    private class MenuAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private int total;
        private OnMenuItemClickListener listener;

        public MenuAdapter(int total) {
            this.total = total;
        }

        /**
         * Example with total 45: entry 0 gives "1 - 20", entry 1 gives "21 - 40", and the last
         * entry, 2, ends at total with "41 - 45".
         */
        private String formatRange(int i) {
            int start = i * 20 + 1;
            int end = i + 1 == getItemCount() ? total : (i + 1) * 20;
            return start + " - " + end;
        }

        @Override
        public int getItemCount() {
            // one menu entry per page of 20 episodes
            int size = (total + 20 - 1) / 20;
            Logger.debug("rv menu count " + size);
            return size;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder = new ItemViewHolder(getContext(), parent, R.layout.item_rv);
            // One listener serves every row; the row is identified by the tag set at bind time.
            holder.getConvertView().setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder item = (ItemViewHolder) holder;
                item.setText(R.id.tv_range, formatRange(position));
                if (selectedPage == position) {
                    item.getView(R.id.tv_range).setSelected(true);
                } else {
                    item.getView(R.id.tv_range).setSelected(false);
                }
                // Set on every bind, so a recycled row always reports its current position.
                item.getConvertView().setTag(position);
            }
        }

        public void setListener(OnMenuItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tag is the Integer set in onBindViewHolder, and a row is bound before it can
                // be clicked.
                listener.onMenuItemClick(v, (Integer) v.getTag());
            }
        }
    }

    protected VodSeriesView(Context context) {
        super(context);
    }

    /**
     * Serves one page of the grid and computes labels from page and position, so it holds no items
     * and getItem returns null.
     */
    public static class SeriesGridAdapter extends BaseAdapter {

        private int total;
        private int page;
        /**
         * Used to inflate cells and to check which cell is selected and focused.
         */
        private GridView gridView;

        public SeriesGridAdapter(GridView gridView, int total, int page) {
            this.total = total;
            this.page = page;
            this.gridView = gridView;
        }

        private String formatLabel(int i) {
            if (i < 10) {
                // Pads single digits: 7 gives "07", while 12 stays "12".
                return "0" + i;
            } else {
                return String.valueOf(i);
            }
        }

        private void setRange(int total, int page) {
            this.total = total;
            this.page = page;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Example with total 45: there are three pages, and page 2 is the last, so count is 45
            // and 45 - 40 = 5 cells; page 0 gives 20 - 0 = 20.
            int size = (total + 20 - 1) / 20;
            int count;
            if (page >= size - 1) {
                count = total;
            } else {
                count = (page + 1) * 20;
            }

            return count - page * 20;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item_series root is cast to TextView, so that layout's root must be a TextView.
            TextView label = (TextView) (convertView == null ? LayoutInflater.from(gridView.getContext()).inflate(R.layout.item_series, gridView, false) : convertView);
            // Labels are one-based: page 1, position 0 shows 21.
            label.setText(formatLabel(page * 20 + position + 1));
            // Marks only the grid's selected cell, and only while the grid has focus.
            if (position == gridView.getSelectedItemPosition() && gridView.isFocused()) {
                label.setSelected(true);
            } else {
                label.setSelected(false);
            }
            return label;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(View view, int index);
    }

    public interface OnSeriesSelectListener {
        void onSeriesSelect(int index);
    }
}
