package com.zenrarex.privacy.xkmanagerfree.legacy;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView that reports item clicks, item count changes and whether its first row is visible.
 */
public class HsRecyclerView extends RecyclerView {
    OnItemClickListener itemClickListener;
    OnItemCountChangedListener itemCountChangedListener;
    OnFirstItemVisibleListener firstItemVisibleListener;

    /**
     * The adapter our count observer is registered with, and the count it had at the last
     * notification. The count starts at -1, so the first notification is reported even for an
     * empty list, and is not reset when the adapter is replaced.
     */
    private RecyclerView.Adapter<?> observedAdapter;
    private int lastItemCount = -1;

    private final AdapterDataObserver countObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkItemCount();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            checkItemCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkItemCount();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkItemCount();
        }
    };

    public HsRecyclerView(Context context) {
        super(context);
    }

    public HsRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HsRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable RecyclerView.Adapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterAdapterDataObserver(countObserver);
        }
        super.setAdapter(adapter);
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(countObserver);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemCountChangedListener(OnItemCountChangedListener listener) {
        itemCountChangedListener = listener;
    }

    public void setOnFirstItemVisibleListener(OnFirstItemVisibleListener listener) {
        firstItemVisibleListener = listener;
    }

    private void checkItemCount() {
        int newCount = observedAdapter != null ? observedAdapter.getItemCount() : 0;
        int oldCount = lastItemCount;
        lastItemCount = newCount;
        if (oldCount != newCount && itemCountChangedListener != null) {
            itemCountChangedListener.onItemCountChanged(oldCount, newCount);
        }
    }

    /**
     * The first row counts as visible while the list cannot scroll up any further.
     */
    private void checkFirstItemVisible() {
        if (firstItemVisibleListener != null) {
            firstItemVisibleListener.setRefreshEnabled(!canScrollVertically(-1));
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        checkFirstItemVisible();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        checkFirstItemVisible();
    }

    void performItemClick(ViewHolder holder, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, holder, view, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(HsRecyclerView parent, RecyclerView.ViewHolder holder, View view, int position);
    }

    public interface OnItemCountChangedListener {
        void onItemCountChanged(int oldCount, int newCount);
    }

    public interface OnFirstItemVisibleListener {
        void setRefreshEnabled(boolean enabled);
    }

    /**
     * Holder whose item view, and any sub-view given this holder as click listener, reports
     * clicks to the OnItemClickListener of the list that holds the item view.
     */
    public abstract static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public <T extends View> T findViewById(int id) {
            return itemView.findViewById(id);
        }

        protected Context getContext() {
            return itemView.getContext();
        }

        public String getString(int resId) {
            return getContext().getString(resId);
        }

        @Override
        public void onClick(View v) {
            // The item view's parent is the list that shows it, also for a list nested in a row.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && itemView.getParent() instanceof HsRecyclerView) {
                ((HsRecyclerView) itemView.getParent()).performItemClick(this, v, position);
            }
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public abstract ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            onBindViewHolder(holder, position, false);
        }

        public abstract void onBindViewHolder(ItemViewHolder holder, int position, boolean selected);

        protected Object getItem(int position) {
            return null;
        }
    }
}
