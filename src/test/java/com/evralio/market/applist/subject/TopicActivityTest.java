/*
 * Opens TopicActivity for topics 1 and 2 from the stub server and checks how each one lays out.
 * Topic 1 shows its title, then each chapter's title and text followed by its apps, one app to a
 * row. Topic 2 puts two apps side by side in each row.
 */
package com.evralio.market.applist.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.evralio.market.Loopers;
import com.evralio.market.StubServer;
import com.evralio.market.Views;
import com.evralio.market.download.Downloads;
import com.yyp.market.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class TopicActivityTest {

    @Before
    public void setUp() throws Exception {
        // No MainActivity is built here, so unlike the other screen tests setUp does not set
        // must_app_shown.
        StubServer.start();
        Downloads.network(ConnectivityManager.TYPE_WIFI);
    }

    private static TopicActivity open(int topicId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class)
                .putExtra(TopicActivity.TOP_ID_KEY, topicId);
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        // The test takes lv_list becoming shown as the sign that the topic has loaded.
        Loopers.idleUntil(() -> activity.findViewById(R.id.lv_list).isShown());
        return activity;
    }

    @Test
    public void templateOneShowsItsChaptersWithOneAppARow() throws Exception {
        TopicActivity activity = open(1);
        // tv_left holds the topic's title.
        assertEquals("单机游戏精选", ((TextView) activity.findViewById(R.id.tv_left)).getText().toString());
        List<String> texts = Views.texts(activity.findViewById(R.id.lv_list));
        // each chapter's title and words, then its apps
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("休闲时光", "随时玩几局，轻松又解压。", "消除乐园", "数独挑战", "开心农场主",
                "刺激冒险", "天空飞行")));
        // The first chapter's last app comes before the second chapter's title, so the chapters
        // keep their order.
        assertTrue(texts.indexOf("开心农场主") < texts.indexOf("刺激冒险"));
    }

    @Test
    public void otherTemplatesShowTwoAppsARow() throws Exception {
        TopicActivity activity = open(2);
        TextView first = Views.withText(activity.findViewById(R.id.lv_list), "聊天星球");
        // Goes three parents up from the first app's title to the row. tv_title2 in that row holds
        // the second app, which shows both apps share one row.
        View row = (View) first.getParent().getParent().getParent();
        assertEquals("悦听音乐", ((TextView) row.findViewById(R.id.tv_title2)).getText().toString());
    }
}
