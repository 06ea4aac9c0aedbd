/*
 * Looks up every view in an app list row once, when the row is inflated, so binding can set them
 * directly without searching again. The public fields are filled by AppListAdapter and by
 * AppItemBinder, which receives the whole holder along with its download progress, speed, size and
 * status widgets. The position field is written on each bind and read by the adapter's click
 * listener to find the tapped App.
 */
package com.evralio.market.applist.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.market.custonview.DownloadCallbackLayout;
import com.evralio.market.custonview.DownloadHideView;
import com.evralio.market.custonview.DownloadProgressBar;
import com.evralio.market.custonview.DownloadSizeView;
import com.evralio.market.custonview.DownloadSpeedLayout;
import com.evralio.market.custonview.DownloadSpeedView;
import com.evralio.market.custonview.DownloadStatusView;
import com.evralio.market.custonview.RecyclerViewP;
import com.yyp.market.R;

public class AppViewHolder extends RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder {
	public int position;

	public ImageView icon;
	public TextView title;
	public TextView signature;
	public TextView size;
	public TextView downloadCount;
	public TextView rank;
	public DownloadCallbackLayout countLayout;
	public DownloadSpeedLayout speedLayout;
	public DownloadSizeView downloadSize;
	public DownloadHideView introduce;
	public DownloadSpeedView speedView;
	public DownloadProgressBar progressBar;
	public DownloadStatusView downloadStatus;

	public AppViewHolder(View itemView) {
		super(itemView);
		icon = (ImageView) itemView.findViewById(R.id.iv_app_icon);
		title = (TextView) itemView.findViewById(R.id.tv_title);
		rank = (TextView) itemView.findViewById(R.id.tv_rank);
		signature = (TextView) itemView.findViewById(R.id.tv_signature);

		countLayout = (DownloadCallbackLayout) itemView
				.findViewById(R.id.rl_size_download_count);
		size = (TextView) itemView.findViewById(R.id.tv_size);
		downloadCount = (TextView) itemView
				.findViewById(R.id.tv_download_count);

		speedLayout = (DownloadSpeedLayout) itemView.findViewById(R.id.ll_download_size_speed);
		downloadSize = (DownloadSizeView) itemView
				.findViewById(R.id.tv_download_size);
		introduce = (DownloadHideView) itemView.findViewById(R.id.tv_introduce);
		speedView = (DownloadSpeedView) itemView.findViewById(R.id.tv_speed);

		progressBar = (DownloadProgressBar) itemView.findViewById(R.id.pb_progress);
		downloadStatus = (DownloadStatusView) itemView.findViewById(R.id.tv_download);
	}

	/**
	 * Depends on the row layout containing the rank view, because rank is used here without a null
	 * check.
	 */
	public void hideRank() {
		rank.setVisibility(View.GONE);
	}

	public void showRank() {
		rank.setVisibility(View.VISIBLE);
	}
}
