/*
 * A custom pull-to-refresh header that PtrFrameLayout drives through the PtrUIHandler callbacks.
 * It inflates a layout with a rotating image, a progress view and a label, then changes their
 * visibility and text as the frame goes from prepare to refreshing to complete and back to reset.
 * While the user pulls, onUIPositionChange turns the vertical offset into a rotation matrix on the
 * image. It also swaps the label when the offset crosses the frame's refresh threshold under
 * touch. The completed state takes its image and text from a status that callers set with
 * setCompleteStatus before the refresh finishes.
 */
package com.evralio.market.custonview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yyp.market.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrHeader extends FrameLayout implements PtrUIHandler {

    private ImageView iv_refresh_rotate;
    private TextView tv_ptr;
    private View fl_header, progressbar;

    private Drawable rotateDrawable;

    /**
     * These are the values for setCompleteStatus. Any status other than STATUS_WITHOUT_NETWORK
     * shows the success image and text.
     */
    public final static int STATUS_REFRESH_COMPLETE = 0x01;
    public final static int STATUS_WITHOUT_NETWORK = 0x02;

    //3-图片和文字旋转的速度
    private static final float FRICTION = 3.0f;
    /**
     * Defaults to 150 and is replaced by the integer at index 0 of the PtrClassicHeader attribute
     * array when that attribute is present.
     */
    private int mRotateAniTime = 150;
    /**
     * One matrix is reused for every pull, and setRotate replaces its contents each time. It only
     * affects drawing while the image uses ScaleType.MATRIX, which onUIRefreshPrepare sets.
     */
    private Matrix headMatrix;
    /**
     * These hold half the drawable's intrinsic size, so the image turns about its centre; a 48x48
     * drawable gives 24,24. They stay 0 if the drawable fails to load.
     */
    private float mPivotX, mPivotY;
    /**
     * Starts at 0, so the success state is shown by default. The header never clears it, so a
     * network-failure status stays until a caller sets another value.
     */
    private int completeStatus;

    /**
     * 设置标记 刷新结束时会用到
     * @param status int
     */
    public void setCompleteStatus(int status) {
        completeStatus = status;
    }

    public PtrHeader(Context context) {
        super(context);
        initViews(null);
    }

    public PtrHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public PtrHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        // In the one-argument constructor attrs is null, so only defaults come back from the
        // library's PtrClassicHeader styleable.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, in.srain.cube.views.ptr.R.styleable.PtrClassicHeader, 0, 0);
        if (arr != null) {
            mRotateAniTime = arr.getInt(0, mRotateAniTime);
            // Recycling hands the array back for reuse, so it must come after the read.
            arr.recycle();
        }

        // Inflating with this as root attaches the layout to this FrameLayout and returns it, so
        // the lookups below search the inflated children.
        final View header = LayoutInflater.from(getContext()).inflate(R.layout.prt_header, this);
        iv_refresh_rotate = (ImageView) header.findViewById(R.id.iv_refresh_rotate);
        fl_header = header.findViewById(R.id.fl_header);
        tv_ptr = (TextView) header.findViewById(R.id.tv_ptr);
        progressbar = header.findViewById(R.id.progressbar);
        resetHeadView();

        // The matrix is installed before any pull, so pullEvent only has to change it and set it
        // again.
        headMatrix = new Matrix();
        iv_refresh_rotate.setImageMatrix(headMatrix);
        loadImage();
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        rotateDrawable = getResources().getDrawable(R.drawable.refresh_wheel_arrow);
        if (rotateDrawable != null) {
            mPivotX = Math.round(rotateDrawable.getIntrinsicWidth() / 2f);
            mPivotY = Math.round(rotateDrawable.getIntrinsicHeight() / 2f);
        }
    }

    /**
     * 重制顶部view的状态
     */
    private void resetHeadView() {
        iv_refresh_rotate.setVisibility(View.INVISIBLE);
        progressbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frameLayout) {
        resetHeadView();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frameLayout) {
        //start showing the arrow image
        progressbar.setVisibility(View.INVISIBLE);
        // The drawable and MATRIX scale type are restored here because onUIRefreshComplete swapped
        // in a centred status icon. Half alpha marks that the threshold is not yet reached.
        iv_refresh_rotate.setImageDrawable(rotateDrawable);
        iv_refresh_rotate.setVisibility(View.VISIBLE);
        tv_ptr.setVisibility(View.VISIBLE);
        setRotateAlpha(0.5f);
        iv_refresh_rotate.setScaleType(ImageView.ScaleType.MATRIX);
        tv_ptr.setText(R.string.pull_refresh);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frameLayout) {
        // During the refresh, the progress view replaces the arrow.
        iv_refresh_rotate.setVisibility(View.INVISIBLE);
        progressbar.setVisibility(View.VISIBLE);
        tv_ptr.setVisibility(View.VISIBLE);
        tv_ptr.setText(R.string.refreshing);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frameLayout) {
        iv_refresh_rotate.setVisibility(View.INVISIBLE);
        iv_refresh_rotate.clearAnimation();
        progressbar.setVisibility(View.GONE);
        if (completeStatus == STATUS_WITHOUT_NETWORK) {
            // CENTER draws the status icon unrotated, ignoring the rotation matrix from the last
            // pull.
            iv_refresh_rotate.setScaleType(ImageView.ScaleType.CENTER);
            iv_refresh_rotate.setImageResource(R.drawable.refresh_faile);
            tv_ptr.setText(R.string.net_error);
        } else {
            iv_refresh_rotate.setScaleType(ImageView.ScaleType.CENTER);
            iv_refresh_rotate.setImageResource(R.drawable.refresh_complete);
            tv_ptr.setText(R.string.refreshed);
        }
        iv_refresh_rotate.setVisibility(View.VISIBLE);
        tv_ptr.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                                   PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();
        // Rotation is applied on every position change, including when the frame scrolls back
        // without touch.
        pullEvent(currentPos);
        // status 2: pulling, not yet refreshing
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                crossRotateLineFromBottomUnderTouch(frame);
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                crossRotateLineFromTopUnderTouch(frame);
            }
        }
    }

    private void pullEvent(int currentPos) {
        // For currentPos 90, FRICTION 3 gives -30. With a 60px header, degrees = 30/60*90 = 45.
        // Positions 0 and 1 round to 0 and leave the previous angle in place.
        int rotation = Math.round(-currentPos / FRICTION);
        int headHeight = getHeaderSize();
        if (rotation == 0) {
            return;
        } else {
            float degrees = ((float) Math.abs(rotation) / headHeight) * 90;
            headMatrix.setRotate(degrees, mPivotX, mPivotY);
            iv_refresh_rotate.setImageMatrix(headMatrix);
        }
    }

    /**
     * Returns 0 when the header view is missing or not yet laid out.
     */
    private int getHeaderSize() {
        if (fl_header != null) {
            return fl_header.getHeight();
        }
        return 0;
    }

    private void crossRotateLineFromBottomUnderTouch(PtrFrameLayout frame) {
        tv_ptr.setVisibility(VISIBLE);
        setRotateAlpha(0.5f);

        tv_ptr.setText(R.string.pull_refresh);
    }

    private void crossRotateLineFromTopUnderTouch(PtrFrameLayout frame) {
        // Only in release-to-refresh mode is the user told to let go; the image goes to full alpha
        // to mark the threshold as passed.
        if (!frame.isPullToRefresh()) {
            tv_ptr.setVisibility(VISIBLE);
            tv_ptr.setText(R.string.cube_ptr_release_to_refresh);
            setRotateAlpha(1f);
        }
    }

    private void setRotateAlpha(float alpha) {
        if (iv_refresh_rotate != null) {
            // Float alpha exists from API 11. Older devices use the 0–255 int form, where 0.5
            // becomes 127.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                iv_refresh_rotate.setAlpha(alpha);
            } else {
                iv_refresh_rotate.setAlpha((int) (alpha * 255));
            }
        }
    }
}
