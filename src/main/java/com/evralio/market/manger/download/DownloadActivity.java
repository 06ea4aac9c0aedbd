/*
 * Hosts the download list screen: it sets the layout, sets the left title and adds a new
 * DownloadFragment to the fragment container on each creation.
 */
package com.evralio.market.manger.download;

import android.os.Bundle;

import com.evralio.market.base.AnimatedBaseActivity;
import com.yyp.market.R;

public class DownloadActivity extends AnimatedBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initView();
        initFragment();
    }

    private void initFragment() {
        DownloadFragment fragment = DownloadFragment.newInstance();
        // commit schedules the transaction rather than running it at once, so the fragment
        // attaches afterwards.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
    }

    private void initView() {
        initTitle();
    }

    private void initTitle() {
        setLeftTitle(R.string.app_download );
    }


}
