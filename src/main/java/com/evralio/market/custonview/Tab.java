/*
 * Builds one bottom-bar tab: a lazily inflated item view that holds a label TextView and a count
 * badge, styled by selection state. createInstance fills in the label, the command key and the two
 * top-icon resource ids. TabViewGroup then calls inflateView, applies setSelected, and on click
 * reads the tab back from the view's tag. getViewHolder creates the view holder the first time
 * inflateView, getView, setSelected or a badge method needs it, and later calls reuse it. The
 * badge shows counts capped at "99+", or an 8dp dot when changePoint marks an upgrade.
 */
package com.evralio.market.custonview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.util.DensityUtils;
import com.evralio.market.statistic.PushEvent;
import com.yyp.market.R;

public class Tab implements ITab {


    /**
     * Label text. It is written to the view only inside setSelected, so the view shows no label
     * until that runs.
     */
    public String title;
    private boolean isSelected = false;

    /**
     * Created once by getViewHolder and then cached; every styling method writes into its views.
     */
    private ViewHolder mViewHolder;

    /**
     * Command string returned by getCMD; TabViewGroup uses it as this tab's key.
     */
    public String eventCMD;
    public Integer topDrawableId;
    public Integer topDrawableIdSelected;
    public PushEvent event;

    @Override
    public View inflateView() {
        return getViewHolder().convertView;
    }

    /**
     * Inflates the item layout with no parent, so the layout root's params are dropped and the
     * host group supplies default params. The view's plain tag is set to this Tab, and
     * TabViewGroup's click listener casts it back to ITab to read the command.
     */
    private ViewHolder getViewHolder() {
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
            View convertView = LayoutInflater.from(AppPrefs.getAppContext()).inflate(R.layout.bottombaritem, null);

            mViewHolder.countView = (TextView) convertView.findViewById(R.id.countview);
            mViewHolder.bottomText = (TextView) convertView.findViewById(R.id.bottomtext);
            mViewHolder.convertView = convertView;

            convertView.setTag(this);
        }

        return mViewHolder;
    }


    @Override
    public String getCMD() {
        return eventCMD;
    }

    /**
     * 创建Tab
     *
     * @param topDrawableId           底部选中前的icon
     * @param topDrawableIdSelected   底部选中后的icon
     */
    public static Tab createInstance(String title, String eventCMD, Integer topDrawableId,
                                     Integer topDrawableIdSelected) {
        Tab tab = new Tab();
        tab.title = title;
        tab.eventCMD = eventCMD;
        tab.topDrawableId = topDrawableId;
        tab.topDrawableIdSelected = topDrawableIdSelected;
        return tab;
    }


    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        if (mViewHolder == null) {
            mViewHolder = getViewHolder();
        }

        if (this.isSelected) {
            // Selected state uses the main color with the selected icon above the text; unselected
            // uses gray text with the normal icon.
            mViewHolder.bottomText.setTextColor(AppPrefs.getAppContext().getResources().getColor(R.color.colorMain));
            mViewHolder.bottomText.setCompoundDrawablesWithIntrinsicBounds(0, topDrawableIdSelected, 0, 0);
        } else {
            mViewHolder.bottomText.setTextColor(AppPrefs.getAppContext().getResources().getColor(R.color.gray60));
            mViewHolder.bottomText.setCompoundDrawablesWithIntrinsicBounds(0, topDrawableId, 0, 0);
        }
        // The title is reapplied on every call, and this is how the label first appears.
        mViewHolder.bottomText.setText(title);
    }

    @Override
    public void ifShowRedNotify(int count) {
        // setSelected is called here to create the view holder and apply the current styling
        // before the badge is touched.
        if (mViewHolder==null){
            setSelected(isSelected);
        }
        if (count > 0) {
            String num = "";
            // Counts above 99 are capped: 150 shows "99+" and 7 shows "7". Zero or a negative
            // count takes the else branch and hides the badge.
            if (count > 99) {
                num = "99+";
            } else {
                num = String.valueOf(count);
            }
            mViewHolder.countView.setText(num);
            mViewHolder.countView.setVisibility(View.VISIBLE);

        } else {
            // Writing "0" lets hideRedNotify(false) tell that there is no count to restore.
            mViewHolder.countView.setText(String.valueOf(0));
            mViewHolder.countView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideRedNotify(boolean hide) {
        if (mViewHolder==null){
            setSelected(isSelected);
        }
        if (hide) {
            mViewHolder.countView.setVisibility(View.GONE);
        } else {
            // Unhiding restores the badge only when it holds a real count left by ifShowRedNotify,
            // so a cleared badge stays hidden.
            CharSequence countText = mViewHolder.countView.getText();
            if (!TextUtils.isEmpty(countText) && !"0".equals(countText)) {
                mViewHolder.countView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void changePoint(boolean isUpgrade) {
        // mViewHolder must already exist here, because this method does not use the lazy creation
        // the other methods use. An upgrade turns the badge into a fixed 8dp red dot. The other
        // branch only hides the badge and keeps that size and background.
        if (mViewHolder.countView != null) {
            if (isUpgrade) {
                ViewGroup.LayoutParams layoutParams = mViewHolder.countView.getLayoutParams();
                layoutParams.width = DensityUtils.dip2px(AppPrefs.getAppContext(), 8.0F);
                layoutParams.height = DensityUtils.dip2px(AppPrefs.getAppContext(), 8.0F);
                mViewHolder.countView.setLayoutParams(layoutParams);
                mViewHolder.countView.setBackgroundResource(R.drawable.red_circle_bg);
                mViewHolder.countView.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.countView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView() {
        // Returns the same cached view as inflateView.
        return inflateView();
    }

    @Override
    public ITab addClickEvent(PushEvent event) {
        // Returns this so the call can be chained after createInstance.
        this.event = event;
        return this;
    }

    @Override
    public PushEvent getClickEvent() {
        return event;
    }

    public static class ViewHolder {
        View convertView;
        TextView countView;
        TextView bottomText;
    }
}
