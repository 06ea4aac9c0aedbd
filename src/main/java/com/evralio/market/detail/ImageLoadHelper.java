/*
 * Builds a placeholder for a drawee view from a local drawable resource. The image pipeline
 * decodes the resource at the requested size. When a bitmap arrives, it is centered over a
 * rectangle in the default background color, and the pair is installed as the view's placeholder.
 * Results are delivered on the UI thread, so the callback can change the view hierarchy directly.
 */
package com.evralio.market.detail;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evralio.market.base.AppPrefs;
import com.yyp.market.R;

class ImageLoadHelper {
	static void loadImageWithPlaceholder(final SimpleDraweeView view, int resId, int width, int height){
		// ResizeOptions ask the pipeline to decode the resource down toward width by height
		// pixels; the screenshot adapter passes 60 by 50.
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(resId)
				.setResizeOptions(new ResizeOptions(width, height)).build();
		DataSource<CloseableReference<CloseableImage>> dataSource =
				Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
		dataSource.subscribe(new BaseBitmapDataSubscriber() {
			@Override
			protected void onNewResultImpl(Bitmap bitmap) {
				if (bitmap != null) {
					ShapeDrawable placeDrawable = new ShapeDrawable(new RectShape());
					placeDrawable.getPaint().setColor(ContextCompat.getColor(AppPrefs.getAppContext(), R.color.default_bg_color));
					// Zero padding keeps the background layer from insetting the bitmap layer
					// inside the LayerDrawable.
					placeDrawable.setPadding(new Rect());
					BitmapDrawable bitmapDrawable =  new BitmapDrawable(AppPrefs.getAppContext().getResources(), bitmap);
					// The centered bitmap keeps its own size while FIT_XY below stretches the
					// whole layer, so only the colored background fills the view.
					bitmapDrawable.setGravity(Gravity.CENTER);
					Drawable[] drawables = new Drawable[2];
					drawables[0] = placeDrawable;
					drawables[1] = bitmapDrawable;
					LayerDrawable layerDrawable = new LayerDrawable(drawables);
					view.getHierarchy().setPlaceholderImage(layerDrawable, ScalingUtils.ScaleType.FIT_XY);
				}
			}

			// If decoding fails, the view keeps whatever placeholder it already had.
			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

			}

			@Override
			public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
				super.onCancellation(dataSource);
			}
		}, UiThreadImmediateExecutorService.getInstance());
	}
}
