/*
 * Shows the apps that have a pending update, minus the ones the user ignored, as a RecyclerView
 * list sorted by download count, or a single empty-state row when there are none. The constructor
 * registers the adapter as a DataObserver on AppDataManager, and onDataChanged rebuilds the list
 * through refreshData when updates or downloads change. Binding a row connects its download views
 * to the matching DownloadManager task, shows the version change and any signature conflict, and
 * restores the row's expandable update log from expandedStates, which is keyed by package name.
 * Clicks on the row and on the ignore and uninstall buttons all go through onClick, which finds
 * the app through the row's holder.
 */
package com.evralio.market.manger.updae;

import android.support.v4.util.ArrayMap;
import com.facebook.common.util.UriUtil;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.custonview.DownloadProgressBar;
import com.evralio.market.custonview.DownloadSizeView;
import com.evralio.market.custonview.DownloadSpeedView;
import com.evralio.market.custonview.DownloadStatusView;
import com.evralio.market.custonview.ExpandableLayout;
import com.evralio.market.custonview.download.DownloadedLayout;
import com.evralio.market.custonview.download.DownloadingLayout;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.data.DataObserver;
import com.evralio.market.detail.DetailActivity;
import com.evralio.market.dialog.CommonDialog;
import com.evralio.market.dialog.DialogFactory;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.manger.EmptyViewHolder;
import com.evralio.market.mode.App;
import com.evralio.market.mode.InstalledApp;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.util.DensityUtils;
import com.evralio.market.util.ListUtils;
import com.evralio.market.util.NumberUtil;
import com.evralio.market.util.PackageLauncher;
import com.evralio.market.util.ViewTagUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Acts as its own click listener for the row, ignore and uninstall views, and as the data observer
 * that keeps the list current.
 */
