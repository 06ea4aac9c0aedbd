/*
 * Maps a store name to its repository: "updateappslist" gives an UpdateAppFacade, any other name
 * null.
 */
package com.evralio.market.store;

import android.content.Context;

public class RepositoryFactory {

    public static Repository create(String name, Context context) {
        if ("updateappslist".equals(name)) {
            return new UpdateAppFacade(context);
        } else {
            return null;
        }
    }
}
