/*
 * Drives the main screen through MainView and a Handler supplied by the host. It builds the five
 * bottom tabs in a fixed order, and each index also selects the page, the ranking red dot and the
 * upgrade count target. switchTab keeps one fragment per tab, created on first use and hidden
 * rather than removed afterwards, so pages keep their state. onInitialShow and the update-check
 * callback post messages to the handler instead of acting directly, and destroy clears what is
 * still queued.
 */
package com.evralio.market.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.evralio.framework.http.Call;
import com.evralio.framework.http.Callback;
import com.evralio.framework.http.ServiceProxy;
import com.evralio.framework.http.bean.Response;
import com.evralio.market.api.HttpClient;
import com.evralio.market.applist.home.GameTabFragment;
import com.evralio.market.applist.ranking.RankingFragment;
import com.evralio.market.applist.recommend.RecommendFragment;
import com.evralio.market.applist.tab.TabFragment;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.custonview.ITab;
import com.evralio.market.custonview.Tab;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.download.notification.NotificationHelper;
import com.evralio.market.event.GetMustAppSccessEvent;
import com.evralio.market.manger.management.ManagementFragment;
import com.evralio.market.manger.updae.UpdateManager;
import com.evralio.market.mustapp.MustAppDialog;
import com.evralio.market.util.ListUtils;
import com.evralio.market.util.PrefsUtil;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页的逻辑：底部五个标签和对应页面，返回键，管理标签的升级数，首次显示后的加载
 * （首次启动的装机必备、检查应用更新、到期时检查市场自身更新、搜索框的热词）
 */
public class MainPresenter {
    private static final String KEY_MUST_APP_SHOWN = "must_app_shown";

    private final MainView view;
    private final Handler handler;
    private final ArrayList<ITab> tabs = new ArrayList<>();
    /**
     * One slot per tab at the same index; null until that tab is first shown.
     */
    private final Fragment[] fragments = new Fragment[5];
    /**
     * -1 means no page is shown yet, so the first switchTab has nothing to hide.
     */
    private int currentTab = -1;
    /**
     * Starts at 0, so the first back press only shows the hint.
     */
    private long lastBackPressed;

    public MainPresenter(MainView view, Handler handler) {
        this.view = view;
        this.handler = handler;
        Context context = AppPrefs.getAppContext();
        // Index order here must match createFragment, tabs.get(3) for the ranking dot and
        // tabs.get(4) for the upgrade count.
        tabs.add(Tab.createInstance(context.getString(R.string.tab_recommend), ITab.CMD_RECOMMEND,
                R.drawable.tab_recommend, R.drawable.tab_recommend_selected));
        tabs.add(Tab.createInstance(context.getString(R.string.tab_soft), ITab.CMD_SOFT,
                R.drawable.tab_soft, R.drawable.tab_soft_selected));
        tabs.add(Tab.createInstance(context.getString(R.string.tab_game), ITab.CMD_GAME,
                R.drawable.tab_game, R.drawable.tab_game_selected));
        tabs.add(Tab.createInstance(context.getString(R.string.tab_ranking), ITab.CMD_RANKING,
                R.drawable.tab_ranking, R.drawable.tab_ranking_selected));
        tabs.add(Tab.createInstance(context.getString(R.string.tab_manage), ITab.CMD_MANAGE,
                R.drawable.tab_manage, R.drawable.tab_manage_selected));
    }

    public ArrayList<ITab> getTabs() {
        return tabs;
    }

    public boolean onTabClick(ITab tab) {
        // indexOf gives -1 for an unknown tab, which switchTab rejects.
        return switchTab(tabs.indexOf(tab));
    }

    /**
     * 显示第index个标签的页面；页面第一次显示时创建。管理页自带头部，不显示标题栏
     */
    public boolean switchTab(int index) {
        if (index < 0 || index >= tabs.size() || view.isHostFinishing()) {
            return false;
        }
        FragmentManager fragmentManager = view.getHostFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentTab >= 0 && currentTab != index) {
            transaction.hide(fragments[currentTab]);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            transaction.add(R.id.fl_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // Allows a tab click after the host saved its state; the change may then be lost on
        // restore.
        transaction.commitAllowingStateLoss();
        currentTab = index;
        view.setTitleBarVisible(!ITab.CMD_MANAGE.equals(tabs.get(index).getCMD()));
        return true;
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return RecommendFragment.newInstance();
            case 1:
                return new TabFragment();
            case 2:
                return new GameTabFragment();
            case 3:
                return new RankingFragment();
            default:
                return ManagementFragment.newInstance();
        }
    }

