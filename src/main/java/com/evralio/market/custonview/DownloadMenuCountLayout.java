/*
 * Builds a toolbar button that shows a download icon with a centred count badge and opens the
 * download centre when tapped. The icon and a hidden TextView are stacked in the centre of a
 * RelativeLayout. setDownloadCount swaps the icon and shows the number. defaultDownloadCount feeds
 * it the sum of active and wait-for-Wi-Fi tasks from DownloadManager.
 */
package com.evralio.market.custonview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.manger.download.DownloadActivity;
import com.evralio.market.statistic.StatisticReporter;
import com.yyp.market.R;

import java.util.Map;

public class DownloadMenuCountLayout extends RelativeLayout {
    private ImageView imageView;
    private TextView textView;
    public DownloadMenuCountLayout(Context context) {
        // The shorter constructors chain to the three-argument form, so init runs once per
        // instance.
        this(context,null);
    }

    public DownloadMenuCountLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DownloadMenuCountLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        imageView = new ImageView(context);
        LayoutParams imageparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageparams.addRule(CENTER_IN_PARENT);
        imageView.setImageResource(R.drawable.menu_top_download);
        addView(imageView,imageparams);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorMain));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        // Starts INVISIBLE rather than GONE, so the layout keeps its size while no count is shown.
        textView.setVisibility(View.INVISIBLE);
        addView(textView,params);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens DownloadActivity first and then reports the main_downloadcenter
                // statistics event.
                toDownloadCenter();
                StatisticReporter.sendEvent("main_downloadcenter");
            }
        });
    }

    public void setDownloadCount(int count){
        // Counts above 99 are capped, so 150 shows 99+ and 7 shows 7; zero or negative counts
        // restore the plain icon and hide the text.
        if (count > 0){
            imageView.setImageResource(R.drawable.menu_top_count_download);
            textView.setVisibility(View.VISIBLE);
            if (count > 99){
                textView.setText("99+");
            }else{
                textView.setText(String.valueOf(count));
            }
        }else{
            imageView.setImageResource(R.drawable.menu_top_download);
            textView.setVisibility(View.INVISIBLE);
        }
    }

    public void defaultDownloadCount(){
        Map active  = DownloadManager.getInstance(AppPrefs.getAppContext()).getActiveTasks();
        Map waiting = DownloadManager.getInstance(AppPrefs.getAppContext()).getWaitingForWifiTasks();
        int totalcount = 0;
        // If either map is null the total stays 0 and the badge is hidden, even when the other map
        // holds tasks.
        if(active != null && waiting != null){
            totalcount = active.size()+ waiting.size();
        }
        setDownloadCount(totalcount);
    }


    private void toDownloadCenter(){
        Intent intent = new Intent(getContext(), DownloadActivity.class);
        getContext().startActivity(intent);
    }
}
