/*
 * Turns a list of parents into one flat list of rows for a RecyclerView. ExpandableAdapter builds
 * the rows from the caller's list, with a parent row followed by its child rows only while that
 * parent is expanded, and keeps the expanded state of each parent in a map. A click on a
 * ParentViewHolder calls back into the adapter's setExpanded, which splices child rows in or out
 * and sends range notifications. After changing its parent list, the caller must call
 * notifyParentDataSetChanged, because the rows are built only in the constructor and in that
 * method.
 */
package com.zenrarex.privacy.xkmanagerfree.legacy;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HsRecyclerView whose rows are parents, each followed by its children while it is expanded.
 */
public class HsExpandableRecyclerView extends HsRecyclerView {

    public HsExpandableRecyclerView(Context context) {
        super(context);
    }

    public HsExpandableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HsExpandableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * getChildList may return null, which childCount treats as no children, so such a parent never
     * gets child rows.
     */
    public interface Parent<C> {
        List<C> getChildList();

        boolean isInitiallyExpanded();
    }

    /**
     * A click on the row toggles its parent. onExpansionToggled gets the state before the toggle.
     */
    public abstract static class ParentViewHolder<P extends Parent<C>, C> extends HsRecyclerView.ItemViewHolder {
        /**
         * Filled in by the adapter's onBindViewHolder. Before the first bind, adapter is null, so
         * a click does not toggle anything but is still reported to the list.
         */
        ExpandableAdapter<P, C, ?, ?> adapter;
        P parentItem;
        boolean expanded;

        public ParentViewHolder(View itemView) {
            super(itemView);
        }

        public P getParentItem() {
            return parentItem;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void onExpansionToggled(boolean expanded) {
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition is NO_POSITION while the holder's row is pending removal or a
            // data change, and a toggle then would index rows at a stale position.
            if (adapter != null && position != NO_POSITION) {
                onExpansionToggled(expanded);
                expanded = !expanded;
                adapter.setExpanded(position, expanded);
            }
            // The click is reported to the list's listener after the rows have already been
            // inserted or removed.
            super.onClick(v);
        }
    }

    public abstract static class ChildViewHolder<C> extends HsRecyclerView.ItemViewHolder {
        C childItem;

        public ChildViewHolder(View itemView) {
            super(itemView);
        }

        public C getChildItem() {
            return childItem;
        }
    }

