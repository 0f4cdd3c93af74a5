/*
 * Layout managers here only choose a scroll direction; the library's layout managers measure and
 * place the children themselves.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android support library's RecyclerView: a scrolling LinearLayout that holds
 * one created and bound view holder per item. Nothing is recycled.
 */
public class RecyclerView extends FrameLayout {

    private final List<ViewHolder> holders = new ArrayList<>();
    private FrameLayout scroller;
    private LinearLayout list;
    private Adapter adapter;
    /**
     * Null until set, unlike the library, which starts with a DefaultItemAnimator, so inserts here
     * are not animated by default.
     */
    private ItemAnimator itemAnimator;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Items show only once a layout manager is set, as in the library.
     */
    public void setLayoutManager(LayoutManager layout) {
        removeAllViews();
        boolean vertical = layout.orientation == LinearLayout.VERTICAL;
        scroller = vertical ? new ScrollView(getContext()) : new HorizontalScrollView(getContext());
        list = new LinearLayout(getContext());
        list.setOrientation(layout.orientation);
        scroller.addView(list);
        addView(scroller);
        rebuild();
    }

    public void setItemAnimator(ItemAnimator animator) {
        itemAnimator = animator;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Only one RecyclerView is tracked per adapter; the library notifies every RecyclerView
        // the adapter is attached to.
        adapter.recyclerView = this;
        rebuild();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return scroller != null && scroller.canScrollVertically(direction);
    }

    private void rebuild() {
        if (list == null || adapter == null) {
            return;
        }
        list.removeAllViews();
        holders.clear();
        insert(0, adapter.getItemCount(), false);
    }

    @SuppressWarnings("unchecked")
    private void insert(int start, int count, boolean animate) {
        for (int position = start; position < start + count; position++) {
            int viewType = adapter.getItemViewType(position);
            ViewHolder holder = adapter.onCreateViewHolder(list, viewType);
            holder.itemViewType = viewType;
            holders.add(position, holder);
            list.addView(holder.itemView, position);
            if (animate && itemAnimator != null) {
                itemAnimator.animateAdd(holder);
            }
        }
        renumber();
        for (int position = start; position < start + count; position++) {
            adapter.onBindViewHolder(holders.get(position), position);
        }
    }

    private void renumber() {
        for (int position = 0; position < holders.size(); position++) {
            holders.get(position).position = position;
        }
    }

    private void remove(int start, int count) {
        list.removeViews(start, count);
        holders.subList(start, start + count).clear();
        renumber();
    }

    @SuppressWarnings("unchecked")
    private void rebind(int position) {
        adapter.onBindViewHolder(holders.get(position), position);
    }

    /**
     * Supplies the items. Its notify calls reach the RecyclerView it is set on, if any.
     */
    public abstract static class Adapter<VH extends ViewHolder> {

        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Notify calls here create, bind or remove views at once, where the library defers that
         * work to its next layout pass.
         */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }

        public final void notifyItemChanged(int position) {
            if (recyclerView != null && recyclerView.list != null) {
                recyclerView.rebind(position);
            }
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            if (recyclerView != null && recyclerView.list != null) {
                recyclerView.insert(positionStart, itemCount, true);
            }
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            if (recyclerView != null && recyclerView.list != null) {
                recyclerView.remove(positionStart, itemCount);
            }
        }
    }

    /**
     * One item's view and its place in the list.
     */
    public abstract static class ViewHolder {

        public final View itemView;
        int itemViewType;
        int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return itemViewType;
        }

        public final int getLayoutPosition() {
            return position;
        }
    }

    /**
     * Lays the items out in a row or a column.
     */
    public abstract static class LayoutManager {

        int orientation = LinearLayout.VERTICAL;
    }

    /**
     * Animates items as they are inserted.
     */
    public abstract static class ItemAnimator {

        public abstract void animateAdd(ViewHolder holder);
    }
}
