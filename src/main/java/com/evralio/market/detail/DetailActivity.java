/*
 * Hosts an AppDetailFragment for the app id passed in the intent and keeps the download-count menu
 * in step with AppDataManager events. Only when a valid id arrives does onCreate register with
 * both EventBus and the AppDataManager observer list, and onDestroy unregisters both. Scroll
 * events update the left title, and finishing launches the main activity when it is not already
 * active.
 */
package com.evralio.market.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.evralio.market.base.AnimatedBaseActivity;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.fragment.FragmentSwitcher;
import com.evralio.market.custonview.DownloadMenuCountLayout;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.data.DataObserver;
import com.evralio.market.detail.event.DetailScrollEvent;
import com.evralio.market.statistic.StatisticReporter;
import com.evralio.market.ui.MainActivityLauncher;
import com.yyp.market.R;

import de.greenrobot.event.EventBus;

/**
 * 详情Activity, 启动AppDetailFragment
 * */
public class DetailActivity extends AnimatedBaseActivity implements DataObserver{

    private String title;

    private DownloadMenuCountLayout menuLayout;

    private String messageId;

    /**
     * Sets only "_id", so an activity started this way reads messageId as null.
     */
    public static void start(Activity activity, int id) {
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("_id", id);
        activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);
        // -1 marks a missing id. An intent without "_id" also yields it, and onCreate then
        // finishes without registering anything or adding the fragment.
        int id = -1;
        Intent intent = getIntent();
        if (intent!= null){
            id = intent.getIntExtra("_id",-1);
            messageId = intent.getStringExtra("messageId");
        }
        if (id != -1){
            initMenu();
            EventBus.getDefault().register(this);
            AppDataManager.getInstance(AppPrefs.getAppContext()).registerObserver(this);
            FragmentSwitcher switcher = new FragmentSwitcher(getSupportFragmentManager(),R.id.content);
            AppDetailFragment detailFragment = AppDetailFragment.newInstance(id,messageId);
            switcher.begin();
            switcher.add(detailFragment);
            switcher.commit();
            StatisticReporter.sendEvent("appdetail_show");
        }else{
            finish();
        }

    }

    private void initMenu(){
        menuLayout = (DownloadMenuCountLayout) findViewById(R.id.menu_right_layout);
        menuLayout.defaultDownloadCount();
        if(!TextUtils.isEmpty(title)){
            setLeftTitle(title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppDataManager.getInstance(AppPrefs.getAppContext()).unregisterObserver(this);
    }

    @Override
    public void finish() {
        // Launches the main activity first when none is active, so closing a detail screen opened
        // on its own still leaves the main screen. This also runs for the early finish in
        // onCreate.
        if (!MainActivityLauncher.isMainActivityActive()){
            MainActivityLauncher.launchMainActivity();
        }
        super.finish();
    }

    @Override
    public void onDataChanged(DataEvent observable, Object data) {
        if(data instanceof Integer){

        }else if(data instanceof Pair){
            Pair pair = (Pair) data;
            // pair.first is cast to String, so any other type there throws ClassCastException.
            String key = (String) pair.first;
            if (key.equals("pref.upgrade.num")){

            }else if ("pref.download.status.change".equals(key)){
                menuLayout.defaultDownloadCount();
            }
        }else if(data instanceof String){
            String key = (String) data;
            if ("pref.add.new.download".equals(key)){
                menuLayout.defaultDownloadCount();
            }else if ("pref.download.load.completed".equals(key)){
                menuLayout.defaultDownloadCount();
            }
        }
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread; a null title is passed on
     * as null.
     */
    public void onEventMainThread(DetailScrollEvent event){
        if(event.getTitle() != null){
            setLeftTitle(event.getTitle());
        }else{
            setLeftTitle(null);
        }
    }
}
