/*
 * Shows all download tasks in one list, rebuilt from the DownloadManager's four task maps.
 * refreshLists snapshots the maps under lock and refills the items list in a fixed order. Section
 * 0 holds pending then queued tasks, section 1 holds finished tasks, and section 2 holds
 * installing tasks, cut to three plus a see-all entry until expanded; each section is led by a
 * DownloadTaskInfo header and left out when empty. The adapter holds that same list, so
 * refreshAdapter refills it and notifies; refreshes come from AppDataManager events, the see-all
 * tap and the end of a history clear, and the clearing flag blocks them while a clear runs on a
 * worker thread.
 */
package com.evralio.market.manger.download;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.BaseFragment;
import com.evralio.market.custonview.RecyclerViewP;
import com.evralio.market.dialog.CommonDialog;
import com.evralio.market.dialog.DialogFactory;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.data.DataObserver;
import com.evralio.market.download.DownloadBase;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.util.ListUtils;
import com.evralio.market.threading.ThreadExecutors;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class DownloadFragment extends BaseFragment implements DataObserver {


    private DownloadManager downloadManager;
    /**
     * Snapshots of the manager's maps: downloading holds pending tasks, paused holds queued ones,
     * waiting holds finished ones and completed holds installing ones.
     */
    private ArrayList<DownloadBase> downloadingList;
    private ArrayList<DownloadBase> pausedList;
    /**
     * Always created empty and never added to the shown list.
     */
    private ArrayList<DownloadBase> pendingList;
    private ArrayList<DownloadBase> completedList;

    private ArrayList<DownloadBase> waitingList;


    /**
     * The one list shared with the adapter; once created it is cleared and refilled, never
     * replaced, so the adapter sees every rebuild.
     */
    private List<DownloadBase> items;
    private DownloadAdapter adapter;
    private RecyclerViewP recyclerView;
    private View emptyView;
    public String tag = "DownloadFragment";
    /**
     * Set on the first see-all tap and never reset here, so later rebuilds keep the completed
     * section at full length.
     */
    private boolean seeAllExpanded = false;

    /**
     * True while clearHistory's worker runs; refreshAdapter does nothing meanwhile.
     */
    private boolean clearing=false;

    /**
     * Guards taking the four map snapshots together.
     */
    private final Object lock=new Object();

    public static DownloadFragment newInstance() {
        return new DownloadFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        downloadManager = DownloadManager.getInstance(AppPrefs.getAppContext());
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        initViews(view);
        // Registration here is paired with removal in onDestroy.
        AppDataManager.getInstance(AppPrefs.getAppContext()).registerObserver(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppDataManager.getInstance(AppPrefs.getAppContext()).unregisterObserver(this);
    }

    private void initViews(View view) {
        recyclerView = (RecyclerViewP) view.findViewById(R.id.rv);
        emptyView = view.findViewById(R.id.fl_empty);
        TextView contentText = (TextView) view.findViewById(R.id.tv_empty_content);
        contentText.setText(R.string.no_download_task);
        contentText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.default_icon_download, 0, 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppPrefs.getAppContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Lists are built before the adapter, so it starts with filled items.
        refreshLists();
        setupAdapter();
    }

    private void setupAdapter() {
        // If the fragment is not attached, adapter stays null and refreshAdapter does nothing.
        if (isAdded()) {
            adapter = new DownloadAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
            recyclerView.setEmptyView(emptyView);
            adapter.setActionListener(new DownloadAdapter.DownloadAdapterListener() {
                @Override
                public void onSeeAll() {
                    seeAllExpanded = true;
                    refreshAdapter();
                }

                @Override
                public void onClearHistory() {
                    showClearHistoryDialog();
                }

            });

        }

    }

    private void showClearHistoryDialog() {
        final CommonDialog dialog = DialogFactory.createConfirmDialog(getActivity(), R.string.alert, R.string.confir_delete_all_history, R.string.delete_local_apk, R.string.cancle, R.string.ok, true, null, null);
        final Button cancelButton = (Button) dialog.findViewById(R.id.btn0);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        final Button confirmButton = (Button) dialog.findViewById(R.id.btn1);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                clearHistory(dialog.isChecked());
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void clearHistory(final boolean deleteFiles) {
        // Set before the worker starts, so refreshes from events during the clear are skipped.
        clearing=true;
        final CommonDialog progressDialog = DialogFactory.createProgressDialog(getActivity(), "正在清空记录,请稍后...");
        progressDialog.show();
        ThreadExecutors.cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A copy of the installing-task map is iterated, and each task is marked with its
                // own call.
                for (DownloadInfo info : new LinkedHashMap<>(downloadManager.getInstallingTasks()).values()) {
                    downloadManager.markForDeletion(deleteFiles, new long[]{info.rowId});
                }
                // The flag is reset on the UI thread before refreshing, because refreshAdapter
                // ignores calls while clearing is true. The screen may have closed meanwhile; its
                // dialog then went with it.
                ThreadExecutors.mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        clearing=false;
                        if (isAdded()) {
                            progressDialog.dismiss();
                        }
                        refreshAdapter();
                    }
                });

            }
        });

    }

    private void refreshLists() {
        synchronized (lock) {
            downloadingList = new ArrayList<DownloadBase>(downloadManager.getPendingTasks().values());
            waitingList = new ArrayList<DownloadBase>(downloadManager.getFinishedTasks().values());
            completedList = new ArrayList<DownloadBase>(downloadManager.getInstallingTasks().values());
            pausedList = new ArrayList<DownloadBase>(downloadManager.getQueuedTasks().values());
            pendingList = new ArrayList<DownloadBase>();
        }


        // Paused, waiting and completed lists are shown in reverse map order, while downloading
        // keeps map order.
        Collections.reverse(pausedList);

        Collections.reverse(waitingList);
        Collections.reverse(completedList);

        if (items == null) {
            items = new ArrayList<DownloadBase>();
        } else {
            items.clear();
        }


        if (!ListUtils.isEmpty(downloadingList) || !ListUtils.isEmpty(pausedList)) {
            // The section 0 header goes at the front of downloadingList even when only paused
            // tasks exist, so it still leads the section.
            downloadingList.add(0, new DownloadTaskInfo(0));
            items.addAll(downloadingList);
            items.addAll(pausedList);
        }
        if (!ListUtils.isEmpty(waitingList)) {
            waitingList.add(0, new DownloadTaskInfo(1));
            items.addAll(waitingList);
        }
        if (!ListUtils.isEmpty(completedList)) {


            final int allCount = completedList.size();

            // Until expanded, only the first three completed tasks are shown, followed by a "see all" entry.
            if (!seeAllExpanded && allCount > 3) {
                // For example, with five completed tasks the first three after reversal are kept
                // and SeeAllItem is added, then the header is inserted, giving five items; with
                // three or fewer tasks all are kept and no see-all entry is added.
                completedList = new ArrayList<DownloadBase>(completedList.subList(0, 3));
                completedList.add(new SeeAllItem());
            }
            completedList.add(0, new DownloadTaskInfo(2));
            items.addAll(completedList);

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void restoreTag(String tag) {

    }

    @Override
    public String getSupportTag() {
        return tag;
    }

    @Override
    public void loadData() {

    }

    private void refreshAdapter() {
        // Skipped while no adapter exists or a clear is running.
        if (adapter != null &&!clearing) {
            refreshLists();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataChanged(DataEvent dataEvent, Object data) {
        // Integer payloads are ignored. A Pair refreshes only when its first value is the
        // download-status key, and a String refreshes for the new-download and load-completed
        // keys.
        if (data instanceof Integer) {
        } else if (data instanceof Pair) {
            Pair pair= (Pair) data;
            if(!pair.first.equals("pref.upgrade.num")){
                if( "pref.download.status.change".equals(pair.first)){
                    refreshAdapter();
                }
            }
        } else if (data instanceof String) {
            if("pref.add.new.download".equals(data) || "pref.download.load.completed".equals(data)){
                refreshAdapter();
            }
        }

    }
}