    public abstract static class ExpandableAdapter<P extends Parent<C>, C, PVH extends ParentViewHolder<P, C>, CVH extends ChildViewHolder<C>>
            extends HsRecyclerView.Adapter {
        private static final int TYPE_PARENT = 0;
        private static final int TYPE_CHILD = 1;

        /**
         * The caller's own list, read again on every notifyParentDataSetChanged.
         */
        private final List<P> parents;
        /**
         * Keyed by the parent object itself, so it relies on P's equals and hashCode, and parents
         * that are equal share one expanded state.
         */
        private final Map<P, Boolean> expansion = new HashMap<>();
        /**
         * Invariant: each entry with childPosition -1 is followed by exactly childCount child
         * entries while its parent is expanded, and by none otherwise.
         */
        private final List<Row<P>> rows = new ArrayList<>();

        public ExpandableAdapter(List<P> parentItemList) {
            parents = parentItemList;
            // On first build no earlier state exists, so each parent starts as its
            // isInitiallyExpanded says.
            buildRows(false);
        }

        public abstract PVH createParentViewHolder(ViewGroup parent, int viewType);

        public abstract CVH createChildViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindParentViewHolder(PVH holder, int flatPosition, boolean isExpanded, P parent);

        public abstract void onBindChildViewHolder(CVH holder, int parentPosition, int childPosition, boolean isExpanded, C child);

        /**
         * Rebuilds the rows from the parent list. With preserveExpansionState, parents already
         * shown keep their state and new ones start as isInitiallyExpanded says.
         */
        public void notifyParentDataSetChanged(boolean preserveExpansionState) {
            buildRows(preserveExpansionState);
            notifyDataSetChanged();
        }

        private void buildRows(boolean preserveExpansionState) {
            // The map is copied before it is cleared, and parents no longer in the list drop out.
            // Example: the user expanded A, and the list is refilled with A and C using
            // preserveExpansionState true. A stays expanded, and C takes its isInitiallyExpanded
            // value.
            Map<P, Boolean> old = new HashMap<>(expansion);
            expansion.clear();
            rows.clear();
            for (int i = 0; i < parents.size(); i++) {
                P parent = parents.get(i);
                boolean expanded = preserveExpansionState && old.containsKey(parent)
                        ? old.get(parent) : parent.isInitiallyExpanded();
                expansion.put(parent, expanded);
                // The parent row has child index -1, and i is the parent's index in the caller's
                // list.
                rows.add(new Row<P>(parent, i, -1));
                if (expanded) {
                    for (int j = 0; j < childCount(parent); j++) {
                        rows.add(new Row<P>(parent, i, j));
                    }
                }
            }
        }

        private int childCount(P parent) {
            List<C> children = parent.getChildList();
            return children == null ? 0 : children.size();
        }

        /**
         * Inserts or removes the child rows that follow the parent row at flatPosition.
         */
        void setExpanded(int flatPosition, boolean expanded) {
            // flatPosition must be a parent row. The only caller shown passes the
            // ParentViewHolder's own adapter position.
            Row<P> row = rows.get(flatPosition);
            P parent = row.parent;
            // A request that matches the current state returns before it touches the rows, so the
            // same children are never inserted twice.
            if (expansion.get(parent) == expanded) {
                return;
            }
            expansion.put(parent, expanded);
            if (expanded) {
                int count = childCount(parent);
                for (int j = 0; j < count; j++) {
                    // Example: a parent at flat position 2 with 3 children gets rows at 3, 4 and
                    // 5, and the list is notified with insert(3, 3).
                    rows.add(flatPosition + 1 + j, new Row<P>(parent, row.parentPosition, j));
                }
                notifyItemRangeInserted(flatPosition + 1, count);
            } else {
                int count = 0;
                // Rows are removed while the next one is a child row, stopping at the next parent
                // row or at the end. The count comes from the rows actually present, not from the
                // current child list.
                while (flatPosition + 1 < rows.size() && rows.get(flatPosition + 1).childPosition >= 0) {
                    rows.remove(flatPosition + 1);
                    count++;
                }
                notifyItemRangeRemoved(flatPosition + 1, count);
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // These two values reach onCreateViewHolder as viewType, which decides whether a
            // parent or a child holder is created.
            return rows.get(position).childPosition < 0 ? TYPE_PARENT : TYPE_CHILD;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_PARENT) {
                return createParentViewHolder(parent, viewType);
            }
            return createChildViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ItemViewHolder holder, int position, boolean selected) {
            Row<P> row = rows.get(position);
            P parent = row.parent;
            // A child row reads its parent's entry, so parent and child rows always bind with the
            // same expanded value.
            boolean expanded = expansion.get(parent);
            if (row.childPosition < 0) {
                PVH parentHolder = (PVH) holder;
                // The holder's back reference to the adapter is set here, at bind time, so that a
                // click can call setExpanded.
                parentHolder.adapter = this;
                parentHolder.parentItem = parent;
                parentHolder.expanded = expanded;
                onBindParentViewHolder(parentHolder, position, expanded, parent);
            } else {
                CVH childHolder = (CVH) holder;
                // The child is read from the parent's current getChildList by index when the row
                // is bound. A child list changed without notifyParentDataSetChanged can therefore
                // show a different child, or go past the end of the list.
                C child = parent.getChildList().get(row.childPosition);
                childHolder.childItem = child;
                onBindChildViewHolder(childHolder, row.parentPosition, row.childPosition, expanded, child);
            }
        }

        /**
         * One flat row: a parent when childPosition is -1, otherwise one of its children. The
         * parent is kept here, so the rows stay valid while the caller refills its list.
         */
        private static class Row<P> {
            final P parent;
            final int parentPosition;
            final int childPosition;

            Row(P parent, int parentPosition, int childPosition) {
                this.parent = parent;
                this.parentPosition = parentPosition;
                this.childPosition = childPosition;
            }
        }
    }
}
