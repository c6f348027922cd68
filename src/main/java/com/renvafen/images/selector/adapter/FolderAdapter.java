/*
 * Feeds a list of media folders to an Android list, with an extra first row that stands for all
 * folders together. getView inflates or reuses a row, and FolderHolder.bind fills in its name,
 * item count and cover, reading the folder list and totals from the outer adapter. mediaType is
 * fixed at construction and decides whether rows show video counts and thumbnails or image counts
 * and covers. selectedPosition marks one row with an indicator, and setSelectedPosition and
 * setFolders both refresh the list after changing state.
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
import com.renvafen.images.selector.bean.MediaFolder;
import com.renvafen.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Context context;
    private List<MediaFolder> folders = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Adapter position whose indicator is shown; it starts at 0, the all row.
     */
    private int selectedPosition = 0;
    private int mediaType;

    public FolderAdapter(Context context, int mediaType) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mediaType = mediaType;
    }

    /**
     * Sums images over every folder for the all row, and gives 0 with no folders. Example: folders
     * holding 3 and 5 images give 8.
     */
    private int countImages() {
        int total = 0;
        if (folders != null && folders.size() > 0) {
            for (MediaFolder folder : folders) {
                total += folder.images.size();
            }
        }
        return total;
    }

    /**
     * Video counterpart of countImages, used for the all row when mediaType is 1.
     */
    private int countVideos() {
        int total = 0;
        if (folders != null && folders.size() > 0) {
            for (MediaFolder folder : folders) {
                total += folder.videos.size();
            }
        }
        return total;
    }

    // Position 0 is the "all" entry, followed by one row per folder
    @Override
    public int getCount() {
        // With no folders the count is still 1, so the all row is always present.
        return folders.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Gives null for the all row, so callers must handle a null item at position 0.
        return getFolder(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_folder, parent, false);
            // The holder tags itself onto the new view, which is how the else branch finds it when
            // the view is reused.
            holder = new FolderHolder(convertView);
        } else {
            holder = (FolderHolder) convertView.getTag();
        }
        holder.bind(getFolder(position), position);
        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Skips the refresh when the position does not change.
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    public void setFolders(List<MediaFolder> folders) {
        if (folders != null && folders.size() > 0) {
            // Keeps the given list itself, not a copy.
            this.folders = folders;
        } else {
            // Null or empty input empties the held list, leaving only the all row.
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    public MediaFolder getFolder(int position) {
        // Maps adapter position p to folder p-1 because of the all row. Example: position 3 gives
        // folders.get(2), and position 0 gives null.
        return position == 0 ? null : folders.get(position - 1);
    }

    private class FolderHolder {
        ImageView cover;
        TextView name;
        TextView size;
        ImageView indicator;

        FolderHolder(View itemView) {
            cover = (ImageView) itemView.findViewById(R.id.cover);
            name = (TextView) itemView.findViewById(R.id.name);
            size = (TextView) itemView.findViewById(R.id.size);
            indicator = (ImageView) itemView.findViewById(R.id.indicator);
            itemView.setTag(this);
        }

        void bind(MediaFolder folder, int position) {
            // media type 1 lists video folders, anything else image folders
            if (mediaType == 1) {
                // At position 0 folder is null, so the all row takes its label from a resource and
                // never reads folder.path.
                name.setText(position == 0 ? context.getString(R.string.folder_all_videos) : folder.path);
                // The count resource is a format string, filled with the total over all folders
                // for row 0 or with this folder's own video count otherwise.
                size.setText(String.format(context.getString(R.string.folder_video_count), position == 0 ? countVideos() : folder.videos.size()));

                if (position == 0 && folders.size() > 0) {
                    MediaFolder f = folders.get(0);
                    // The all row borrows the cover of the first folder; with no folders no cover
                    // is loaded.
                    CommonUtils.loadImageNoCache(context, cover, f.coverVideo.thumbnailPath, R.drawable.default_image_place);
                } else if (folder != null) {
                    CommonUtils.loadImageNoCache(context, cover, folder.coverVideo.thumbnailPath, R.drawable.default_image_place);
                }
            } else {
                name.setText(position == 0 ? context.getString(R.string.folder_all_images) : folder.path);
                size.setText(String.format(context.getString(R.string.folder_image_count), position == 0 ? countImages() : folder.images.size()));

                if (position == 0 && folders.size() > 0) {
                    MediaFolder f = folders.get(0);
                    CommonUtils.loadImageNoCache(context, cover, f.coverImage.path, R.drawable.default_image_place);
                } else if (folder != null) {
                    CommonUtils.loadImageNoCache(context, cover, folder.coverImage.path, R.drawable.default_image_place);
                }
            }

            // Every bind sets the indicator again, so a reused row does not keep another row's
            // mark.
            if (selectedPosition == position) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }
        }
    }
}
