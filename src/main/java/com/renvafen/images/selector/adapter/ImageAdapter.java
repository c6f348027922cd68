/*
 * Feeds a grid of images to an Android list view, optionally headed by a camera entry at position
 * 0 that shifts every image one position down. getView builds a fresh camera view or reuses an
 * image row, whose ImageHolder binds the picture and a selection badge. Clicks on either part
 * reach the OnItemClickListener as raw adapter positions, which the caller maps back with
 * getImage. selectedImages keeps selections in the order they were made, and the badge shows that
 * order as a number; toggleSelect and setImages change the list and refresh the view.
 */
package com.renvafen.images.selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.common.R;
import com.renvafen.images.selector.OnItemClickListener;
import com.renvafen.images.selector.bean.Image;
import com.renvafen.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    /**
     * multiSelect starts as true; showCamera comes from the constructor.
     */
    private boolean showCamera, multiSelect = true;
    private List<Image> images = new ArrayList<>();
    /**
     * The order matters: an image's index in this list drives the number on its badge.
     */
    private List<Image> selectedImages = new ArrayList<>();

    public ImageAdapter(Context context, boolean showCamera) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
    }

    @Override
    public int getCount() {
        // The camera entry adds one row. Example: 10 images with the camera give 11.
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // View type 0 is the camera entry, 1 an image
    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // The camera row is inflated anew each time rather than reused. Its null tag marks it
            // as a view without an ImageHolder.
            convertView = inflater.inflate(R.layout.list_item_camera, parent, false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The camera entry always reports position 0.
                        listener.onItemClick(0);
                    }
                }
            });
            convertView.setTag(null);
        } else if (viewType == 1) {
            ImageHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_image, parent, false);
                holder = new ImageHolder(convertView);
            } else {
                holder = (ImageHolder) convertView.getTag();
                // A reused view that has no holder, such as a camera view, is swapped for a fresh
                // image row.
                if (holder == null) {
                    convertView = inflater.inflate(R.layout.list_item_image, parent, false);
                    holder = new ImageHolder(convertView);
                }
            }
            holder.bind(getImage(position), position);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // The two types match getItemViewType, so the list keeps camera views and image views
        // apart when it recycles them.
        return 2;
    }

    public Image getImage(int position) {
        // Undoes the camera shift. With the camera, position 0 gives null and position 4 gives
        // images.get(3); without it, positions map directly.
        return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
    }

    public List<Image> getSelectedImages() {
        // Returns the live list, so the caller sees later changes, and changes the caller makes
        // show on the badges.
        return selectedImages;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void toggleSelect(Image image) {
        // contains and remove go by Image equality, so a second call with an equal image deselects
        // it.
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        // Refreshes every row, because removing one image renumbers the badges chosen after it.
        // Example: with A, B and C selected, removing A turns B's badge from 2 to 1.
        notifyDataSetChanged();
    }

    public void setImages(List<Image> images) {
        this.images.clear();
        // New images also drop the old selection.
        this.selectedImages.clear();
        if (images != null && images.size() > 0) {
            this.images.addAll(images);
        }
        notifyDataSetChanged();
    }

    public void setMultiSelect(boolean multiSelect) {
        // Does not refresh the view, so the change shows only on the next bind.
        this.multiSelect = multiSelect;
    }

    public void setShowCamera(boolean showCamera) {
        if (this.showCamera != showCamera) {
            // Turning the camera on or off shifts every image position, hence the refresh.
            this.showCamera = showCamera;
            notifyDataSetChanged();
        }
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    private class ImageHolder {
        ImageView imageView;
        TextView checkView;
        /**
         * Set on each bind, so the click listeners, which are made once per view, report the row
         * the view now shows.
         */
        Image image;
        int position;

        public ImageHolder(View itemView) {
            itemView.setTag(this);
            imageView = (ImageView) itemView.findViewById(R.id.iv_multi_image);
            checkView = (TextView) itemView.findViewById(R.id.tv_image_check);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Image and badge clicks report the same position, so the listener cannot
                        // tell which part was tapped.
                        listener.onItemClick(position);
                    }
                }
            });
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }

        void bind(Image image, int position) {
            this.image = image;
            this.position = position;

            if (multiSelect) {
                checkView.setVisibility(View.VISIBLE);
                // A selected image gets a selected badge with its 1-based order; any other image
                // gets an empty, unselected badge.
                if (selectedImages.contains(this.image)) {
                    checkView.setSelected(true);
                    // show the 1-based selection order
                    checkView.setText(String.valueOf(selectedImages.indexOf(this.image) + 1));
                } else {
                    checkView.setSelected(false);
                    checkView.setText("");
                }
            } else {
                checkView.setVisibility(View.GONE);
            }

            // bind runs only for image rows, where getImage is not null, so this.image.path can be
            // read here.
            CommonUtils.loadImageNoCache(context, imageView, this.image.path, R.drawable.default_image_place);
        }
    }
}
