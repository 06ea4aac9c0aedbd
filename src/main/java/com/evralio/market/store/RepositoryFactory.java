package com.evralio.market.store;

import android.content.Context;

public class RepositoryFactory {

    public static Repository create(String classz, Context context) {
        if ("updateappslist".equals(classz)) {
            return new UpdateAppFacade(context);
        } else {
            return null;
        }
    }
}
