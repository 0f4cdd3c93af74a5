package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper's BaseMultiItemQuickAdapter: each item's type picks
 * its layout, and an expandable item shows its sub items below it while expanded.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    /**
     * Inserts the sub items of the expandable item at this adapter position (header views
     * counted) after it. Returns how many were inserted.
     */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        AbstractExpandableItem<T> item = (AbstractExpandableItem<T>) getItem(position - getHeaderLayoutCount());
        if (item.isExpanded()) {
            return 0;
        }
        List<T> subItems = item.getSubItems();
        mData.addAll(position - getHeaderLayoutCount() + 1, subItems);
        item.setExpanded(true);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, subItems.size());
        return subItems.size();
    }

    /**
     * Takes the sub items of the expanded item at this adapter position (header views counted)
     * out of the list. Returns how many were removed.
     */
    @SuppressWarnings("unchecked")
    public int collapse(int position) {
        AbstractExpandableItem<T> item = (AbstractExpandableItem<T>) getItem(position - getHeaderLayoutCount());
        if (!item.isExpanded()) {
            return 0;
        }
        // Only the direct sub items are counted and removed here; the library also takes out the
        // sub items of expanded children.
        int count = item.getSubItems().size();
        int start = position - getHeaderLayoutCount() + 1;
        mData.subList(start, start + count).clear();
        item.setExpanded(false);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }
}
