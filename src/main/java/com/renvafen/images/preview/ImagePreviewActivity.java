/*
 * Shows a list of images full screen on a black ViewPager, one ImageView per page, starting at a
 * chosen index. The list, the index and the placeholder arrive as intent extras that
 * ImagePreviewBuilder fills under the keys below, and tapping any image finishes the activity.
 */
package com.renvafen.images.preview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvafen.images.preview.impl.DefaultViewInfo;
import com.renvafen.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 图片预览页: full-screen pages of the images; a tap closes it.
 */
public class ImagePreviewActivity extends Activity {
    /**
     * Keys shared with ImagePreviewBuilder, which writes the extras this activity reads; renaming
     * one side breaks the other.
     */
    static final String EXTRA_IMAGES = "preview_images";
    static final String EXTRA_INDEX = "preview_index";
    static final String EXTRA_PLACEHOLDER = "preview_placeholder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the builder never set a list, in which case getCount reports zero pages.
        final ArrayList<DefaultViewInfo> images = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        // Without a placeholder extra this is 0, and it is passed to the image loader as is.
        final int placeholder = getIntent().getIntExtra(EXTRA_PLACEHOLDER, 0);
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images == null ? 0 : images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // only its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a new ImageView loaded from that item's url, and destroyItem
                // removes it again when the pager drops the page.
                ImageView imageView = new ImageView(ImagePreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                CommonUtils.loadImage(ImagePreviewActivity.this, imageView, images.get(position).url, placeholder);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after the adapter so the pager has pages to move to; without the extra it opens on
        // the first image.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_INDEX, 0));
        setContentView(pager);
    }
}
