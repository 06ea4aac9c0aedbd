package com.evralio.market.base;

import android.content.Context;

import com.evralio.framework.app.AppContext;

/**
 * 全局的应用Context
 */
public class AppPrefs {

    public static Context getAppContext() {
        return AppContext.getInstance();
    }
}
