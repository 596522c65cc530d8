/*
 * Pages through history records as full-size zoomable images in a ViewPager. instantiateItem
 * inflates a page, reports its image view to the listener, starts a Glide load and stores the load
 * target on the page as a tag. destroyItem reads that tag to clear the load before it removes the
 * page. setListener must be called before the first page is built, since each page calls the
 * listener as it is created.
 */
package com.lormevel.pribadiku.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.ui.uihelper.TouchImageView;

import java.util.ArrayList;

public class AdapterPhotoSlider extends PagerAdapter {
    private LayoutInflater inflater;
    private ArrayList<HistoryData> images;
    private FotoSliderListener mListener;

    public AdapterPhotoSlider(Context context, ArrayList<HistoryData> images) {
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // The page view itself is the key that instantiateItem returned, so the object is cast
        // back to that view.
        View page = (View) object;
        Object target = page.getTag(R.id.image_slider_item);
        // Clearing the target ends its request and, through onLoadCleared, sets the image back to
        // the placeholder.
        if (target instanceof CustomTarget) {
            Glide.with(page.getContext()).clear((CustomTarget<?>) target);
        }
        container.removeView(page);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final HistoryData data = images.get(position);
        View imageLayout = inflater.inflate(R.layout.foto_slide_item, container, false);
        final TouchImageView imageView = imageLayout.findViewById(R.id.image_slider_item);
        mListener.onLoadImageListener(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onImageClickListener(view);
            }
        });
        // A thumbnail at a tenth of full size is shown first, and the error drawable is shown if
        // the image path fails to load.
        CustomTarget<Drawable> target = Glide.with(imageView.getContext())
                .load(data.getImageFullPath())
                .thumbnail(0.1f)
                .error(R.drawable.ic_menu_gallery_white)
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        imageView.setImageDrawable(placeholder);
                    }
                });
        // Keyed by the image view's id so that destroyItem can find this page's target.
        imageLayout.setTag(R.id.image_slider_item, target);
        container.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page matches only the exact view that instantiateItem returned for it.
        return view.equals(object);
    }

    public void setListener(FotoSliderListener mListener) {
        this.mListener = mListener;
    }

    public interface FotoSliderListener {
        void onImageClickListener(View view);

        void onLoadImageListener(View view);
    }
}
