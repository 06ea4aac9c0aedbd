/*
 * Evaluates a point along a cubic Bézier path from start to end for an animated value, shifted by
 * half the given size so that an item of that width and height is centered on the path. The
 * curve's inner control points come from the endpoints alone. The first keeps the start's y at the
 * midpoint x, and the second sits at the end's x and the midpoint y.
 */
package com.evralio.market.custonview.download;

import android.graphics.PointF;

import com.nineoldandroids.animation.TypeEvaluator;

public class PointEvaluator implements TypeEvaluator<PointF> {

    private int mWidth;
    private int mHeight;

    public PointEvaluator(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }


    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        // Half the item size is subtracted from the curve point, turning a center position into a
        // top-left position.
        float offsetWidth = ((float) mWidth / 2);
        float offsetHeight = ((float) mHeight / 2);

        PointF point = nextCubicBezierPoint(fraction, startValue, endValue);

        return new PointF(point.x - offsetWidth, point.y - offsetHeight);
    }

    //三次贝塞尔曲线
    private PointF nextCubicBezierPoint(float fraction, PointF p1, PointF p2) {
        // Cubic Bernstein weights (1-t)^3, 3t(1-t)^2, 3t^2(1-t) and t^3, which sum to 1, so
        // fraction 0 yields the start point and 1 yields the end point.
        float fullTime = fraction;
        float threeFraction = 1 - fullTime;
        float threeFractionSq = threeFraction * threeFraction;
        float threeFractionCub = threeFractionSq * threeFraction;
        float fractionSq = fullTime * fullTime;
        float fractionCub = fractionSq * fullTime;

        // Worked example at fraction 0.5 from (0,0) to (100,200): the weights 1/8, 3/8, 3/8, 1/8
        // give x = 50*3/8 + 100*3/8 + 100/8 = 68.75 and y = 100*3/8 + 200/8 = 62.5. With width and
        // height 20, evaluate returns (58.75, 52.5).
        float[] px = {p1.x, (p1.x + p2.x) / 2, p2.x, p2.x};
        float[] py = {p1.y, p1.y, (p1.y + p2.y) / 2, p2.y};

        float thirdTime = 3 * fullTime;

        float multipliedPercent1 = threeFractionSq * thirdTime;
        float multipliedPercent2 = threeFraction * thirdTime * fullTime;

        float xn = (px[0] * threeFractionCub)
                + (px[1] * multipliedPercent1)
                + (px[2] * multipliedPercent2)
                + (px[3] * fractionCub);

        float yn = (py[0] * threeFractionCub)
                + (py[1] * multipliedPercent1)
                + (py[2] * multipliedPercent2)
                + (py[3] * fractionCub);

        return new PointF(xn, yn);
    }
}
