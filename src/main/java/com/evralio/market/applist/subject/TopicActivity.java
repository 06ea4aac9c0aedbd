/*
 * Hosts a TopicFragment for the topic id, and the optional message id, passed in the launching
 * intent. If the id is missing, it shows a toast and closes at once. Every finish first asks
 * MainActivityLauncher to start the main screen when that screen is not active.
 */
package com.evralio.market.applist.subject;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evralio.market.base.AnimatedBaseActivity;
import com.evralio.market.ui.MainActivityLauncher;
import com.yyp.market.R;

public class TopicActivity extends AnimatedBaseActivity implements View.OnClickListener {
	
	/**
	 * Intent extra keys shared with TopicRouter, which writes both when it opens this screen.
	 */
	public static String TOP_ID_KEY = "top_id";
	public static String TOP_TEMPLATE_KEY = "top_template";
	
	private int topId;
	private String messageId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		loadTopic();
	}

	private void loadTopic() {
		// -1 is the sentinel for an absent extra, so a real topic id of -1 is also treated as
		// missing.
		topId = getIntent().getIntExtra(TOP_ID_KEY, -1);
		messageId = getIntent().getStringExtra("messageId");
		
		if (topId == -1) {
			// finish() below still runs the main-screen check, and return skips creating the
			// fragment.
			Toast.makeText(getApplicationContext(), "主题不存在!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// The fragment is added on every onCreate call, which happens after the id has passed the
		// check above.
		TopicFragment fragment = TopicFragment.newInstance(topId, messageId);
		getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		// Only the left title button closes the screen; other clicks routed here are ignored.
		if (R.id.tv_left == v.getId()) {
			finish();
		}
	}

	public void showTitle(String title) {
		setLeftTitle(title);
	}

	@Override
	public void finish() {
		// This runs on every close path: the missing-id case, the left title button and system
		// back.
		if(!MainActivityLauncher.isMainActivityActive()){
			MainActivityLauncher.launchMainActivity();
		}
		
		super.finish();
	}
	

}
