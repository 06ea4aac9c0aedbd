/*
 * Routes a topic entry by its type. The detail type opens the app detail screen for its soft id,
 * the template type opens TopicActivity, and any other type opens nothing. Every call with
 * non-null arguments first sends a zhuanti event, and detail opens also send zhuanti_appdetail.
 */
package com.evralio.market.applist.subject;

import android.app.Activity;
import android.content.Intent;

import com.evralio.market.detail.DetailActivity;
import com.evralio.market.mode.ITopic;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.statistic.StatisticReporter;

public class TopicRouter {
	public static String DETAIL_TYPE = "detail";
	public static String WEB_TYPE = "web";
	public static String TEMPLATE_TYPE = "tpl";
	
	public static void open(Activity context, ITopic topic){
		// Null arguments return before any statistic event is sent.
		if(topic == null || context == null){
			return;
		}
		StatisticReporter.sendPushEvent(PushEvent.buildEvent("zhuanti", "_id_", String.valueOf(topic.getTopicId())));
		
		if (DETAIL_TYPE.equals(topic.getType())) {
			openDetail(context, topic);
			
			StatisticReporter.sendPushEvent(PushEvent.buildEvent("zhuanti_appdetail", "_id_", String.valueOf(topic.getTopicId())));
		} else if (!WEB_TYPE.equals(topic.getType()) && TEMPLATE_TYPE.equals(topic.getType())) {
			// web topics are not opened from here
			openTopic(context, topic);
		}
		
	}

	/**
	 * The detail screen receives the soft id under the _id extra.
	 */
	private static void openDetail(Activity context, ITopic topic) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("_id", topic.getSoftId());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * It uses TopicActivity's own key constants so the id lands where loadTopic reads it.
	 */
	private static void openTopic(Activity context, ITopic topic) {
		Intent intent = new Intent(context, TopicActivity.class);
		intent.putExtra(TopicActivity.TOP_ID_KEY, topic.getTopicId());
		intent.putExtra(TopicActivity.TOP_TEMPLATE_KEY, topic.getTemplate());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
