/*
 * Runs the management screen: a list of entry rows under a header that holds a RAM usage ball, a
 * prompt text and a percentage label. Tapping the ball or the prompt asks RamCleanPresenter to
 * clean. The clean outcome comes back as messages through RefreshHandler and ends in
 * animateCleanResult. That method drives the ball down and back up on a timer, then re-enables the
 * presenter. AppDataManager events refresh the list rows. onDestroy releases the presenter and
 * unregisters the observer registered in onCreateView.
 */
package com.evralio.market.manger.management;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.BaseFragment;
import com.evralio.market.custonview.DividerItemDecoration;
import com.evralio.market.custonview.RecyclerViewP;
import com.evralio.market.custonview.manager.CleanAccelerationBallView;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.data.DataObserver;
import com.evralio.market.manger.about.AboutActivity;
import com.evralio.market.manger.download.DownloadActivity;
import com.evralio.market.manger.settings.SettingsActivity;
import com.evralio.market.manger.uninstall.AppUninstallActivity;
import com.evralio.market.manger.updae.UpdateAppActivity;
import com.evralio.market.ui.WeakBaseHandler;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ManagementFragment extends BaseFragment implements View.OnClickListener, DataObserver,ManagementView {
    /**
     * Kept and returned through restoreTag and getSupportTag.
     */
    public String tag = "ManagementFragment";
    private RecyclerViewP recyclerView;
    private CleanAccelerationBallView ballView;
    private TextView ramPromptView;
    private TextView progressView;
    private ManagementAdapter adapter;
    /**
     * Created with the fragment itself; the same handler is given to the presenter, and the
     * animation timer also posts its steps through it.
     */
    private Handler handler = new RefreshHandler(ManagementFragment.this);
    private RamCleanPresenter presenter;
    /**
     * Never changed here, so both the clean animation and showProgress calls from it use a scale
     * of 1.
     */
    private float progressScale = 1;
    /**
     * True during the count-down phase of animateCleanResult; the timer step sets it false once
     * the ball reaches zero.
     */
    private boolean animating;

    public static ManagementFragment newInstance(){
        return new ManagementFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_management,container,false);
        presenter = new RamCleanPresenter(this,handler);
        // Enabled up front so the first tap on the ball or prompt can start a clean.
        presenter.setEnabled(true);
        initRecyclerView(view);
        setupAdapter();
        // Registered only after the adapter exists; onDataChanged ignores events while adapter is
        // still null. Removed in onDestroy.
        AppDataManager.getInstance(AppPrefs.getAppContext()).registerObserver(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the view rather than called directly, so the first usage reading and
                // prompt are drawn in a later pass of the main thread.
                presenter.refreshRam();
            }
        });
    }

    public void initRecyclerView(View view){
        recyclerView  = (RecyclerViewP) view.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(AppPrefs.getAppContext(), R.drawable.recyclerview_driver_10_bg);
        dividerItemDecoration.setOrientation(DividerItemDecoration.VERTICAL_LIST);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The list size does not depend on its contents, which lets RecyclerView skip relayout of
        // the list itself on item changes.
        recyclerView.setHasFixedSize(true);
    }

    private void setupAdapter() {
        List<ManagementItem> items = buildItems();
        adapter = new ManagementAdapter(getActivity(), items);
        final View header = createHeaderView(this.recyclerView);
        if (header != null) {
            // The wrapper always returns the same header instance, whose child views were stored
            // in fields by createHeaderView.
            adapter.addHeaderView(new RecyclerViewP.HeaderFooterItemAdapter.ViewHolderWrapper() {
                @Override
                protected View onCreateView(ViewGroup parent) {
                    return header;
                }
            });
        }
        recyclerView.setAdapter(adapter);

    }

    /**
     * The order here is the row order: upgrade, download, uninstall, settings, about. Only the
     * first two get placeholder subtitles, which is what lets the adapter show live status text
     * for them. The other three have no subtitle and their subtitle line is hidden.
     */
    private List<ManagementItem> buildItems() {
        ArrayList items = new ArrayList();
        ManagementItem item = new ManagementItem(R.string.manager_upgrade, R.drawable.manager_upgrade, UpdateAppActivity.class);
        item.setSubtitle(getString(R.string.finding_update_app));
        item.setStatKey("manage_update");
        items.add(item);
        item = new ManagementItem(R.string.manager_download, R.drawable.manager_download, DownloadActivity.class);
        item.setSubtitle(getString(R.string.no_download_task));
        item.setStatKey("manage_downloadcenter");
        items.add(item);
        item = new ManagementItem(R.string.manager_uninstall, R.drawable.manager_uninstall, AppUninstallActivity.class);
        item.setStatKey("manage_uninstall");
        items.add(item);
        item = new ManagementItem(R.string.manager_setting, R.drawable.manager_setting, SettingsActivity.class);
        item.setStatKey("manage_setting");
        items.add(item);
        item = new ManagementItem(R.string.manager_about, R.drawable.manager_about, AboutActivity.class);
        item.setStatKey("manage_about");
        items.add(item);
        return items;
    }

    private View createHeaderView(RecyclerViewP recyclerView) {
        // This is the only place ballView, ramPromptView and progressView are assigned;
        // showProgress, onHiddenChanged and the animation use them afterwards.
        View header = LayoutInflater.from(AppPrefs.getAppContext()).inflate(R.layout.manager_head, recyclerView, false);
        header.findViewById(R.id.iv_pellet_floating_layer).setOnClickListener(this);
        this.ballView = (CleanAccelerationBallView) header.findViewById(R.id.wv);
        this.ramPromptView = (TextView) header.findViewById(R.id.tv_ram_prompt);
        this.progressView = (TextView) header.findViewById(R.id.tv_progress);
        this.ramPromptView.setOnClickListener(this);
        return header;
    }

    @Override
    public void restoreTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String getSupportTag() {
        return this.tag;
    }

    @Override
    public void loadData() {

    }

    /**
     * Only these keys and strings refresh the list; other events are ignored. A Pair payload that
     * does not match still returns without checking the string cases.
     */
    @Override
    public void onDataChanged(DataEvent event, Object data)
    {
        // Events can arrive before setupAdapter has run or after the view is gone; they are
        // dropped while there is no adapter.
        if (this.adapter == null)
        {
            return;
        }
        if ((data instanceof Pair))
        {
            Pair pair = (Pair) data;
            if (("pref.upgrade.num".equals(pair.first)) || ("pref.download.status.change".equals(pair.first)))
            {
                this.adapter.notifyDataSetChanged();
            }
            return;
        }
        if (((data instanceof String)) && (("update_status_change".equals(data)) || ("pref.download.load.completed".equals(data)) || ("pref.add.new.download".equals(data)))) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The ball overlay and the prompt text start the same clean. While the presenter is
        // disabled, for example during the result animation, taps do nothing.
        switch (v.getId()){
            case R.id.iv_pellet_floating_layer:
            case R.id.tv_ram_prompt:
                if (this.presenter.isEnabled()) {
                    // A background resource of 0 clears the prompt's background while cleaning
                    // runs.
                    showRamText(getString(R.string.ram_optimizationing), 0);
                    presenter.startClean();
                }
                break;
        }
    }

    @Override
    public void showRamText(String text, int backgroundRes){
        if (this.ramPromptView == null)
        {
            return;
        }
        this.ramPromptView.setText(text);
        this.ramPromptView.setBackgroundResource(backgroundRes);
    }

    /**
     * Called from RefreshHandler for message code 3; the presenter reads the result out of the
     * message and starts the animation.
     */
    private void handleOptimizeMessage(Message msg)
    {
        presenter.handleCleanResult(msg);
    }

    /**
     * Called from RefreshHandler when startClean was tapped again within its 30 s limit.
     */
    private void onAlreadyBest(Message msg)
    {
        this.presenter.showAlreadyBest();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release drops any queued clean messages from the handler, so no result reaches this
        // fragment after destruction.
        this.presenter.release();
        AppDataManager.getInstance(AppPrefs.getAppContext()).unregisterObserver(this);
    }

    /**
     * Handles three cases. The already-best text is shown as is. ".00B" is replaced by the
     * zero-freed text. Any other size is formatted into the freed-amount string. A detached
     * fragment, a missing prompt view or a null result changes nothing.
     */
    private void showRamResult(String result)
    {
        if ((!this.isAdded()) || (this.ramPromptView == null) || (result == null)) {
            return;
        }
        if (getString(R.string.devices_just_optim_already_best).equals(result))
        {
            this.ramPromptView.setText(result);
            return;
        }
        if (".00B".equals(result))
        {
            this.ramPromptView.setText(getString(R.string.ram_0));
            return;
        }
        this.ramPromptView.setText(getString(R.string.ram_optim_over, result));
    }

    @Override
    public void showProgress(int progress, float scale)
    {
        // For 45 this builds "45%": the digits (0..2) at the given scale and the % sign at 0.4 of
        // it.
        SpannableString text = new SpannableString(progress + "%");
        text.setSpan(new RelativeSizeSpan(1.0F * scale), 0, String.valueOf(progress).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.4F * scale), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.progressView.setText(text);

        // The ball keeps the displayed value, and the animation timer reads it back with
        // getProgress on each step.
        this.ballView.setProgress(progress);
        this.ballView.startWave();
    }

    @Override
    public void animateCleanResult(final int total, final int target, final String processSize){
        if (this.ballView != null) {
            this.ballView.setIsAnimation(true);
        }
        this.animating = true;
        // Disabling the presenter blocks new clean taps until the final timer step enables it
        // again.
        this.presenter.setEnabled(false);
        // Counts the ball down to zero, then back up to the target usage.
        final Timer timer = new Timer();
        // Every 20 ms after a 1 ms delay, the timer thread posts one step to the handler, so views
        // change on the handler's thread. Example with the ball at 60 and a target of 45: it steps
        // down 60→0, flips animating off at 0, steps up 0→45, and at 45 stores the usage, shows
        // the result, cancels the timer and re-enables the presenter. A target of 0 stops on the
        // first tick at zero.
        timer.schedule(new TimerTask() {
            public void run(){
                handler.post(new Runnable() {
                    public void run() {
                        int currentProgress = ballView.getProgress();
                        if (currentProgress <= 0)
                        {
                            animating = false;
                        }
                        if (animating)
                        {
                            showProgress(currentProgress - 1, progressScale);
                            return;
                        }
                        // Checked only after the count-down ends, because the ball starts above
                        // zero and would otherwise stop at once whenever it started at or above
                        // the target.
                        if (currentProgress >= target)
                        {
                            presenter.setRamUsage(target);
                            showRamResult(processSize);
                            ballView.setIsAnimation(false);
                            timer.cancel();
                            presenter.setEnabled(true);
                            return;
                        }
                        showProgress(currentProgress + 1, progressScale);
                    }
                });
            }
        }, 1L, 20L);
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        // Keeps the wave animation running only while the fragment is visible.
        this.ballView.startOrStopWave(!hide);
        if (!hide) {
            // Re-reads usage each time the fragment is shown again, so the ball reflects changes
            // made while it was hidden.
            this.presenter.refreshRam();
        }
    }

    static class RefreshHandler extends WeakBaseHandler<ManagementFragment> {

        public RefreshHandler(ManagementFragment t) {
            super(t);
        }

        @Override
        public void dispatchMessage(Message msg, ManagementFragment fragment) {
            // Message code 3 goes to handleOptimizeMessage, where the presenter reads a
            // process_size string from the message data. MSG_ALREADY_BEST is the presenter's own
            // throttled-tap message. Other codes are ignored.
            if (msg.what == 3){
                fragment.handleOptimizeMessage(msg);
            }else if (msg.what == RamCleanPresenter.MSG_ALREADY_BEST){
                fragment.onAlreadyBest(msg);
            }
        }
    }
}
