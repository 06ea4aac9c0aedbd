/*
 * Shows a dialog of detail images that the user pages through, with one radio-button indicator per
 * page. The caller passes comma-separated big and small image URL lists and a start index as
 * arguments. onCreateView finds the pager and indicator group, and onActivityCreated then builds
 * the adapter and indicators, so that order is required. Each page shows its small image under a
 * spinner while the image pipeline decodes the big one, then swaps in the big image.
 * onPageSelected keeps the checked indicator in step with the page, and tapping any page dismisses
 * the dialog.
 */
package com.evralio.market.detail;

import com.facebook.common.util.UriUtil;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.custonview.CustomDialogFragment;
import com.evralio.market.custonview.DrawableCenterRadioButton;
import com.evralio.market.util.PackageLauncher;
import com.yyp.market.R;

import java.lang.ref.WeakReference;

/**
 * a paged dialog to display detail images.
 */
@SuppressWarnings("deprecation")
public class ImagePagerDialog extends CustomDialogFragment implements ViewPager.OnPageChangeListener {

    /**
     * Set in onCreateView; onActivityCreated and selectIndicator assume it is already non-null.
     */
    private ViewPager viewPager;

    /**
     * Holds one indicator child per page, in page order, so a page position is also a child index.
     */
    private RadioGroup indicatorGroup;

