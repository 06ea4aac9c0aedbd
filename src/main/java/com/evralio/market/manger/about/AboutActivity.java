/*
 * Shows the app's version line and the official-site text, and turns four rows into actions: a
 * self-update check, opening the official URL in a browser, and opening the usage agreement and
 * user plan screens. onCreate inflates the layout and binds views through ButterKnife. initView
 * then wires the listeners and builds the site text, which also records officialUrl. onClick
 * dispatches on the view id. The update check runs only when the network is available and no check
 * is running, and the updating flag and a spinning icon follow the callback's start, complete and
 * failure events.
 */
package com.evralio.market.manger.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evralio.market.base.AnimatedBaseActivity;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.MarketApp;
import com.evralio.market.util.NetworkUtils;
import com.evralio.market.util.ToastUtils;
import com.evralio.market.manger.settings.UsageAgreementActivity;
import com.evralio.market.manger.settings.UserPlanActivity;
import com.evralio.market.manger.updae.UpdateManager;
import com.yyp.market.R;

/**
 * Every bound row uses this activity as its click listener, so all actions meet in onClick.
 */
public class AboutActivity extends AnimatedBaseActivity implements View.OnClickListener {

    @BindView(R.id.version_info)
    TextView tvVersionInfo;
    @BindView(R.id.official_info)
    TextView tvOfficialInfo;
    @BindView(R.id.check_update)
    View verInfoLayout;
    @BindView(R.id.iv_new_version)
    ImageView iv_new_version;

    @BindView(R.id.go_to_office)
    View officialLayout;

    @BindView(R.id.go_to_license)
    View licenseLayout;

    @BindView(R.id.go_to_userplan)
    View userplanLayout;

    /**
     * Taken from the first link in the site text; it stays null when that text has no link, and
     * the official row then does nothing.
     */
    private String officialUrl;
    /**
     * True from the update callback's onStart until onComplete or onFailure; while it is true,
     * taps on the check row are ignored.
     */
    private boolean updating = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding must run before initView, which uses the bound fields.
        ButterKnife.bind(this);
        initView();

    }


    private void initView() {

        verInfoLayout.setOnClickListener(this);
        officialLayout.setOnClickListener(this);
        licenseLayout.setOnClickListener(this);
        userplanLayout.setOnClickListener(this);
        setLeftTitle(R.string.about);
        // MarketApp.appName is passed as the format argument of the version string.
        tvVersionInfo.setText(getString(R.string.about_version_info, MarketApp.appName));
        initOfficialInfo();
    }

    /**
     * Replaces the first link of the official web text with a span that clicks the official layout.
     */
    private void initOfficialInfo() {

        SpannableString spannable = new SpannableString(this.getText(R.string.about_official_web));
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        // Only the first URLSpan is replaced; when there is none, the text is shown unchanged.
        if (spans != null && spans.length > 0) {
            URLSpan span = spans[0];

            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flag = spannable.getSpanFlags(span);


            officialUrl = span.getURL();
            // Tapping the link performs a click on the official row, so both paths go through
            // onClick and open the same officialUrl.
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    officialLayout.performClick();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            // The new spans reuse the link's start, end and flags; for example, a link over
            // characters 10 to 25 gets the click and colour spans over 10 to 25. Removing the
            // URLSpan afterwards leaves the click span as the only handler there.
            spannable.setSpan(clickSpan, start, end, flag);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.getApplicationContext(), R.color.colorMain)), start, end, flag);
            spannable.removeSpan(span);
        }
        tvOfficialInfo.setText(spannable);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.check_update) {
            // With no network a toast is shown and no check starts.
            if (!NetworkUtils.isNetworkAvailable(AppPrefs.getAppContext())) {
                ToastUtils.show(getString(R.string.show_status_too_many_retires));
            } else {
                if (!updating) {
                    // The badge is hidden first; onStart then reuses the same image view as a
                    // spinning loading icon.
                    iv_new_version.setVisibility(View.INVISIBLE);
                    UpdateManager.checkSelfUpdate(new UpdateManager.SelfUpdateCallback() {
                        @Override
                        public void onStart() {
                            updating = true;
                            iv_new_version.setImageResource(R.drawable.about_update_loading);
                            iv_new_version.setVisibility(View.VISIBLE);
                            startRotateAnimation(AppPrefs.getAppContext(), R.anim.about_update_loading_rotate, iv_new_version);

                        }

                        @Override
                        public void onComplete() {

                            updating = false;
                            // The rotation is cleared before hiding, so the animation itself stops
                            // and not just the view.
                            iv_new_version.clearAnimation();
                            iv_new_version.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onFailure() {
                            updating = false;
                            iv_new_version.clearAnimation();
                            iv_new_version.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        } else if (R.id.go_to_office == id) {
            if (!TextUtils.isEmpty(officialUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The view intent is started with FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(officialUrl));
                startActivity(intent);
            }
        } else if (R.id.tv_left == id) {
            finish();
        } else if (R.id.go_to_license == id) {
            startActivity(new Intent(this, UsageAgreementActivity.class));
        } else if (R.id.go_to_userplan == id) {
            startActivity(new Intent(this, UserPlanActivity.class));
        }
    }

    private void startRotateAnimation(Context ctx, int animId, View target) {
        Animation animation = AnimationUtils.loadAnimation(ctx, animId);
        LinearInterpolator lin = new LinearInterpolator();
        // Replaces whatever interpolator the animation resource sets, so the spin runs at a steady
        // speed.
        animation.setInterpolator(lin);
        target.startAnimation(animation);
    }


}
