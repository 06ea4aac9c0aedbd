/*
 * Shows one list of classification rows, games for type 1 and software for type 2, and fills each
 * row's tags from a tag config. The rows come from ClassifyItemProvider once the activity exists.
 * loadData then reads the config from preferences if it was saved less than a day ago; otherwise
 * it requests the config and saves the reply with a timestamp. bindCategories copies each
 * category's tag list into the matching row's children list, then attaches or refreshes the
 * adapter. A loadData that arrives before the fragment has an activity is recorded in pendingLoad
 * and run from onActivityCreated, after the items are built.
 */
package com.evralio.market.applist.assort;

import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evralio.framework.http.Call;
import com.evralio.framework.http.Callback;
import com.evralio.framework.http.ServiceProxy;
import com.evralio.framework.http.bean.Response;
import com.evralio.market.api.HttpClient;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.BaseFragment;
import com.evralio.market.util.DensityUtils;
import com.evralio.market.util.NetworkUtils;
import com.evralio.market.util.PrefsUtil;
import com.evralio.market.mode.ClassifyItemMode;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.List;

public class ClassifyChildFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Built by initItems in onActivityCreated. The adapter holds this same list, and
     * bindCategories changes the rows' children in place.
     */
    private List<ClassifyItemMode> items;
    private ClassifyAdapter adapter;
    /**
     * 1 selects the game rows and title; 2 selects the software rows. Any other value gives the
     * software title but no rows.
     */
    private int type;

    @Override
    public String getTitle() {
        // Any value other than 1 gives the software title, including 0 when no arguments were set.
        switch (type) {
            case 1:
                return "game_classify";
            default://  2
                return "soft_classify";
        }
    }

    /**
     * The type travels in the arguments bundle so it comes back when the fragment is re-created;
     * onCreate reads it again.
     */
    public static ClassifyChildFragment newInstance(int type) {
        ClassifyChildFragment categoryFragment = new ClassifyChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, type stays 0, and ClassifyItemProvider then adds no rows.
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classify_fragment_child, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Set when loadData runs before the fragment has an activity, so onActivityCreated can run the
     * skipped load.
     */
    boolean pendingLoad = false;

    @Override
    public void restoreTag(String tag) {

    }

    @Override
    public String getSupportTag() {
        return null;
    }

    @Override
    public void loadData() {
        // Without an activity, the load is only recorded here, not started.
        if (getActivity() == null) {
            pendingLoad = true;
        } else {
            loadFromCacheOrNetwork();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Items must exist before loadFromCacheOrNetwork, because bindCategories walks them.
        initItems();
        if (pendingLoad) {
            loadFromCacheOrNetwork();
        }

    }

    private void initItems() {
        items = new ArrayList<>();
        ClassifyItemProvider provider = new ClassifyItemProvider(getActivity(), type);
        provider.fillItems(items);
    }

    private void loadFromCacheOrNetwork() {
        // The save time and the JSON sit in the same preference file under two keys, both written
        // by onRequestSucceeded. For example, a config saved 23 hours ago is reused, and one saved
        // 25 hours ago is fetched again.
        String classifyTime = PrefsUtil.getStringPref(AppPrefs.getAppContext(), "assort_f", "classifytime1", null);
        String data = null;

        // The cached tag config is used for one day
        if (classifyTime != null) {
            long cacheTime = 0;
            // A timestamp that does not parse as a long is ignored, which leaves data null so the
            // network path runs.
            try {
                cacheTime = Long.parseLong(classifyTime);
                if (System.currentTimeMillis() - cacheTime < DateUtils.DAY_IN_MILLIS) {
                    data = PrefsUtil.getStringPref(AppPrefs.getAppContext(), "assort_f", "classify1", null);
                }
            } catch (Exception e) {
            }
        }

        // A missing or empty cached string goes to the network. A cached "null" parses to a null
        // list, which bindCategories treats as empty.
        if (!TextUtils.isEmpty(data)) {
            List<TypeIdCateEntry> entries = new Gson().fromJson(data, new TypeToken<List<TypeIdCateEntry>>() {
            }.getType());
            bindCategories(entries);
        } else {
            fetchFromNetwork();
        }
    }

    private void fetchFromNetwork() {
        // The loading views and the callback need an attached fragment, so a detached call does
        // nothing.
        if (getActivity() == null) {
            return;
        }
        // State 1 is set while the request runs. The callback later sets 2 on failure, or
        // bindCategories sets 3 on success.
        setLoadingState(1);
        Call<Response<List<TypeIdCateEntry>>> call = requestTagConfig();
        Callback<Response<List<TypeIdCateEntry>>> callback = createCallback();
        // If the client returns no call, the state stays at 1 and no callback is ever made.
        if (call != null) call.enqueue(callback);
    }

    /**
     * Maps each cateId to its tag list. For every row whose id matches a key, the row's children
     * are replaced with those tags; rows without an entry keep their children. For example, an
     * entry with cateId 2002 and tags [a, b] sets the children of the row with id "2002" to [a,
     * b].
     */
    private void bindCategories(List<TypeIdCateEntry> data) {
        // A null or empty config still shows the rows, without tags.
        if (data == null) {
            data = new ArrayList<>();
        }
        SparseArrayCompat<List<String>> tags = new SparseArrayCompat<>();
        for (TypeIdCateEntry item : data) {
            // A repeated cateId replaces the earlier entry, so the last one wins.
            tags.put(item.cateId, item.tag);
        }

        for (ClassifyItemMode item : items) {
            // Row ids are numeric strings such as "2002", so they parse to the int keys the config
            // uses.
            List<String> list = tags.get(Integer.parseInt(item.id));
            List<String> filedTags = item.children;
            // Tags are copied into the existing children list instead of swapping in a new list,
            // so anything that holds that list sees them. A row whose children is null gets no
            // tags.
            if (filedTags != null && list != null) {
                filedTags.clear();
                for (int i = 0; i < list.size(); i++) {
                    filedTags.add(list.get(i));
                }
            }
        }
        // The adapter wraps items itself, so later binds only need a change notification, unless
        // the view and its items were built again.
        if (adapter == null || recyclerView.getAdapter() == null) {
            adapter = new ClassifyAdapter(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        setLoadingState(3);
        recyclerView.setVisibility(View.VISIBLE);
    }


    /**
     * Both paths check isAdded, so a reply that arrives after the fragment left its activity
     * touches neither the views nor the cache.
     */
    private Callback<Response<List<TypeIdCateEntry>>> createCallback() {
        return new Callback<Response<List<TypeIdCateEntry>>>() {
            @Override
            public void onSuccess(Call<Response<List<TypeIdCateEntry>>> call, Response<List<TypeIdCateEntry>> response) {
                if (isAdded()) {
                    // A reply that arrives but carries a non-success code is handled like a
                    // failure and is not cached.
                    if (ServiceProxy.isSuccess(response.getCode())) {
                        onRequestSucceeded(call, response);
                    } else {
                        onRequestFailed(call, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<List<TypeIdCateEntry>>> call, Throwable t) {
                if (isAdded()) {
                    onRequestFailed(call, t);
                }
            }
        };
    }

    /**
     * Only the loading state changes; the cache and the list stay as they were, so the retry
     * button can start again.
     */
    private void onRequestFailed(Call<Response<List<TypeIdCateEntry>>> call, Throwable t) {
        setLoadingState(2);
    }

    private void onRequestSucceeded(Call<Response<List<TypeIdCateEntry>>> call, Response<List<TypeIdCateEntry>> response) {
        // The time and the JSON are saved before binding. Because of the saved time, the next
        // loadFromCacheOrNetwork within a day skips the network.
        String nowTime = System.currentTimeMillis() + "";
        PrefsUtil.putStringPref(AppPrefs.getAppContext(), "assort_f", "classifytime1", nowTime);
        // A null data payload is stored as "null" and binds as an empty config.
        String data = new Gson().toJson(response.getData());
        PrefsUtil.putStringPref(AppPrefs.getAppContext(), "assort_f", "classify1", data);
        bindCategories(response.getData());
    }

    private Call<Response<List<TypeIdCateEntry>>> requestTagConfig() {
        return HttpClient.get().getTagConfig();
    }

    private void bindViews(View view) {
        bindLoadingViews(view);
        // Starts at state 0 with the list hidden; bindCategories shows the list.
        setLoadingState(0);
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, a retry only shows a toast and keeps the current state.
                if (!NetworkUtils.isNetworkAvailable(AppPrefs.getAppContext())) {
                    Toast.makeText(AppPrefs.getAppContext(), R.string.show_status_too_many_retires, Toast.LENGTH_SHORT).show();
                } else {
                    setLoadingState(1);
                    // A retry goes through the cache check too, so a config saved within the day
                    // is used without a request.
                    loadFromCacheOrNetwork();
                }
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppPrefs.getAppContext()));
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Shares the fragment's items list, so changes made by bindCategories appear after
     * notifyDataSetChanged.
     */
    private static class ClassifyAdapter extends RecyclerView.Adapter {
        private List<ClassifyItemMode> items;

        public ClassifyAdapter(List<ClassifyItemMode> items) {
            this.items = items;
        }

        @Override
        public ClassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ClassifyViewHolder holder = inflateHolder(parent, viewType);
            return holder;
        }

        public ClassifyViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AppPrefs.getAppContext()).inflate(R.layout.classifylistitem, parent, false);
            return new ClassifyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ClassifyViewHolder viewHolder = (ClassifyViewHolder) holder;
            bindItem(viewHolder, position);
        }

        public void bindItem(ClassifyViewHolder holder, int position) {

            ClassifyItemMode item = items.get(position);
            // The row model writes into the holder's views itself.
            item.fillView(holder, AppPrefs.getAppContext());

            // Only the first item gets a top margin
            if (holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                // Other positions reset the margin to 0 because a recycled holder may still carry
                // the margin set for position 0. The 10 dp are converted to pixels for the screen
                // density.
                if (position == 0) {
                    ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = DensityUtils.dip2px(AppPrefs.getAppContext(), 10.0F);
                } else {
                    ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin = 0;
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