    /**
     * No arguments are set here; the caller must set a Bundle with the URL keys before the dialog
     * is shown, because onActivityCreated reads getArguments() without a null check.
     */
    public static ImagePagerDialog newInstance() {
        return new ImagePagerDialog();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.details_pager_screen, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        indicatorGroup = (RadioGroup) view.findViewById(R.id.indicator);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both URL lists must be stored as String values; any other CharSequence type would fail
        // this cast.
        String bigImageUrls = (String) getArguments().getCharSequence("big_images_url");
        String smallImageUrls = (String) getArguments().getCharSequence("small_images_url");
        // If either list is null or empty, no adapter and no indicators are created, and the
        // dialog stays blank.
        if (!TextUtils.isEmpty(bigImageUrls) && !TextUtils.isEmpty(smallImageUrls)) {
            // split drops trailing empty strings, so "a,b," gives two URLs, not three.
            String[] bigImageArr = bigImageUrls.split(",");
            String[] smallImageArr = smallImageUrls.split(",");
            // Page count is the shorter list, e.g. 7 big and 3 small URLs give 3 pages, so every
            // position indexes both arrays.
            int count = bigImageArr.length;
            count = smallImageArr.length < count ? smallImageArr.length : count;
            viewPager.setAdapter(new BigImagePagerAdapter(bigImageArr, smallImageArr, count, this));
            // Defaults to 0 when the key is absent.
            int index = getArguments().getInt("big_image_index");
            viewPager.setCurrentItem(index);
            // The listener is registered after the start page is set, so the first checked
            // indicator comes from the selectIndicator call after the loop.
            viewPager.setOnPageChangeListener(this);
            for (int i = 0; i < count; i++) {
                // Inflated with no parent, so its layout params are supplied when it is added to
                // the group.
                View child = View.inflate(
                        AppPrefs.getAppContext(), R.layout.indicator, null);
                // RadioGroup.check selects by id, and every child comes from the same layout, so
                // each needs its own id.
                child.setId(PackageLauncher.generateViewId());
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                         ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = (int) getResources().getDimension(R.dimen.default_4dp);
                // Indicators ignore taps, so only a page change can move the checked button.
                child.setClickable(false);
                indicatorGroup.addView(child, params);
            }
            // Runs after all children are added because selectIndicator looks the child up by
            // index.
            selectIndicator(index);
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a plain Dialog with the Transparent style, so the fragment's inflated view makes up
        // the whole visible dialog.
        return new Dialog(getActivity(), R.style.Transparent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the checked indicator in step with swipes.
        selectIndicator(position);
    }
    
    /**
     * An index with no child, such as one past the last page, gives null, and instanceof skips it
     * without error. A child whose type is not DrawableCenterRadioButton is also skipped.
     */
    private void selectIndicator(int index) {
        View childView = indicatorGroup.getChildAt(index);
        if (childView instanceof DrawableCenterRadioButton) {
            int id = childView.getId();
            indicatorGroup.check(id);
        }
    } 
    
    /**
     * Builds one page per URL pair. It is static and holds the dialog only through a weak
     * reference, which the click handler checks before dismissing.
     */
    private static class BigImagePagerAdapter extends PagerAdapter {

        private final String[] bigImageUrls;

        private final String[] smallImageUrls;

        /**
         * The caller passes the shorter array length, so every position below it indexes both
         * arrays.
         */
        private final int count;

        private WeakReference<ImagePagerDialog> dialogRef;

        BigImagePagerAdapter(String[] bigImageUrls, String[] smallImageUrls, int count,
                ImagePagerDialog dialog) {
            this.bigImageUrls = bigImageUrls;
            this.smallImageUrls = smallImageUrls;
            this.count = count;
            this.dialogRef = new WeakReference<ImagePagerDialog>(dialog);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned as this position's key object.
            container.removeView((View) object);

        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Each page is inflated from its own item layout and is not attached yet; addView
            // below attaches it.
            final View view = LayoutInflater.from(AppPrefs.getAppContext()).inflate(R.layout.details_pager_screen_item,
                    container, false);
            WeakReference<View> viewRef = new WeakReference<View>(view);
            final SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.iv_big_img);
            final View loadingLayout = view.findViewById(R.id.layout_loading);
            final ImageView loadingView = (ImageView)view.findViewById(R.id.iv_loading);
            // A failed load shows the default background, stretched with FIT_XY.
            imageView.getHierarchy().setFailureImage(
                    ContextCompat.getDrawable(AppPrefs.getAppContext(), R.drawable.detail_default_screen_item_bg),
                    ScalingUtils.ScaleType.FIT_XY);

            // The whole page is the click target. dismissAllowingStateLoss also works after the
            // host's state is saved.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogRef != null) {
                        ImagePagerDialog dialog = dialogRef.get();
                        if (dialog != null)
                            dialog.dismissAllowingStateLoss();
                    }
                }
            });
            
            // Both arrays are indexed by the same position, so page N pairs small URL N with big
            // URL N.
            String smallImageUrl = smallImageUrls[position];
            String bigImageUrl = bigImageUrls[position];
            if (viewRef.get() != null) {
                // show the small image with a spinner while the big one is fetched
                imageView.setImageURI(UriUtil.parseUriOrNull(smallImageUrl));
                loadingLayout.setVisibility(View.VISIBLE);
                // Spins from 0 to 359 degrees about the view's centre, one turn every 800 ms,
                // repeating without end. The linear interpolator keeps the speed even.
                RotateAnimation rotateAnim = new RotateAnimation(0, 359,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnim.setRepeatCount(Animation.INFINITE);
                rotateAnim.setRepeatMode(Animation.RESTART);
                rotateAnim.setDuration(800);
                rotateAnim.setInterpolator(new LinearInterpolator());
                loadingView.startAnimation(rotateAnim);
                // The big image is decoded in the background. The subscriber runs on the UI thread
                // through UiThreadImmediateExecutorService, which is why its callbacks may touch
                // the views.
                Fresco.getImagePipeline()
                        .fetchDecodedImage(ImageRequest.fromUri(UriUtil.parseUriOrNull(bigImageUrl)),
                                null)
                        .subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            protected void onNewResultImpl(Bitmap bitmap) {
                                // The decoded bitmap only signals success; the view then loads the
                                // big URI itself. On a null result the small image stays.
                                if (bitmap != null) {
                                    imageView.setImageURI(UriUtil.parseUriOrNull(bigImageUrls[position]));
                                }
                                // Success, failure and cancellation all stop and hide the spinner,
                                // so it never stays on screen after the fetch ends.
                                loadingView.clearAnimation();
                                loadingLayout.setVisibility(View.GONE);
                            }

                            @Override
                            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                loadingView.clearAnimation();
                                loadingLayout.setVisibility(View.GONE);

                            }

                            @Override
                            public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                // Lets the base subscriber handle the cancellation before the
                                // spinner is hidden.
                                super.onCancellation(dataSource);
                                loadingView.clearAnimation();
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }, UiThreadImmediateExecutorService.getInstance());
            }
            // The view is returned as the page key, which isViewFromObject compares by equals.
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view itself as the key object.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores what it receives, so pages are
            // rebuilt from the arguments.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

}
