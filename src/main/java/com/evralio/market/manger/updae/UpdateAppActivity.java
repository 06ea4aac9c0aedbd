/*
 * Shows the list of apps with pending upgrades and a bottom button that downloads them all.
 * onCreate builds the title bar, the list and the adapter. It may first start an update check
 * through UpdateManager, covering the screen with a loading mask until onSuccess or onFailure
 * clears it. The adapter reports count changes through its listener, which recomputes the bottom
 * label and the ignore link from the data manager's counts and the adapter's item sizes. Both the
 * bottom button and an intent extra lead to updateAll, which hands the data manager's pending apps
 * to DownloadManager.
 */
package com.evralio.market.manger.updae;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralio.market.base.AnimatedBaseActivity;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.util.NetworkUtils;
import com.evralio.market.manger.updae.ignored.IgnoredUpdateActivity;
import com.evralio.market.mode.App;
import com.evralio.market.statistic.StatisticReporter;
import com.yyp.market.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class UpdateAppActivity extends AnimatedBaseActivity
        implements View.OnClickListener, UpdateManager.UpdateCallback {

    private RecyclerView recyclerView;
    private LinearLayout bottomLayout;
    private TextView updateButton, ignoreButton;
    private UpdateAdapter adapter;
    private AppDataManager dataManager;
    /**
     * Package-visible; made visible only while the check started in onCreate runs, and hidden
     * again by either UpdateCallback method.
     */
    View loadingView; // 正在检查更新的遮罩

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app);

          //  刷新一下升级
        loadingView = findViewById(R.id.fl_loading);
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        dataManager = AppDataManager.getInstance(AppPrefs.getAppContext());
        final int downloadStatus = dataManager.getDownloadStatus();
        // The check runs only when the stored download status is 2 or -1 and a network is
        // available; otherwise the mask stays hidden and the list shows what the data manager
        // already holds.
        if ((downloadStatus == 2
                || downloadStatus == -1)
                && NetworkUtils.isNetworkAvailable(AppPrefs.getAppContext())) {
            UpdateManager.checkUpdateWithCallback(this); // 进来的瞬间重新检查更新
            loadingView.setVisibility(View.VISIBLE);
        }

        // Must run before refreshUpdateButton, because it assigns ignoreButton, which that method
        // uses.
        initTitleBar();

        bottomLayout = findViewById(R.id.ll_botton);
        updateButton = findViewById(R.id.btn_update);
        recyclerView = findViewById(R.id.lv);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppPrefs.getAppContext()));
        updateButton.setOnClickListener(this);

        //刷新数据
        initAdapter();
        refreshUpdateButton();
    }

    // ----------------------------------------------------

    private void initAdapter() {

        adapter = new UpdateAdapter(this);
        // Count changes rebuild the bottom label and the ignore link; status changes need nothing
        // here.
        adapter.setListener(new UpdateAdapter.UpdateAdapterListener() {
            @Override
            public void onCountChanged() {
                refreshUpdateButton();
            }

            @Override
            public void onDownloadStatusChanged() {
            }
        });
        recyclerView.setAdapter(adapter);

        //如果有勾选立即更新的,进来立即执行更新
        boolean updateAll = getIntent().getBooleanExtra("arg_update_all", false);
        if (updateAll) {
            // Posting defers the bulk download until after onCreate returns; with updateAll's own
            // 100 ms post, the download starts about 300 ms after launch.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAll();
                }
            },200);
        }
    }

    // ----------------------------------------------------
    // 刷新更新和忽略按钮
    private void refreshUpdateButton() {
        //更新忽略的角标
        int ignoreCount = dataManager.getIgnoreCount();
        int updateCount = dataManager.getUpgradeCount();
        // With no upgrades the whole bottom bar is hidden and no total is computed.
        if (updateCount>0){
            bottomLayout.setVisibility(View.VISIBLE);
            int itemCount = adapter.getItemCount();
            float sum = 0.0f;
            // Null items are skipped and sizes with no known unit add 0; e.g. "12.34MB" and
            // "500KB" give 12.34 + 0.5 = 12.84.
            for (int i = 0; i < itemCount; i++) {
                App item = adapter.getItem(i);
                if (item!=null){
                    float mb = parseSizeToMb(item.fileLength);
                    sum = sum+mb;
                }
            }
            // Each item is already rounded, so this only trims float error from the sum. 0.5 shows
            // as "0.50".
            sum = new BigDecimal(sum).setScale(2, BigDecimal.ROUND_HALF_DOWN)
                    .floatValue();
            // Always shows exactly two decimals after the label and a space, e.g. 12.84 becomes
            // "12.84MB".
            String allUpgrade="全部升级"+" "+new DecimalFormat("0.00").format(sum)+"MB";
            updateButton.setText(allUpgrade);
            updateButton.setVisibility(View.VISIBLE);
        }else {
            bottomLayout.setVisibility(View.GONE);
        }
        // The ignore link's visibility depends only on the data manager's ignore count, not on the
        // list contents.
        if (ignoreCount > 0) {
            ignoreButton.setVisibility(View.VISIBLE);
        } else {
            ignoreButton.setVisibility(View.GONE);
        }
    }
    /**
     * Reads the last two characters as the unit, case-insensitively, and the rest as the number,
     * using factors of 1000: "1.5GB" gives 1500.0, "500KB" gives 0.5 and "12.34MB" gives 12.34.
     * Null, empty or under-three-character strings and any other unit return 0. A non-numeric
     * number part makes Float.parseFloat throw NumberFormatException. Each result is rounded to
     * two decimals.
     */
    private float parseSizeToMb(String size) {
        float sizeValue = 0.0f;
        if (TextUtils.isEmpty(size) || size.length() < 3) {
            return sizeValue;
        }

        String unit = size.substring(size.length() - 2, size.length());
        String number = size.substring(0, size.length() - 2);
        if ("MB".equalsIgnoreCase(unit)) {
            sizeValue = Float.parseFloat(number);
            sizeValue = new BigDecimal(sizeValue).setScale(2, BigDecimal.ROUND_HALF_DOWN)
                    .floatValue();
        } else if ("KB".equalsIgnoreCase(unit)) {
            sizeValue = Float.parseFloat(number) / 1000;
            sizeValue = new BigDecimal(sizeValue).setScale(2, BigDecimal.ROUND_HALF_DOWN)
                    .floatValue();
        } else if ("GB".equalsIgnoreCase(unit)) {
            sizeValue = Float.parseFloat(number) * 1000;
            sizeValue = new BigDecimal(sizeValue).setScale(2, BigDecimal.ROUND_HALF_DOWN)
                    .floatValue();
        }

        return sizeValue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter is null if onCreate failed before initAdapter. It stops observing the data
        // manager that its constructor registered it with.
        if (adapter != null) {
            adapter.clearExpandedStates();
            dataManager.unregisterObserver(adapter);
        }
    }

    private void initTitleBar() {
        setLeftTitle(R.string.title_app_upgrade);

        ignoreButton = (TextView) findViewById(R.id.tv_right);
        ignoreButton.setText(R.string.show_ignore);
        ignoreButton.setVisibility(View.GONE);
        ignoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The ignore link opens the ignored list only if the data manager still reports ignored
        // apps at click time, rather than relying on the link's visibility.
        final int id = v.getId();
        if (id == R.id.btn_update) {
            updateAll();
            StatisticReporter.sendEvent("update_allupdate");
        } else if (id == R.id.tv_left) {
            finish();
        } else if (id == R.id.tv_right) {
            if (dataManager.getIgnoreCount() > 0) {
                startActivity(new Intent(this, IgnoredUpdateActivity.class));
                StatisticReporter.sendEvent("update_ignore");
            }
        }
    }

    private void updateAll() {
        // Defers by 100 ms on the button's queue, so the pending map is read when the runnable
        // runs, not when updateAll is called.
        updateButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Downloads every entry of getPendingApps, not the adapter's items. An empty map
                // starts nothing.
                App[] apps = dataManager.getPendingApps().values()
                        .toArray(
                                new App[dataManager.getPendingApps().size()]);
                if (apps.length > 0) {
                    DownloadManager.getInstance(AppPrefs.getAppContext()).downloadApps(
                            UpdateAppActivity.this, apps);
                }
            }
        }, 100);
    }

    @Override
    public void onSuccess() {
        // The null check covers a callback arriving before initAdapter, since the check starts
        // earlier in onCreate; notifyDataSetChanged re-binds the list to the refreshed data.
        if (adapter != null) {
            loadingView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure() {
        // Only hides the mask; the list keeps the data it already shows.
        loadingView.setVisibility(View.GONE);
    }
}
