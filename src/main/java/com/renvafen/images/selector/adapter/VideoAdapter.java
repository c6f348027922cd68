/*
 * Feeds a grid of videos to an Android list view, laid out the same way ImageAdapter lays out
 * images: an optional camera entry at position 0 shifts every video one position down. getView
 * makes the camera view anew each time or reuses a video row through its VideoHolder, which binds
 * the thumbnail, the duration text and a check mark. Clicks on the thumbnail or the check mark
 * reach the OnItemClickListener as raw adapter positions. selectedVideos holds the chosen videos,
 * and toggleSelect and setVideos change it and refresh the list.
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
import com.renvafen.images.selector.bean.Video;
import com.renvafen.images.selector.utils.TimeFormatter;
import com.renvafen.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    private boolean showCamera, multiSelect = true;
    private List<Video> videos = new ArrayList<>();
    /**
     * Kept in the order the videos were picked, though the check mark shows only whether a video
     * is selected, not its place in the order.
     */
    private List<Video> selectedVideos = new ArrayList<>();

    public VideoAdapter(Context context, boolean showCamera) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
    }

    @Override
    public int getCount() {
        // The camera entry adds one row. Example: 5 videos with the camera give 6.
        return showCamera ? videos.size() + 1 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // View type 0 is the camera entry, 1 a video
    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            // The camera row is inflated anew each time, and its null tag marks it as a view
            // without a VideoHolder.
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
            VideoHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_video, parent, false);
                holder = new VideoHolder(convertView);
            } else {
                holder = (VideoHolder) convertView.getTag();
                // A reused view that has no holder, such as a camera view, is swapped for a fresh
                // video row.
                if (holder == null) {
                    convertView = inflater.inflate(R.layout.list_item_video, parent, false);
                    holder = new VideoHolder(convertView);
                }
            }
            holder.bind(getVideo(position), position);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // The two types match getItemViewType, so camera views and video views are recycled apart.
        return 2;
    }

    public Video getVideo(int position) {
        // Undoes the camera shift. With the camera, position 0 gives null and position 1 gives
        // videos.get(0); without it, positions map directly.
        return showCamera ? (position == 0 ? null : videos.get(position - 1)) : videos.get(position);
    }

    public List<Video> getSelectedVideos() {
        // Returns the live list, so later toggles show up in what the caller holds.
        return selectedVideos;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void toggleSelect(Video video) {
        // contains and remove go by Video equality, so toggling an equal video twice leaves it
        // unselected.
        if (selectedVideos.contains(video)) {
            selectedVideos.remove(video);
        } else {
            selectedVideos.add(video);
        }
        notifyDataSetChanged();
    }

    public void setVideos(List<Video> videos) {
        this.videos.clear();
        // New videos also drop the old selection.
        this.selectedVideos.clear();
        if (videos != null && videos.size() > 0) {
            this.videos.addAll(videos);
        }
        notifyDataSetChanged();
    }

    public void setMultiSelect(boolean multiSelect) {
        // Does not refresh the view, so the change shows only on the next bind.
        this.multiSelect = multiSelect;
    }

    public void setShowCamera(boolean showCamera) {
        if (this.showCamera != showCamera) {
            // Turning the camera on or off shifts every video position, hence the refresh.
            this.showCamera = showCamera;
            notifyDataSetChanged();
        }
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    private class VideoHolder {
        ImageView thumbView, checkView;
        TextView durationView;
        /**
         * Set on each bind, so listeners made once per view report the row the view currently
         * shows.
         */
        Video video;
        int position;

        public VideoHolder(View itemView) {
            thumbView = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
            durationView = (TextView) itemView.findViewById(R.id.tv_video_duration);
            checkView = (ImageView) itemView.findViewById(R.id.iv_video_check);
            itemView.setTag(this);
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Thumbnail and check clicks report the same position, so the listener
                        // cannot tell which part was tapped.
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

        void bind(Video video, int position) {
            this.video = video;
            this.position = position;

            if (multiSelect) {
                checkView.setVisibility(View.VISIBLE);
                // The selected state is set on every bind, so a reused row does not keep another
                // video's check.
                if (selectedVideos.contains(video)) {
                    checkView.setSelected(true);
                } else {
                    checkView.setSelected(false);
                }
            } else {
                checkView.setVisibility(View.GONE);
            }

            // bind runs only for video rows, where getVideo is not null, so this.video can be read
            // here.
            CommonUtils.loadImageNoCache(context, thumbView, this.video.thumbnailPath, R.drawable.default_image_place);
            // The duration text is rebuilt on every bind, so a reused row never shows another
            // video's time.
            durationView.setText(TimeFormatter.format(this.video.duration));
        }
    }
}
