/*
 * Hosts the search screen: on a fresh start it adds a SearchFragment to the container and passes
 * the hot word from the launch intent as the fragment's hint. App taps come back from the fragment
 * through SearchResultListener and open the detail screen. While the activity is alive it is
 * registered on the default EventBus, so a CloseSoftInputEvent hides the fragment's keyboard.
 * createIntent and onCreate share the "currentHotWord" extra key.
 */
package com.evralio.market.search.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import butterknife.ButterKnife;

import com.evralio.market.base.AnimatedBaseActivity;
import com.evralio.market.detail.DetailActivity;
import com.evralio.market.mode.App;
import com.evralio.market.search.CloseSoftInputEvent;
import com.evralio.market.search.view.fragment.SearchFragment;
import com.evralio.market.statistic.StatisticReporter;
import com.yyp.market.R;

import de.greenrobot.event.EventBus;

public class SearchActivity extends AnimatedBaseActivity implements SearchFragment.SearchResultListener{

    /**
     * Assigned only by initFragment on a fresh start, so after recreation from saved state it
     * stays null and the event handler's null check applies.
     */
    private SearchFragment searchFragment;
    private String hotWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleansearch);

        initViews();
        ButterKnife.bind(this);
        // Null when the intent lacks the extra; TextUtils.isEmpty treats null and "" alike, so
        // either case gives the fragment no arguments.
        hotWord = getIntent().getStringExtra("currentHotWord");
        initFragment(savedInstanceState);
        // Registered last and paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



    private void initFragment(Bundle savedInstanceState){
       // On recreation the fragment manager restores the existing fragment, so adding one here
       // would stack a second copy.
       if(savedInstanceState == null){
           searchFragment = new SearchFragment();
           if(!TextUtils.isEmpty(hotWord)){
               Bundle bundle = new Bundle();
               bundle.putString("hint",hotWord);
               searchFragment.setArguments(bundle);
           }
           addFragment(R.id.fragmentContainer,searchFragment);
       }
    }
    protected void addFragment(int contentRes, Fragment fragment){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(contentRes,fragment);
        transaction.commit();
    }
    /**
     * Stores the hot word under the same key that onCreate reads back.
     */
    public static Intent createIntent(Activity context, String hotWord){
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("currentHotWord", hotWord);
        return intent;
    }


    private void initViews(){
    }


    @Override
    public void onAppClicked(App app){
        // A null app is ignored; otherwise the detail screen receives softId as "_id" and the
        // click event is recorded after the start.
        if(app != null) {
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("_id", app.softId);
            startActivity(intent);
            StatisticReporter.sendEvent("search_result_click");
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back is handled on key-up: the activity finishes with no transition, and returning true
        // stops the default back handling from also running.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    /**
     * EventBus delivers events to this method on the main thread because of its name, so touching
     * the keyboard here is allowed.
     */
    public void onEventMainThread(CloseSoftInputEvent event){
        if(searchFragment != null){
            searchFragment.hideKeyboard();
        }
    }

}
