package com.evralio.market.base;

import android.graphics.PointF;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.market.custonview.download.PointEvaluator;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.yyp.market.R;

/**
 * 页面基类：布局中的公共标题栏，左侧tv_left为标题和返回；开始下载时图标飞向下载入口的动画
 */
public class AnimatedBaseActivity extends FragmentActivity {

    /**
     * 返回键点击交给实现了OnClickListener的页面，否则关闭页面
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View left = findViewById(R.id.tv_left);
        if (left != null) {
            left.setOnClickListener(this instanceof View.OnClickListener ? (View.OnClickListener) this
                    : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setLeftTitle(int resId) {
        setLeftTitle(getString(resId));
    }

    public void setLeftTitle(String title) {
        TextView left = (TextView) findViewById(R.id.tv_left);
        if (left != null) {
            left.setText(title);
        }
    }

    /**
     * 应用图标沿曲线从列表中的位置飞向标题栏的下载入口（menu_right_layout）；没有下载入口时不做动画
     */
    public void flyToCart(ImageView iconView, String iconUrl) {
        View cart = findViewById(R.id.menu_right_layout);
        if (cart == null) {
            return;
        }
        final ViewGroup root = (ViewGroup) getWindow().getDecorView();
        int[] start = new int[2];
        int[] end = new int[2];
        iconView.getLocationInWindow(start);
        cart.getLocationInWindow(end);
        int size = iconView.getWidth();
        final SimpleDraweeView flying = new SimpleDraweeView(this);
        flying.setImageURI(UriUtil.parseUriOrNull(iconUrl));
        root.addView(flying, new FrameLayout.LayoutParams(size, size));
        ValueAnimator animator = ValueAnimator.ofObject(new PointEvaluator(size, size),
                new PointF(start[0] + size / 2f, start[1] + size / 2f),
                new PointF(end[0] + cart.getWidth() / 2f, end[1] + cart.getHeight() / 2f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                ViewHelper.setX(flying, point.x);
                ViewHelper.setY(flying, point.y);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                root.removeView(flying);
            }
        });
        animator.setDuration(500).start();
    }
}