public class UpdateAdapter extends RecyclerView.Adapter
        implements View.OnClickListener, DataObserver {

    private Activity activity;
    /**
     * Stays null until refreshData first runs. getItemCount and getItemViewType treat null and
     * empty alike and show one empty-state row.
     */
    private ArrayList<App> apps;
    private AppDataManager dataManager;
    private DownloadManager downloadManager;
    private Resources resources;
    /**
     * May be null. The constructor's refreshData runs before any setListener call, so the first
     * onCountChanged is never delivered.
     */
    private UpdateAdapterListener listener;
    // 缓存各个列表项展开或折叠的状态
    private ArrayMap<String, Boolean> expandedStates = new ArrayMap<>();

    public UpdateAdapter(Activity activity) {
        this.activity = activity;
        dataManager = AppDataManager.getInstance(AppPrefs.getAppContext());
        // From here on, onDataChanged can call refreshData, which rebuilds apps and notifies the
        // listener.
        dataManager.registerObserver(this);
        downloadManager = DownloadManager.getInstance(AppPrefs.getAppContext());
        resources = AppPrefs.getAppContext().getResources();
        refreshData();
    }

    public void setListener(UpdateAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null when position is out of range, including the -1 that getAdapterPosition gives
     * for a detached holder, or when apps is null. The exception is swallowed, so onClick only has
     * to check for null.
     */
    public App getItem(int position) {
        App app = null;
        try {
            app = apps.get(position);
        } catch (Exception e) {

        }
        return app;
    }

    /**
     * Rebuilds apps from the upgradable app map minus every package that is also in the ignored app
     * map. The remove calls act on the map that getPendingApps returned.
     */
    private void refreshData() {
        HashMap<String, App> upgradableApps = dataManager.getPendingApps();
        // 获取用户更新列表
        HashMap<String, App> ignoredApps = dataManager.getIgnoredApps();
        // 过滤系统应用中，用户忽略的应用
        for (String pkg : ignoredApps.keySet()) {
            upgradableApps.remove(pkg);
        }
        if (null != upgradableApps) {
            if (null == apps) {
                apps = new ArrayList<App>();
            }
            apps.clear();
            apps.addAll(upgradableApps.values());
            // Sorts by totalDown in descending order, and a value that does not parse counts as 0.
            // For example "500", "abc" and "20" end up in the order 500, 20, abc. A null entry
            // compares equal to anything.
            Collections.sort(apps, new Comparator<App>() {
                @Override
                public int compare(App lhs, App rhs) {
                    int result = 0;
                    if (null != lhs && null != rhs) {
                        int left = NumberUtil.parseInt(lhs.totalDown, 0);
                        int right = NumberUtil.parseInt(rhs.totalDown, 0);

                        if (left > right) {
                            result = -1;
                        } else if (left < right) {
                            result = 1;
                        }
                    }
                    return result;
                }
            });
        }
        // Called on every rebuild, whether or not the count actually changed.
        if (null != listener) {
            listener.onCountChanged();
        }
        // The whole list is replaced, so a full refresh is used instead of item-level
        // notifications.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View type 0 only occurs when apps is null or empty, and then it is the single row.
        if (viewType == 0) {
            View view = LayoutInflater.from(AppPrefs.getAppContext()).inflate(R.layout.layout_empty, parent, false);
            // Stretches the empty view to the parent's current height so the message fills the
            // list area.
            view.getLayoutParams().height = parent.getHeight();
            viewHolder = new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(AppPrefs.getAppContext()).inflate(R.layout.update_app_list_item, parent, false);
            viewHolder = new UpdateViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            if (holder instanceof EmptyViewHolder) {
                ((EmptyViewHolder) holder).emptyText.setText(R.string.no_data_for_update);
                ((EmptyViewHolder) holder).emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.default_icon_update, 0, 0);
            }
        } else if (itemType == 1) {
            // View type 1 means apps is non-empty, so position indexes it directly.
            final App app = apps.get(position);
            if (holder instanceof UpdateViewHolder) {
                UpdateViewHolder viewHolder = (UpdateViewHolder) holder;
                InstalledApp installedApp = dataManager.getInstalledApp(app.packageName);
                // A package that is no longer installed is not shown. It is dropped from apps
                // and the whole list is refreshed once the layout pass that binds it is over
                // (RecyclerView refuses changes during layout).
                if (null == installedApp) {
                    viewHolder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            apps.remove(app);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // onClick asks this holder for its current position to find the app, so the
                    // rows after an ignored one still find their own app.
                    viewHolder.itemView.setTag(viewHolder);//把对应应用的holder绑定到item上
                    viewHolder.itemView.setOnClickListener(this);
                    viewHolder.icon.setImageURI(UriUtil.parseUriOrNull(app.icon));
                    viewHolder.sizeText.setText(app.fileLength);
                    viewHolder.titleText.setText(app.title);
                    //处理安装中和下载中的任务
                    ViewTagUtils.setTag(viewHolder.downloadStatus, R.id.hold_activty, activity);
                    viewHolder.downloadStatus.setTag(R.id.download_item, app);
                    viewHolder.downloadStatus.setTag(R.id.download_url, app.url);
                    viewHolder.downloadingLayout.setTag(R.id.download_url, app.url);
                    viewHolder.downloadSizeView.setTag(R.id.download_url, app.url);
                    viewHolder.downloadSpeedView.setTag(R.id.download_url, app.url);
                    viewHolder.downloadedLayout.setTag(R.id.download_url, app.url);
                    viewHolder.progressBar.setTag(R.id.download_url, app.url);
                    viewHolder.downloadStatus.setTag(R.id.push_event, PushEvent.buildEvent("update_singleupdate"));
                    downloadManager.bindClickListener(viewHolder.downloadStatus);
                    // Applies the max widths again. After the first layout has measured
                    // sharedMaxWidth, this takes the direct branch.
                    viewHolder.applyMaxWidths();
                    // 更新应用忽略和删除按钮
                    viewHolder.ignoreButton.setTag(viewHolder);
                    viewHolder.uninstallButton.setTag(viewHolder);
                    viewHolder.ignoreButton.setOnClickListener(this);
                    viewHolder.uninstallButton.setOnClickListener(this);


                    // Only the first row gets a 10 dp top margin. Other rows are set back to 0
                    // because a recycled holder may have been row 0 before.
                    ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        if (position == 0) {
                            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DensityUtils.dip2px(AppPrefs.getAppContext(), 10.0F);
                        } else {
                            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
                        }
                    }

                    // A single leading v or V is stripped from both version strings, so "v2.1" and
                    // "2.1" compare as equal. The stripped value is written back into installedApp
                    // and app, so later binds see it already stripped.
                    if (!TextUtils.isEmpty(installedApp.versionName) && !TextUtils.isEmpty(app.version)) {
                        // 去除版本号的v
                        if (installedApp.versionName.startsWith("v") ||
                                installedApp.versionName.startsWith("V")) {
                            installedApp.versionName = installedApp.versionName.substring(1);
                        }
                        if (app.version.startsWith("v") ||
                                app.version.startsWith("V")) {
                            app.version = app.version.substring(1);
                        }
                        // When the names differ, only the names are shown. When they match, the
                        // formatted version codes are appended to both, so the row still shows
                        // what is different between the two.
                        if (!app.version.equals(installedApp.versionName)) {
                            viewHolder.currentVersionText.setText(installedApp.versionName);
                            viewHolder.newVersionText.setText("- >" + app.version);
                        } else {
                            viewHolder.currentVersionText.setText(installedApp.versionName +
                                    PackageLauncher.formatVersionCode(String.valueOf(installedApp.versionCode)));
                            viewHolder.newVersionText.setText("- >" + app.version +
                                    PackageLauncher.formatVersionCode(String.valueOf(app.versionCode)));
                        }
                    } else {
                        viewHolder.currentVersionText.setText("");
                        viewHolder.newVersionText.setText("");
                    }
                    String updateTitleString = resources.getString(R.string.update_title);
                    viewHolder.updateTitleText.setText(updateTitleString);

                    // The conflict warning appears only when the app has a certMd5 that is missing
                    // from the installed app's signatures. An empty certMd5 always hides it.
                    if (!TextUtils.isEmpty(app.certMd5) && !installedApp.signatures.contains(app.certMd5)) {
                        viewHolder.signConflictText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.signConflictText.setVisibility(View.GONE);
                    }

                    bindExpandState(viewHolder, app);

                    // When a download task exists, it gets the row's views and draws its own state
                    // into them. Otherwise the static state is set below.
                    DownloadInfo downloadInfo = downloadManager.getTask(app.url);
                    if (null != downloadInfo) {
                        downloadInfo.registerViews(viewHolder.downloadStatus,
                                viewHolder.downloadingLayout, viewHolder.downloadSizeView,
                                viewHolder.downloadSpeedView, viewHolder.downloadedLayout,
                                viewHolder.progressBar);
                        downloadInfo.updateViews(activity);
                    } else {
                        // Picks the button label and colours: upgrade if the cache marks the
                        // package upgradable, otherwise open if it is installed, otherwise
                        // download.
                        if (dataManager.getCache().isUpgradable(app.packageName)) {
                            viewHolder.downloadStatus.setText(R.string.app_upgrade);
                            viewHolder.downloadStatus.setTextColor(AppPrefs.getAppContext().getResources().
                                    getColor(R.color.app_update_text_color_bg));
                            viewHolder.downloadStatus.setBackgroundResource(R.drawable.app_update_bg);
                        } else if (dataManager.getCache().isInstalled(app.packageName)) {
                            viewHolder.downloadStatus.setText(R.string.app_open);
                            viewHolder.downloadStatus.setTextColor(AppPrefs.getAppContext().getResources().
                                    getColor(R.color.app_update_text_color_bg));
                            viewHolder.downloadStatus.setBackgroundResource(R.drawable.app_update_bg);
                        } else {
                            viewHolder.downloadStatus.setText(R.string.app_download);
                            viewHolder.downloadStatus.setTextColor(AppPrefs.getAppContext().getResources().
                                    getColor(R.color.app_download_text_color_bg));
                            viewHolder.downloadStatus.setBackgroundResource(R.drawable.app_download_bg);
                        }
                        // Resets every view that a task may have changed, because a recycled
                        // holder may have been showing another app's progress.
                        viewHolder.downloadStatus.setEnabled(true);
                        viewHolder.sizeText.setVisibility(View.VISIBLE);
                        viewHolder.downloadingLayout.setVisibility(View.GONE);
                        viewHolder.downloadedLayout.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.newVersionText.setVisibility(View.VISIBLE);
                        viewHolder.currentVersionText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Cleared states take effect on the next bind, where every row then starts collapsed.
     */
    public void clearExpandedStates() {
        if (null != expandedStates) {
            expandedStates.clear();
        }
    }

    /**
     * Sets the expanded or collapsed state straight away without animation, fills the update log
     * texts, and installs click and animation listeners. These listeners capture this holder and
     * app and replace the ones from any earlier bind.
     */
    private void bindExpandState(final UpdateViewHolder holder, final App app) {
        if (null == holder || null == app || TextUtils.isEmpty(app.packageName)) {
            return;
        }
        Boolean opened = expandedStates.get(app.packageName);
        // A missing entry means collapsed. Only expanded rows are stored, with true.
        if (null != opened && opened) {
            holder.expandableLayout.show();
            holder.introHeadText.setVisibility(View.INVISIBLE);
            ViewHelper.setRotation(holder.updateIndicator, 180f);
        } else {
            holder.expandableLayout.hide();
            holder.introHeadText.setVisibility(View.VISIBLE);
            ViewHelper.setRotation(holder.updateIndicator, 0f);
        }

        // Only an UpdateApp carries an updateLog, so the intro texts are set only for that type.
        if (app instanceof UpdateApp) {
            CharSequence content = ((UpdateApp) app).updateLog;

            if (TextUtils.isEmpty(content)) {
                // An empty log falls back to the empty-introduction string resource.
                content = Html.fromHtml(activity.getString(R.string.empty_introduction));
            }
            if (!TextUtils.isEmpty(content)) {
                // The one-line head drops all line breaks. The content turns them into <br> so
                // Html.fromHtml keeps them. \r\n is replaced first, so "a\r\nb" becomes "a<br>b"
                // and not "a<br><br>b".
                String contentHead = content.toString().replace("\r\n", "").replace("\r", "").
                        replace("\n", "").trim();

                holder.introHeadText.setText(Html.fromHtml(contentHead));

                String contentText = content.toString().replace("\r\n", "<br>").
                        replace("\r", "<br>").replace("\n", "<br>");

                holder.introContentText.setText(Html.fromHtml(contentText));
            }
        }

        holder.updateTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animator animator;
                // An open layout turns the indicator from 180 to 360 degrees, and a closed one
                // from 0 to 180. The layout's own toggle starts when that rotation starts.
                if (holder.expandableLayout.isOpened()) {
                    animator = ObjectAnimator.ofFloat(holder.updateIndicator, "rotation", 180f, 360f);
                } else {
                    animator = ObjectAnimator.ofFloat(holder.updateIndicator, "rotation", 0f, 180f);
                }

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        holder.expandableLayout.onExecute();
                    }
                });
                animator.start();
            }
        });

        // When collapsing starts, the package's entry is removed so a rebind shows the row closed.
        // The head line comes back once the collapse has finished.
        holder.expandableLayout.setListenerCollapse(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                expandedStates.remove(app.packageName);
                ObjectAnimator.ofFloat(holder.updateIndicator, "rotation", 180f, 360f).start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.introHeadText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // When expanding starts, the open state is recorded and the head line is hidden, since the
        // full log is being shown.
        holder.expandableLayout.setListenerExpand(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                expandedStates.put(app.packageName, true);
                ObjectAnimator.ofFloat(holder.updateIndicator, "rotation", 0f, 180f).start();
                holder.introHeadText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty or null list still reports one item, the empty-state row.
        return ListUtils.isEmpty(apps) ? 1 : apps.size();
    }

    @Override
    public int getItemViewType(int position) {
        return apps == null || apps.isEmpty() ? 0 : 1;
    }

    /**
     * params is either a Pair whose first element is an event key, or a plain String key.
     * Upgrade-count and app-removed events rebuild the list, a download status change only informs
     * the listener, and a new download or the end of an MD5 check does both.
     */
    @Override
    public void onDataChanged(DataEvent ev, Object params) {
        if (params instanceof Pair) {
            Pair p = (Pair) params;
            if ("pref.upgrade.num".equals(p.first) ||
                    "pref.app.remove".equals(p.first)) {
                refreshData();
            }
            if ("pref.upgrade.num".equals(p.first)) {
                if (null != listener) {
                    listener.onCountChanged();
                }
            }
            if ("pref.download.status.change".equals(p.first)) {
                if (null != listener) {
                    listener.onDownloadStatusChanged();
                }
            }
        } else if (params instanceof String) {
            if ("pref.add.new.download".equals(params) ||
                    "pref.varify.md5.end".equals(params)) {
                refreshData();
                if (null != listener) {
                    listener.onDownloadStatusChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        Object tag = v.getTag();
        // The row, the ignore button and the uninstall button all carry their row's holder.
        // Views without one, and rows no longer in the list, are ignored.
        if (tag != null && tag instanceof RecyclerView.ViewHolder) {
            int position = ((RecyclerView.ViewHolder) tag).getAdapterPosition();
            App app = getItem(position);
            if (app != null) {
                // Checks that the package is still installed before asking the system to uninstall
                // it. If it is not, a dialog explains this and drops the row.
                if (vId == R.id.tv_uninstall) {
                    Uri packageUri = Uri.parse("package:" + app.packageName);
                    try {
                        PackageInfo pi = activity.getPackageManager().getPackageInfo(app.packageName, 0);
                        if (pi != null) {
                            Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
                            activity.startActivity(intent);
                        } else {
                            showAppNotExistDialog(app);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        showAppNotExistDialog(app);
                    }
                } else if (vId == R.id.tv_ignore) {
                    // 忽略更新此应用
                    if (dataManager.ignoreApp(app)) {
                        // Only when ignoreApp returns true is the row removed, with an
                        // item-removal animation instead of a full refresh, and its stored expand
                        // state dropped.
                        expandedStates.remove(app.packageName);
                        apps.remove(position);
                        notifyItemRemoved(position);
                    }
                } else {
                    // Any other view carrying a holder, which is the row itself, opens the detail
                    // screen with the app's softId.
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("_id", app.softId);
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Removes the app by object, not by position, when the dialog's btn0 is pressed, then
     * refreshes the whole list.
     */
    private void showAppNotExistDialog(final App app) {
        final CommonDialog dialog = DialogFactory.createAlertDialog(activity, R.string.alert, R.string.the_app_no_exists, R.string.got_it, null);
        dialog.findViewById(R.id.btn0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                apps.remove(app);
                notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    /**
     * Looks up all the row's child views once per holder, so binds only set their content.
     */
    private static class UpdateViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView signConflictText;
        private DownloadStatusView downloadStatus;
        private TextView titleText;
        private DownloadingLayout downloadingLayout;
        private DownloadSizeView downloadSizeView;
        private DownloadSpeedView downloadSpeedView;
        private DownloadedLayout downloadedLayout;
        private TextView currentVersionText;
        private TextView newVersionText;
        private TextView sizeText;
        private DownloadProgressBar progressBar;
        private TextView updateTitleText;
        private ExpandableLayout expandableLayout;
        private TextView introHeadText;
        private TextView introContentText;
        private LinearLayout updateTipLayout;
        private ImageView updateIndicator;

        private TextView uninstallButton;
        private TextView ignoreButton;
        private View versionLayout;

        UpdateViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            signConflictText = (TextView) itemView.findViewById(R.id.text_sign_conflict);
            downloadStatus = (DownloadStatusView) itemView.findViewById(R.id.tv_download);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            downloadingLayout = (DownloadingLayout) itemView.findViewById(R.id.ll_downloading);
            downloadSizeView = (DownloadSizeView) itemView.findViewById(R.id.tv_download_size);
            downloadSpeedView = (DownloadSpeedView) itemView.findViewById(R.id.tv_speed);
            downloadedLayout = (DownloadedLayout) itemView.findViewById(R.id.ll_versions);
            currentVersionText = (TextView) itemView.findViewById(R.id.tv_current_version);
            newVersionText = (TextView) itemView.findViewById(R.id.tv_new_version);
            sizeText = (TextView) itemView.findViewById(R.id.tv_size);
            progressBar = (DownloadProgressBar) itemView.findViewById(R.id.pb_progress);
            updateTitleText = (TextView) itemView.findViewById(R.id.update_introduction_title);
            expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.ex_layout);
            introHeadText = (TextView) itemView.findViewById(R.id.update_introduction_head);
            introContentText = (TextView) itemView.findViewById(R.id.update_introduction_content);
            updateTipLayout = (LinearLayout) itemView.findViewById(R.id.ll_update_tip);
            updateIndicator = (ImageView) itemView.findViewById(R.id.update_indicator);
            uninstallButton = (TextView) itemView.findViewById(R.id.tv_uninstall);
            ignoreButton = (TextView) itemView.findViewById(R.id.tv_ignore);
            versionLayout = itemView.findViewById(R.id.version_layout);

            // The first holders are built before any layout, so sharedMaxWidth is still 0 and this
            // sets up the layout listener.
            applyMaxWidths();
        }

        /**
         * Shared by every holder. It holds the version_layout width measured by the first holder's
         * layout, and 0 means not measured yet.
         */
        private static volatile int sharedMaxWidth = 0;

        /**
         * Splits the measured width between the two version texts: the left gets half minus 20 px
         * and the right gets the rest. For example, 600 gives 280 and 320. The layout listener
         * removes itself after its first call, using the older removal method below Jelly Bean.
         */
        void applyMaxWidths() {
            if (sharedMaxWidth == 0) {
                versionLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        sharedMaxWidth = versionLayout.getWidth();
                        final int leftMaxWidth = sharedMaxWidth / 2 - 20;
                        currentVersionText.setMaxWidth(leftMaxWidth);
                        newVersionText.setMaxWidth(sharedMaxWidth - leftMaxWidth);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            versionLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            versionLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            } else {
                final int leftMaxWidth = sharedMaxWidth / 2 - 20;
                currentVersionText.setMaxWidth(leftMaxWidth);
                newVersionText.setMaxWidth(sharedMaxWidth - leftMaxWidth);
            }
        }
    }

    /**
     * onCountChanged follows list rebuilds and upgrade-count events, and onDownloadStatusChanged
     * follows download events.
     */
    public interface UpdateAdapterListener {
        void onCountChanged();

        void onDownloadStatusChanged();
    }
}
