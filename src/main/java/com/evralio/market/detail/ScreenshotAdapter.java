/*
 * Feeds a horizontal list of screenshot thumbnails from an array of image URLs and reports taps by
 * position. Each newly created view first gets the local placeholder. Binding then sets the image
 * URI and records the position in a view tag. The adapter is itself the click listener for every
 * item: it reads that tag back and forwards it to the registered listener.
 */
package com.evralio.market.detail;

import com.facebook.common.util.UriUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evralio.market.base.AppPrefs;
import com.yyp.market.R;

public class ScreenshotAdapter extends RecyclerView.Adapter implements View.OnClickListener{

	private String[] imageUrls;
	private OnImageClickListener clickListener;

	public interface OnImageClickListener {
		void onItemClick(int position);
	}

	public ScreenshotAdapter(String[] imageUrls) {
		this.imageUrls = imageUrls;
	}

	public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
		clickListener = onImageClickListener;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The item layout must inflate to a SimpleDraweeView, because both this cast and the
		// placeholder helper depend on it.
		SimpleDraweeView view = (SimpleDraweeView) LayoutInflater.from(AppPrefs.getAppContext())
				.inflate(R.layout.app_screenshot, parent, false);
		ImageLoadHelper.loadImageWithPlaceholder(view, R.drawable.default_big_content, 60, 50);
		// An anonymous subclass is used because RecyclerView.ViewHolder is abstract.
		return new RecyclerView.ViewHolder(view){};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder == null) {
			return;
		}
		View view = holder.itemView;
		// The position check skips any index beyond the end of the URL array.
		if (view != null && view instanceof ImageView && position < imageUrls.length) {
			((ImageView) view).setImageURI(UriUtil.parseUriOrNull(imageUrls[position]));
			view.setOnClickListener(this);
			view.setTag(R.id.position, position);
		}
	}

	@Override
	public int getItemCount() {
		return imageUrls == null ? 0 : imageUrls.length;
	}

	@Override
	public void onClick(View v) {
		// Taps made before a listener is set, or on views without an integer position tag, are
		// ignored.
		if (clickListener != null && (v.getTag(R.id.position) instanceof Integer)) {
			clickListener.onItemClick((Integer)v.getTag(R.id.position));
		}
	}
}
