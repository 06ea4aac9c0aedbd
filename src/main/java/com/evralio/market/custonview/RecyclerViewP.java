/*
 * Keeps an empty view and this list in opposite visibility. setAdapter moves one data observer
 * from the old adapter to the new one. That observer, setAdapter and setEmptyView all call
 * checkEmpty, which decides which of the two views is shown. HeaderFooterItemAdapter splits
 * positions into header, content and footer bands. Each header or footer index is encoded in a
 * negative view type, so onCreateViewHolder can find the wrapper that builds that row. Content
 * positions are shifted by the header count before they reach the subclass.
 */
package com.evralio.market.custonview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with an empty view, and an adapter base that puts header and footer views around
 * the content items.
 */
public class RecyclerViewP extends RecyclerView {
    /**
     * Null until setEmptyView is called; checkEmpty does nothing while this view or the adapter is
     * null.
     */
    private View emptyView;

    /**
     * Only whole-set changes, insertions and removals trigger a check, since these are the
     * notifications that can change the item count.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkEmpty();
        }
    };

    public RecyclerViewP(Context context) {
        super(context);
    }

    public RecyclerViewP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewP(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaching from the old adapter first means its later changes no longer toggle the views.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // The check runs at once, so visibility matches the new adapter before any change event
        // arrives.
        checkEmpty();
    }

    /**
     * Scroll callbacks, as RecyclerView.OnScrollListener delivers them.
     */
    public void setScrollListener(final ScrollListener listener) {
        // Each call adds one more listener, and earlier ones stay registered. The listener must be
        // non-null.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                listener.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                listener.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Shown instead of the list while the adapter has no content items.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkEmpty();
    }

    private void checkEmpty() {
        Adapter adapter = getAdapter();
        if (emptyView != null && adapter != null) {
            // A header/footer adapter counts as empty by content items alone. With only headers
            // present, the whole list, headers included, is hidden.
            boolean empty = adapter instanceof HeaderFooterItemAdapter
                    ? ((HeaderFooterItemAdapter) adapter).getContentItemCount() == 0 : adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }

    public interface ScrollListener {
        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onScrollStateChanged(RecyclerView recyclerView, int newState);
    }

    /**
     * Headers, then the content items, then footers. Content positions and view types are the
     * subclass's own; header and footer types are negative.
     */
    public abstract static class HeaderFooterItemAdapter extends Adapter<ViewHolder> {
        /**
         * Header i gets type -1000 - i and footer j gets -2000 - j. For example, with 2 headers, 3
         * items and 1 footer, positions 0 and 1 are -1000 and -1001, positions 2 to 4 take content
         * types, and position 5 is -2000.
         */
        private static final int TYPE_HEADER = -1000;
        private static final int TYPE_FOOTER = -2000;
        private final List<ViewHolderWrapper> headers = new ArrayList<>();
        private final List<ViewHolderWrapper> footers = new ArrayList<>();

        public abstract int getContentItemCount();

        public abstract ContentViewHolder onCreateContentView(ViewGroup parent, int viewType);

        protected abstract void onBindContentViewHolder(ContentViewHolder holder, int position);

        protected int getContentItemViewType(int position) {
            return 0;
        }

        public void addHeaderView(ViewHolderWrapper header) {
            headers.add(header);
            // Uses a full notification because every following position shifts by one.
            notifyDataSetChanged();
        }

        public void addFooterView(ViewHolderWrapper footer) {
            footers.add(footer);
            notifyDataSetChanged();
        }

        /**
         * Redraws the header rows and/or the content rows.
         */
        public void refresh(boolean headerItems, boolean contentItems) {
            if (headerItems) {
                notifyItemRangeChanged(0, headers.size());
            }
            if (contentItems) {
                // Content rows start right after the headers.
                notifyItemRangeChanged(headers.size(), getContentItemCount());
            }
        }

        @Override
        public int getItemCount() {
            return headers.size() + getContentItemCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                // Giving each header its own type stops RecyclerView from reusing one header's
                // holder for another.
                return TYPE_HEADER - position;
            }
            int content = position - headers.size();
            if (content < getContentItemCount()) {
                return getContentItemViewType(content);
            }
            return TYPE_FOOTER - (content - getContentItemCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Headers own types -1000 to -1999 and footers -2000 to -2999, so content types must
            // lie outside both ranges. TYPE_HEADER - viewType turns -1001 back into index 1.
            if (viewType <= TYPE_HEADER && viewType > TYPE_FOOTER) {
                return new ContentViewHolder(headers.get(TYPE_HEADER - viewType).onCreateView(parent));
            } else if (viewType <= TYPE_FOOTER && viewType > TYPE_FOOTER + TYPE_HEADER) {
                return new ContentViewHolder(footers.get(TYPE_FOOTER - viewType).onCreateView(parent));
            }
            return onCreateContentView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int content = position - headers.size();
            // Header and footer rows are never bound here; their view comes only from the
            // wrapper's onCreateView.
            if (content >= 0 && content < getContentItemCount()) {
                // This cast relies on onCreateContentView returning a ContentViewHolder.
                onBindContentViewHolder((ContentViewHolder) holder, content);
            }
        }

        public static class ContentViewHolder extends ViewHolder {
            public ContentViewHolder(View itemView) {
                super(itemView);
            }
        }

        public abstract static class ViewHolderWrapper {
            protected abstract View onCreateView(ViewGroup parent);
        }
    }
}
