package com.evralio.market.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.yyp.market.R;

/**
 * 页面基类：布局中的公共标题栏，左侧tv_left为标题和返回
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
}
