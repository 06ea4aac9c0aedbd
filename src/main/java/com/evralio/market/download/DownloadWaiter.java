/*
 * An IntentService whose onHandleIntent is empty, so every delivered intent is consumed without
 * effect.
 */
package com.evralio.market.download;

import android.app.IntentService;
import android.content.Intent;

public class DownloadWaiter extends IntentService {
    public DownloadWaiter() {
		super("DownloadWaiter");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
	}
}
