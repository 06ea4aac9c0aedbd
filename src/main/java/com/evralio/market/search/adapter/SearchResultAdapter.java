/*
 * Adapts one mixed list of search-screen objects (apps, history keywords, a hot-word block,
 * suggestion strings and header items) to a RecyclerViewP content area. Each object's runtime
 * class picks a view type. onCreateContentView inflates the matching row, and
 * onBindContentViewHolder fills it through a per-type bind method before adjusting the row's edge
 * margins. User actions go out through OnSearchActionListener and OnHistoryLongClickListener. The
 * adapter registers with AppDataManager when it is built, and install, remove, upgrade and
 * download events trigger a full redraw. When the last row is bound, a LoadMoreController can be
 * asked to fetch the next page, which callers then add with appendItems.
 */
package com.evralio.market.search.adapter;

import com.facebook.common.util.UriUtil;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evralio.market.applist.LoadMoreController;
import com.evralio.market.applist.adapter.AppViewHolder;
import com.evralio.market.base.AppItemBinder;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.custonview.GridLayout;
import com.evralio.market.custonview.RecyclerViewP;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.data.DataObserver;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.util.DensityUtils;
import com.evralio.market.util.FileSizeUtils;
import com.evralio.market.util.NumberUtil;
import com.evralio.market.mode.App;
import com.evralio.market.search.model.HotSearchResult;
import com.evralio.market.search.model.SearchHeaderItem;
import com.evralio.market.search.model.SearchKeyword;
import com.evralio.market.statistic.PushEvent;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SearchResultAdapter extends RecyclerViewP.HeaderFooterItemAdapter implements DataObserver {

    /**
     * Raw list holding objects of several classes; getContentItemViewType decides the row kind for
     * each one. setItems keeps the caller's reference, so appendItems and removeHistory change
     * that same list.
     */
    private List items;
    private final LayoutInflater inflater;
    private Paint textPaint;
    private int horizontalMargin;
    /**
     * Usable row width in pixels plus 0.5, set as a side effect of calculateColumnCount and later
     * read by calculateCellWidth.
     */
    private double contentWidth;
    /**
     * At most 4; the hot-word grid uses one column fewer than this.
     */
    private int columnCount;
    private Activity activity;
    private DownloadManager downloadManager;
    private AppDataManager dataCenter;
    private OnSearchActionListener listener;
    private LoadMoreController loadMoreController;
    private String keyword;
    private OnHistoryLongClickListener longClickListener;

    public void setListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    public void setLongClickListener(OnHistoryLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setLoadMoreController(LoadMoreController loadMoreController) {
        this.loadMoreController = loadMoreController;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list with a new one-element list; a null argument leaves the current list
     * and display untouched.
     */
    public void showSingleItem(Object obj) {
        if (obj != null) {
            items = new ArrayList();
            items.add(obj);
            notifyDataSetChanged();
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void appendItems(List items) {
        // When the current list is empty it is swapped for a fresh ArrayList before adding, so the
        // caller's earlier list is left unchanged; otherwise the new items are added in place.
        if (this.items.isEmpty()) {
            this.items = new ArrayList();
            this.items.addAll(items);
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * An empty key removes every SearchKeyword and reports cleared history. A non-empty key
     * removes its matching entries. It then reports cleared history if no other keyword remains,
     * or else calls onHistoryRemoved with the removed key. Items of other types are kept.
     */
    public void removeHistory(String key) {
        if (this.items == null || this.items.size() == 0) return;
        if (!TextUtils.isEmpty(key)) {
            // set when a history keyword other than the removed one remains
            boolean hasKeyword = false;
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj instanceof SearchKeyword) {
                    // Exact, case-sensitive match. Every duplicate entry of the key is removed,
                    // and a matching entry never sets hasKeyword.
                    if (((SearchKeyword) obj).key.equals(key)) {
                        iterator.remove();
                        continue;
                    }
                    hasKeyword = true;
                }
            }
            // The list is redrawn before either listener callback runs, so the callbacks see the
            // updated list.
            notifyDataSetChanged();
            if (!hasKeyword) {
                if (listener != null) {
                    listener.onClearHistory();
                }
            } else {
                if (listener != null) {
                    listener.onHistoryRemoved(key);
                }
            }
        } else {
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj instanceof SearchKeyword) {
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
            if (listener != null) {

                listener.onClearHistory();
            }
        }
    }

    @Override
    public void onDataChanged(DataEvent event, Object data) {
        if (data instanceof Pair) {
            Pair prefObj = (Pair) data;
            if (prefObj.first.equals("pref.app.install") ||
                    prefObj.first.equals("pref.app.remove")) {
                notifyDataSetChanged();
            } else if (prefObj.first.equals("pref.upgrade.num")) {
                notifyDataSetChanged();
            }
        } else if (data instanceof String) {
            if ("pref.add.new.download".equals(data)) {
                notifyDataSetChanged();
            } else if ("pref.download.load.completed".equals(data)) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Order matters: textPaint and horizontalMargin must be set before calculateColumnCount, which
     * also fills contentWidth. The adapter registers itself as an AppDataManager observer here.
     */
    public SearchResultAdapter(Activity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        items = new ArrayList();
        textPaint = new Paint();
        textPaint.setTextSize(this.activity.getResources().getDimension(R.dimen.default_suggestion_textSize));
        horizontalMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.search_margin_left_right);
        columnCount = calculateColumnCount();
        downloadManager = DownloadManager.getInstance(AppPrefs.getAppContext());
        dataCenter = AppDataManager.getInstance(AppPrefs.getAppContext());
        dataCenter.registerObserver(this);
    }

    @Override
    public int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected int getContentItemViewType(int position) {
        // Mapping: App to 0, HotSearchResult to 1, SearchKeyword to 2, String suggestion to 3,
        // SearchHeaderItem to 4. Any other class gets Integer.MAX_VALUE, which is built from the
        // default layout and hidden when bound.
        Object object = items.get(position);
        if (object instanceof App) {
            return 0;
        } else if (object instanceof SearchKeyword) {
            return 2;
        } else if (object instanceof HotSearchResult) {
            return 1;
        } else if (object instanceof String) {
            return 3;
        } else if (object instanceof SearchHeaderItem) {
            return 4;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder onCreateContentView(
            ViewGroup parent, int virtualType) {
        RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder holder = null;
        View view = null;
        switch (virtualType) {
            case 0:
                view = inflater.inflate(R.layout.applist_item, parent, false);
                holder = new AppViewHolder(view);
                ((AppViewHolder) holder).hideRank();
                break;
            case 1:
                view = inflater.inflate(R.layout.item_search_hot, parent, false);
                holder = new SearchResultHotWordsItemViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_search_history, parent, false);
                holder = new SearchResultHistoryItemViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.search_associate_item, parent, false);
                holder = new SearchResultSuggestionItemViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.search_dialog_listview_header, parent, false);
                // Header rows use the plain base holder and are not bound afterwards, so they show
                // their layout exactly as inflated.
                holder = new RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.list_search_result_item_default, parent, false);
                holder = new RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    protected void onBindContentViewHolder(final RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder holder, final int position) {
        // Binding the last content row asks for the next page only while the controller is idle
        // and more pages remain, so repeated binds of that row do not start overlapping loads.
        if (this.loadMoreController != null && position == getContentItemCount() - 1 && loadMoreController.isIdle() && !loadMoreController.isLastPage()) {
            loadMoreController.loadMore();
        }
        switch (holder.getItemViewType()) {
            case 0:
                bindAppItem((AppViewHolder) holder, position);
                break;
            case 1:
                bindHotWordsItem((SearchResultHotWordsItemViewHolder) holder, position);
                break;
            case 2:
                bindHistoryItem((SearchResultHistoryItemViewHolder) holder, position);
                break;
            case 3:
                bindSuggestionItem((SearchResultSuggestionItemViewHolder) holder, position);
                break;
            case 4:
                break;
            default:
                holder.itemView.setVisibility(View.GONE);
                break;
        }
        int type=holder.getItemViewType();
        // Only app, suggestion and history rows get margin adjustments. Every branch below sets
        // both top and bottom margins because recycled holders keep their old values.
        if(type==0||type==3||type==2) {
            ViewGroup.LayoutParams params=holder.itemView.getLayoutParams();
            if(params instanceof ViewGroup.MarginLayoutParams){
                Context context= AppPrefs.getAppContext();
                // 10 dp in pixels. For example, at density 3.0 this is 30 px.
                int margin= DensityUtils.dip2px(context,10.0F);
                // The first row gets only a top gap. When the list has exactly one row, this
                // branch wins, so that row never gets the bottom gap.
                if(position==0&&getContentItemCount()>0){
                    ((ViewGroup.MarginLayoutParams) params).topMargin=margin;
                    ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;

                }else if(position==getContentItemCount()-1){
                    // The bottom gap appears under the last row only when no further page will
                    // load and the controller is idle. Otherwise the row stays flush with the
                    // loading footer.
                    if(loadMoreController!=null&&loadMoreController.isLastPage()&&loadMoreController.isIdle()){
                        ((ViewGroup.MarginLayoutParams) params).topMargin = 0;
                        ((ViewGroup.MarginLayoutParams) params).bottomMargin = margin;

                    }else{
                        ((ViewGroup.MarginLayoutParams) params).topMargin = 0;
                        ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;

                    }
                }else{
                    ((ViewGroup.MarginLayoutParams) params).topMargin = 0;
                    ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;

                }
                // History rows never keep a bottom margin, even as the final row.
                if(type==2){
                    ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
                }

                holder.itemView.setLayoutParams(params);
            }
        }
    }

    private void bindHistoryItem(SearchResultHistoryItemViewHolder historyItemViewHolder, int position) {
        final Object sKey = items.get(position);
        if (sKey instanceof SearchKeyword) {
            final String key = ((SearchKeyword) sKey).key;
            // An empty key returns before any text or listener is set, so the row keeps whatever
            // an earlier bind gave it.
            if (TextUtils.isEmpty(key)) return;
            historyItemViewHolder.historyItem.setText(key);
            historyItemViewHolder.historyGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHistoryGoClick(key);
                    }
                }
            });
            historyItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHistoryItemClick(key);
                    }
                }
            });
            historyItemViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The long click is reported as consumed only when a listener exists;
                    // otherwise returning false lets the view handle it normally.
                    if (longClickListener != null) {
                        longClickListener.onHistoryLongClick(key);
                        return true;
                    }

                    return false;
                }
            });
            // The divider is hidden only when this is the last object of the whole list, not the
            // last history entry among other row types.
            if (position == items.size() - 1) {
                historyItemViewHolder.divider.setVisibility(View.GONE);
            } else {
                historyItemViewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindAppItem(AppViewHolder holder, int position) {
        Object object = items.get(position);

        if (object instanceof App) {
            final App app = (App) object;

            holder.icon.setImageURI(UriUtil.parseUriOrNull(app.icon));

            holder.title.setText(app.title);
            holder.title.requestLayout();

            holder.size.setText(app.fileLength);

            holder.downloadCount.setText(FileSizeUtils.formatDownloadCount(app.totalDown));

            holder.introduce.setText(app.seoKey);
            // A mark that parses above 10, or a non-numeric mark (which parses to the default 10.0
            // and so stays), is handled here. Values above 10 are clamped to "10.0" on the App
            // object itself, so the change persists beyond this bind.
            if (NumberUtil.parseDoubleOrDefault(app.mark, 10.0) > 10.0) {
                app.mark = "10.0";
            }
            final String packageName = app.packageName;
            holder.position = position;
            // A new statistics event tagged for search-result downloads is built for every bind
            // and handed to the shared download-button binder together with the managers.
            PushEvent event = PushEvent.buildEvent("search_result_download");
            AppItemBinder.bindDownloadItem(activity, downloadManager, dataCenter, holder, app, position, event);

            // The holder is stored as the row's tag so other code holding only the view can reach
            // it.
            holder.itemView.setTag(holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAppClick(app);
                    }
                }
            });
        }
    }

    private void bindSuggestionItem(SearchResultSuggestionItemViewHolder suggestionItemViewHolder, int position) {
        Object object = items.get(position);
        if (object instanceof String) {
            final String suggestion = (String) object;
            suggestionItemViewHolder.tvSuggestion.setText(suggestion);
            suggestionItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSuggestionClick(suggestion);
                    }
                }
            });

            // Same rule as history rows: the divider is dropped only under the very last object of
            // the list.
            if (position == items.size() - 1) {
                suggestionItemViewHolder.vDivider.setVisibility(View.GONE);
            } else {
                suggestionItemViewHolder.vDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindHotWordsItem(SearchResultHotWordsItemViewHolder holder, int position) {
        Object object = items.get(position);
        if (object instanceof HotSearchResult) {
            List<String> hotWords = ((HotSearchResult) object).hotWords;
            if (hotWords == null) return;
            fillHotWords(holder, hotWords, false);
        }
    }

    private void fillHotWords(final SearchResultHotWordsItemViewHolder holder,
                              final List<String> hotWords, boolean isRefresh) {

        // One column fewer than calculated. With columnCount 4 the grid shows 3 columns and at
        // most 3 * 4 = 12 words, that is, four rows.
        int columnCount = this.columnCount - 1;
        holder.searchRecommend.setColumnCount(columnCount);
        int childCnt = holder.searchRecommend.getChildCount();
        // Removes index 0 once per original child, which empties the grid before refilling it.
        for (int i = 0; i < childCnt; i++) {
            holder.searchRecommend.removeViewAt(0);
        }
        int hotWordsCount = hotWords.size() > (columnCount * 4) ? (columnCount * 4) : hotWords.size();
        for (int i = 0; i < hotWordsCount; i++) {
            View child = LayoutInflater.from(activity).inflate(R.layout.search_recommendation_hot_item, holder.searchRecommend, false);
            GridLayout.LayoutParams lp = createCellLayoutParams(columnCount);
            // Cells in the last column lose their right margin and cells in the first column lose
            // their left margin. With 3 columns, i = 0, 3, 6 lose the left margin and i = 2, 5, 8
            // lose the right margin.
            if (i % columnCount == columnCount - 1) {
                lp.rightMargin = 0;
            }
            if (i % columnCount == 0) {
                lp.leftMargin = 0;
            }
            child.setLayoutParams(lp);
            TextView view = (TextView) child.findViewById(R.id.app_name);
            final String word = hotWords.get(i);
            view.setText(word);
            child.setTag(R.id.search_hot_title, word);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onKeywordClick(word);
                    }
                }
            });
            holder.searchRecommend.addView(child, holder.searchRecommend.getChildCount());
        }
        holder.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshing goes ahead only while the tag holds -1, which is set just below after
                // the listener is installed.
                if (-1 == (Integer) v.getTag(R.id.search_hot_softId)) {
                    // Shuffles the very list stored in the HotSearchResult, so the new order
                    // survives later rebinds. It then redraws with the refresh animations.
                    Collections.shuffle(hotWords);
                    fillHotWords(holder, hotWords, true);
                }
            }
        });
        // Must follow the listener setup; the click handler unboxes this tag and expects -1.
        holder.refreshView.setTag(R.id.search_hot_softId, -1);

        if (isRefresh) {
            Animation fadeAnimation = AnimationUtils.loadAnimation(AppPrefs.getAppContext(), R.anim.search_suggestion_refresh_alpha);
            holder.searchRecommend.startAnimation(fadeAnimation);
            Animation rotateAnimation = AnimationUtils.loadAnimation(AppPrefs.getAppContext(), R.anim.search_suggestion_refresh_rotate);
            holder.refreshIcon.startAnimation(rotateAnimation);
        }
    }


    private GridLayout.LayoutParams createCellLayoutParams(int columnCount) {
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();

        // The same space is used both horizontally and vertically; the outer edge sides are zeroed
        // later by fillHotWords.
        int hcm = this.activity.getResources().getDimensionPixelSize(R.dimen.search_cell_space);
        int vcm = this.activity.getResources().getDimensionPixelSize(R.dimen.search_cell_space);
        lp.rightMargin = hcm;
        lp.topMargin = vcm;
        lp.leftMargin = hcm;
        lp.bottomMargin = vcm;
        lp.width = (int) calculateCellWidth(columnCount, hcm);
        return lp;
    }

    private double calculateCellWidth(int cols, int horizontalCellMargin) {
        // Width left after gaps, divided equally. Each inner boundary takes 2 * margin (a right
        // plus a left). For example, contentWidth 1016.5, 3 columns and a margin of 10 give
        // (1016.5 - 40) / 3 = 325.5, which the caller truncates to 325.
        double width = (contentWidth - (cols - 1) * 2 * horizontalCellMargin) / cols;
        return width;
    }

    private int calculateColumnCount() {
        final String WIDTH = "四个汉字";
        // Screen width minus both side margins. For example, 1080 - 2 * 32 = 1016, so contentWidth
        // becomes 1016.5.
        int widthPixels = this.activity.getResources().getDisplayMetrics().widthPixels - horizontalMargin * 2;
        contentWidth = widthPixels + 0.5d;
        // Counts how many cells, each as wide as the sample text WIDTH plus the column spacing,
        // fit in a row. For example, 1016.5 / (200 + 20) = 4.62, which truncates to 4. The result
        // is capped at 4.
        double averageWidth = contentWidth / (textPaint.measureText(WIDTH)
                + this.activity.getResources().getDimensionPixelSize(R.dimen.half_space_between_two_column));
        int count = (int) averageWidth;
        return count <= 4 ? count : 4;
    }

    /**
     * Receives the keyword of a history row that was long-pressed; implementing it makes the
     * adapter report the long press as consumed.
     */
    public interface OnHistoryLongClickListener {
        public void onHistoryLongClick(String keyword);
    }

    /**
     * Callbacks for taps on every row kind, plus the two outcomes of removeHistory. onClearHistory
     * fires when no other history keyword is left.
     */
    public interface OnSearchActionListener {
        public void onKeywordClick(String keyword);

        public void onHistoryItemClick(String keyword);

        public void onHistoryGoClick(String keyword);

        public void onAppClick(App app);

        public void onSuggestionClick(String suggestion);

        public void onHistoryRemoved(String key);

        public void onClearHistory();
    }
}