    /**
     * 两秒内再按一次返回键才退出
     */
    public boolean handleBackPressed() {
        long now = System.currentTimeMillis();
        // Example: presses at 10000 and 11500 ms differ by 1500, so the second returns true; at
        // 10000 and 12500 it shows the hint again and becomes the new reference.
        if (now - lastBackPressed < 2000) {
            return true;
        }
        lastBackPressed = now;
        Toast.makeText(AppPrefs.getAppContext(), R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 首次显示后：排行标签在未看过前显示红点，开始加载，补发未上报的下载事件
     */
    public void onInitialShow() {
        if (!PrefsUtil.getBoolean(AppPrefs.getAppContext(), "ranking", false)) {
            // The "ranking" flag lives in default preferences and is not written in this class.
            tabs.get(3).changePoint(true);
        }
        updateUpgradeCount();
        // Posted rather than run here, so both happen after onInitialShow returns.
        handler.sendEmptyMessage(MainActivity.MSG_ON_START_LOAD);
        handler.sendEmptyMessage(MainActivity.MSG_RESET_DOWNLOAD_COUNT);
    }

    public void startLoad() {
        // Skips the must-have request once the dialog was shown; onMustAppLoaded checks the same
        // flag again before showing.
        if (!PrefsUtil.getBoolean(AppPrefs.getAppContext(), KEY_MUST_APP_SHOWN, false)) {
            handler.sendEmptyMessage(MainActivity.MSG_ON_LOAD_MUST_APP);
        }
        UpdateManager.checkUpdateWithCallback(new UpdateManager.UpdateCallback() {
            @Override
            public void onSuccess() {
                // Only a message is posted; on failure the upgrade count stays as it was.
                handler.sendEmptyMessage(MainActivity.MSG_ON_REFRESH_DATA);
            }

            @Override
            public void onFailure() {
            }
        });
        if (UpdateManager.shouldCheckUpgrade()) {
            UpdateManager.checkSelfUpdateSilently(null);
        }
        HttpClient.get().getHotSearch().enqueue(new Callback<Response<List<String>>>() {
            @Override
            public void onSuccess(Call<Response<List<String>>> call, Response<List<String>> response) {
                // Needs a success response and a non-empty list; only the first word becomes the
                // hint, and failure leaves the hint unchanged.
                if (ServiceProxy.isSuccess(response) && !ListUtils.isEmpty(response.getData())) {
                    view.setSearchHint(response.getData().get(0));
                }
            }

            @Override
            public void onFailure(Call<Response<List<String>>> call, Throwable throwable) {
            }
        });
    }

    /**
     * 首次启动时显示装机必备
     */
    public void onMustAppLoaded(GetMustAppSccessEvent event) {
        if (view.isHostFinishing() || PrefsUtil.getBoolean(AppPrefs.getAppContext(), KEY_MUST_APP_SHOWN, false)) {
            return;
        }
        // Written before showing, so any later event returns early even if this dialog is
        // dismissed.
        PrefsUtil.putBoolean(AppPrefs.getAppContext(), KEY_MUST_APP_SHOWN, true);
        MustAppDialog dialog = new MustAppDialog();
        dialog.setApps(event.apps);
        dialog.show(view.getHostFragmentManager(), "must_app");
    }

    /**
     * 检查更新完成：刷新升级数，显示升级通知
     */
    public void refreshData() {
        updateUpgradeCount();
        NotificationHelper.getInstance().showUpdateNotification();
    }

    public void refresh(boolean isContinue) {
        // true reruns all of startLoad; false only refreshes the count and the update
        // notification.
        if (isContinue) {
            startLoad();
        } else {
            refreshData();
        }
    }

    public void resume() {
        updateUpgradeCount();
    }

    public void updateUpgradeCount() {
        // Read fresh from AppDataManager on each call; resume and refreshData come through here
        // too.
        tabs.get(4).ifShowRedNotify(AppDataManager.getInstance(AppPrefs.getAppContext()).getUpgradeCount());
    }

    public void destroy() {
        // The null token removes every queued message and callback on this handler, including any
        // the host posted.
        handler.removeCallbacksAndMessages(null);
    }
}
