package com.evralio.market.base.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 在一个容器中放入或替换Fragment：begin，replace/add，commit
 */
public class FragmentSwitcher {
    private final FragmentManager fragmentManager;
    private final int containerId;
    private FragmentTransaction transaction;

    public FragmentSwitcher(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void begin() {
        transaction = fragmentManager.beginTransaction();
    }

    public void replace(Fragment fragment) {
        replace(containerId, fragment);
    }

    public void replace(int containerId, Fragment fragment) {
        transaction.replace(containerId, fragment);
    }

    public void add(Fragment fragment) {
        transaction.add(containerId, fragment);
    }

    public void commit() {
        transaction.commit();
    }
}
