/*
 * On each connectivity broadcast, sorts the active network into none, WiFi or mobile and posts a
 * NetWorkChangeEvent with that status on the default EventBus. For WiFi only, it first has
 * DownloadManager restart all downloads and notify its completed waiters.
 */
package com.evralio.market.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evralio.market.event.NetWorkChangeEvent;

import de.greenrobot.event.EventBus;

/**
 * 网络变化：发出NetWorkChangeEvent；连上WiFi时重新开始等待WiFi和失败的下载
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager manager = DownloadManager.getInstance(context);
        NetworkInfo info = manager.getActiveNetworkInfo();
        NetWorkChangeEvent event = new NetWorkChangeEvent();
        // A null NetworkInfo means there is no active network. Any connected type other than WiFi,
        // not just cellular, is reported as MOBILE_WORK.
        if (info == null || !info.isConnected()) {
            event.connStatus = NetWorkChangeEvent.NOT_NET;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            event.connStatus = NetWorkChangeEvent.WIFI;
            manager.restartAll();
            manager.notifyCompletedWaiters();
        } else {
            event.connStatus = NetWorkChangeEvent.MOBILE_WORK;
        }
        EventBus.getDefault().post(event);
    }
}
