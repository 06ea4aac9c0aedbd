/*
 * A game-list screen built on SpecialListFragment. It fetches the index list for `listType`
 * through HttpClient and fills up to four banner images in a header. The header stays hidden until
 * at least one banner is bound. Each banner click opens the banner through TopicRouter, then sends
 * a statistic event with the banner's slot as "item_position". The push-state object holding those
 * events is built lazily once and shared by the click handlers.
 */
package com.evralio.market.applist.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.common.util.UriUtil;
import com.evralio.framework.http.SpecialCall;
import com.evralio.market.api.HttpClient;
import com.evralio.market.applist.SpecialListFragment;
import com.evralio.market.applist.subject.TopicRouter;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.PushState;
import com.evralio.market.util.ListUtils;
import com.evralio.market.mode.App;
import com.evralio.market.mode.Banner;
import com.evralio.market.mode.Topic;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.statistic.StatisticReporter;
import com.yyp.market.R;

import java.util.List;

public class GameChoiceFragment extends SpecialListFragment {
	private ImageView bannerViews[];
	private View headView;
	/**
	 * Key passed to getIndexList in createSpecialCall; "list_game" unless changed before the call
	 * is created.
	 */
	protected String listType = "list_game";

	@Override
	public String getTitle() {
		return "game_choice";
	}
	@Override
	public View createHeaderView(ViewGroup parent) {
		headView = LayoutInflater.from(AppPrefs.getAppContext()).inflate(R.layout.soft_head,
				parent, false);
		// Exactly four slots; showBanners fills at most this many, whatever the server returns.
		bannerViews = new ImageView[4];
		bannerViews[0] = (ImageView) headView.findViewById(R.id.sv1);
		bannerViews[1] = (ImageView) headView.findViewById(R.id.sv2);
		bannerViews[2] = (ImageView) headView.findViewById(R.id.sv3);
		bannerViews[3] = (ImageView) headView.findViewById(R.id.sv4);
		// Kept hidden so an empty header takes no space until showBanners binds a banner.
		headView.setVisibility(View.GONE);
		return headView;
	}

	@Override
	protected SpecialCall<App, Banner, Topic> createSpecialCall() {
		return HttpClient.get().getIndexList(listType);
	}

	/**
	 * Both paging-state hooks are overridden with empty bodies, so this screen shows nothing for
	 * them.
	 */
	@Override
	protected void showHasMore() {
	}

	@Override
	protected void showNoMore() {
	}

	@Override
	protected void showBanners(List<Banner> banners) {
		// Skips binding once the fragment is detached, since the click handlers rely on
		// getActivity().
		if (isAdded() == false) {
			return;
		}
		if (!ListUtils.isEmpty(banners)&&bannerViews != null && bannerViews.length != 0) {
			// Six banners fill all four slots and drop the last two; two banners fill slots 0 and
			// 1 and leave slots 2 and 3 as they were.
			int size = Math.min(banners.size(), bannerViews.length);
			for (int i = 0; i < size; i++) {
				final Banner banner = banners.get(i);
				bannerViews[i].setImageURI(UriUtil.parseUriOrNull(banner.getImg_url()));
				bannerViews[i].setClickable(true);
				// Copy of i for the anonymous listener; it is reported as the clicked banner's
				// position.
				final int index = i;
				bannerViews[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TopicRouter.open(getActivity(), banner);
						// cacheKeys is null until createCacheKeyProvider has run, so the statistic
						// is skipped in that case.
						if (cacheKeys != null
								&& cacheKeys.getUpdateEvent() != null) {
							StatisticReporter
									.sendPushEvent(PushEvent.buildEvent(cacheKeys
											.getUpdateEvent(), "item_position",
											String.valueOf(index)));
						}
					}
				});
			}
			// Shown only after at least one banner was bound; an empty or null list leaves
			// visibility unchanged.
			headView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public PushState createCacheKeyProvider() {
		// Built on first call and reused, so the same event objects back every later click.
		if (cacheKeys == null) {
			cacheKeys = new PushState();
			cacheKeys.setTitle("game_f");
			cacheKeys.setPackageName("game_data");
			cacheKeys.setIconUrl("game_time");
			cacheKeys.setDownloadEvent(PushEvent.buildEvent(
					"game_list_download"));
			cacheKeys.setInstallEvent(PushEvent.buildEvent(
					"game_list_click"));
			cacheKeys.setUpdateEvent(PushEvent.buildEvent("game_grid"));
		}
		return cacheKeys;
	}
}
