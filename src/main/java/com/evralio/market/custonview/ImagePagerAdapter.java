/*
 * Supplies banner images to a pager. With looping on, it reports Integer.MAX_VALUE pages and maps
 * each page back onto the list with modulo. The constructor stores the list and, on Wi-Fi, asks
 * Fresco to prefetch every banner image to disk. getView reuses recycled views through a
 * ViewHolder and tags each view with its banner. One shared click listener reads that tag and
 * reports the banner, its list index and mTag. setSource refills the list and resetSize turns
 * looping on only for two or more banners.
 */
package com.evralio.market.custonview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evralio.market.util.NetworkUtils;
import com.evralio.market.mode.Banner;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    private Context mContext;
    private List<Banner> banners;
    /**
     * Cached list length, refreshed only by the constructor and resetSize.
     */
    private int size;
    private boolean isInfiniteLoop;
    private String mTag;
    private OnItemClickListener onItemClickListener;


    /**
     * The index comes from indexOf on the list, so it is the banner's real list position, not the
     * pager position.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Banner banner = (Banner) v.getTag(R.id.banner_tag);
            if (onItemClickListener != null && banner != null) {
                onItemClickListener.onItemClicked(banner, mTag, banners.indexOf(banner));
            }
        }
    };

    public void setTag(String tag) {
        mTag = tag;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClicked(Banner banner, String tag, int position);
    }

    public ImagePagerAdapter(Context context, List<Banner> banners) {
        this.mContext = context;
        this.banners = banners;
        // A null list counts as zero banners.
        this.size = (banners == null) ? 0 : banners.size();
        isInfiniteLoop = false;
        //wifi下预取banner图
        if (NetworkUtils.isWifiConnected(this.mContext) && banners != null) {
            for (Banner banner : banners) {
                ImageRequest imgReq = ImageRequestBuilder.newBuilderWithSource(
                        UriUtil.parseUriOrNull(banner.getImg_url())
                ).build();
                Fresco.getImagePipeline().prefetchToDiskCache(imgReq, null);
            }
        }
    }

    public void resetSize() {
        this.size = (banners == null) ? 0 : banners.size();
        // With one banner there is nothing to cycle through, so the pager shows it as a single
        // page.
        if (size > 1)
            setInfiniteLoop(true);
        else
            setInfiniteLoop(false);
    }

    /**
     * When the constructor was given a list, that same list is cleared and refilled here, from a
     * copy of the given one, which may be that same list.
     */
    public void setSource(List<Banner> banners) {
        // The copy is taken before the clear, so that a call passing the adapter's own list does
        // not empty the source.
        banners = new ArrayList<>(banners);
        if (this.banners != null) {
            this.banners.clear();
        } else {
            this.banners = new ArrayList<>();
        }
        this.banners.addAll(banners);
        resetSize();
        this.notifyDataSetChanged();
    }

    public ImagePagerAdapter(Context context, ArrayList<Banner> banners, boolean isInfiniteLoop) {
        this(context, banners);
        // Overrides the default of false unless there is no banner; resetSize later replaces it
        // based on size.
        this.isInfiniteLoop = isInfiniteLoop && size > 0;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : size;
    }

    /**
     * get really position
     */
    @Override
    public int getPosition(int position) {
        // For example, with three banners page 7 maps to banner 1 and page 3 maps back to banner
        // 0.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.banner_layout, container, false);
            holder.imageView = ((ImageView) convertView.findViewById(R.id.sdw));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The banner goes under a keyed tag because the plain tag already holds the ViewHolder.
        convertView.setTag(R.id.banner_tag, banners.get(getPosition(position)));
        convertView.setOnClickListener(this.onClickListener);
        holder.imageView.setImageURI(UriUtil.parseUriOrNull(banners.get(getPosition(position)).getImg_url()));

        return convertView;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained; it changes getCount only when the pager next
     * queries it.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {
        ImageView imageView;
    }

}
