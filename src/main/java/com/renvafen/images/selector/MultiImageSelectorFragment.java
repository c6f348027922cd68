/*
 * Builds in code a three-column grid over the device's images, or over its videos when select_type
 * is 1, with a folder button under it. onCreateView reads the arguments, makes the adapter for the
 * chosen type and then calls load. load queries MediaStore, fills the all-media lists and that
 * adapter, and groups the rows into folders for the popup. Taps go to selectImage or selectVideo,
 * which apply single or multi mode and the count limit and tell the host activity through
 * Callback. The camera cell starts a capture whose result comes back in onActivityResult.
 */
package com.renvafen.images.selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renvafen.common.R;
import com.renvafen.images.selector.adapter.FolderAdapter;
import com.renvafen.images.selector.adapter.ImageAdapter;
import com.renvafen.images.selector.adapter.VideoAdapter;
import com.renvafen.images.selector.bean.Image;
import com.renvafen.images.selector.bean.MediaFolder;
import com.renvafen.images.selector.bean.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片/视频选择: a grid of the device's images or videos read from MediaStore, a folder filter, and an optional
 * camera cell; picks are reported to the host activity through {@link Callback}.
 */
public class MultiImageSelectorFragment extends Fragment {
    /**
     * Matched in onActivityResult so that only the capture's result is handled there.
     */
    private static final int REQUEST_CAMERA = 100;

    /**
     * 1 selects videos; any other value selects images.
     */
    private int selectType;
    private int maxCount;
    private boolean multi;
    private boolean showCamera;
    /**
     * The file a capture writes to, kept so onActivityResult can report it or delete it.
     */
    private File captureFile;
    private ImageAdapter imageAdapter;
    private VideoAdapter videoAdapter;
    private FolderAdapter folderAdapter;
    /**
     * Every existing file load found, newest first; shown again when the all row is picked in the
     * folder popup.
     */
    private final List<Image> allImages = new ArrayList<>();
    private final List<Video> allVideos = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be created with arguments; a missing bundle throws here.
        Bundle args = getArguments();
        selectType = args.getInt("select_type", 0);
        maxCount = args.getInt("max_select_count", 9);
        // Mode 1, also the default, means multi select; any other value finishes on the first
        // pick.
        multi = args.getInt("select_count_mode", 1) == 1;
        showCamera = args.getBoolean("show_camera", true);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final GridView grid = new GridView(getContext());
        grid.setId(android.R.id.list);
        grid.setNumColumns(3);
        // Height 0 with weight 1 lets the grid take all the space the folder button leaves.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        final TextView folderButton = new TextView(getContext());
        folderButton.setId(android.R.id.button3);
        // 12 dp in pixels; for example, density 2.0 gives 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        folderButton.setPadding(pad, pad, pad, pad);
        folderButton.setTextColor(Color.WHITE);
        folderButton.setBackgroundColor(Color.DKGRAY);
        root.addView(folderButton);

        folderAdapter = new FolderAdapter(getContext(), selectType);
        if (selectType == 1) {
            videoAdapter = new VideoAdapter(getContext(), showCamera);
            videoAdapter.setMultiSelect(multi);
            videoAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Video video = videoAdapter.getVideo(position);
                    // A null video marks the camera cell, so the tap records a new video instead
                    // of picking one.
                    if (video == null) capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4");
                    else selectVideo(video);
                }
            });
            grid.setAdapter(videoAdapter);
        } else {
            imageAdapter = new ImageAdapter(getContext(), showCamera);
            imageAdapter.setMultiSelect(multi);
            imageAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Image image = imageAdapter.getImage(position);
                    // Likewise, a null image is the camera cell.
                    if (image == null) capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg");
                    else selectImage(image);
                }
            });
            grid.setAdapter(imageAdapter);
        }
        // Runs after the adapter exists, because load hands its lists to whichever adapter was
        // made.
        List<MediaFolder> folders = load();
        folderAdapter.setFolders(folders);
        final String allName = getString(selectType == 1 ? R.string.folder_all_videos : R.string.folder_all_images);
        folderButton.setText(allName);
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup for each tap, anchored to the button and sharing the one folder
                // adapter.
                final ListPopupWindow popup = new ListPopupWindow(getContext());
                popup.setAnchorView(folderButton);
                popup.setAdapter(folderAdapter);
                popup.setModal(true);
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popup.dismiss();
                        folderAdapter.setSelectedPosition(position);
                        // A null folder is taken as the all row, which restores the full lists.
                        MediaFolder folder = folderAdapter.getFolder(position);
                        // The "all" row shows the camera cell; a single folder does not.
                        if (imageAdapter != null) {
                            // The picks stay picked in another folder, as the activity's count keeps them.
                            List<Image> picked = new ArrayList<>(imageAdapter.getSelectedImages());
                            // The copy taken above is what puts the picks back, so it must be made
                            // before the list is replaced.
                            imageAdapter.setImages(folder == null ? allImages : folder.images);
                            imageAdapter.getSelectedImages().addAll(picked);
                            imageAdapter.setShowCamera(folder == null && showCamera);
                        } else {
                            // Same steps for videos: copy the picks, swap the list, add the picks
                            // back.
                            List<Video> picked = new ArrayList<>(videoAdapter.getSelectedVideos());
                            videoAdapter.setVideos(folder == null ? allVideos : folder.videos);
                            videoAdapter.getSelectedVideos().addAll(picked);
                            videoAdapter.setShowCamera(folder == null && showCamera);
                        }
                        // The button shows the folder's directory path, or the all label.
                        folderButton.setText(folder == null ? allName : folder.path);
                    }
                });
                popup.show();
            }
        });
        return root;
    }

    /**
     * Reads the images or videos, newest first, and groups them by parent directory.
     */
    private List<MediaFolder> load() {
        // Insertion order keeps folders in the order their newest file appears, so the folder
        // holding the newest file comes first.
        Map<String, MediaFolder> folders = new LinkedHashMap<>();
        Uri uri = selectType == 1 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = selectType == 1
                ? new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        // Columns are read by index below, so the projection order matters: 0 id, 1 path, 2 name,
        // 3 date added, and 4 duration for videos only.
        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    // Rows without a path, or whose file no longer exists, are skipped and belong
                    // to no folder.
                    if (path == null || !new File(path).exists()) continue;
                    // Files are grouped by parent directory, which also becomes the folder's path
                    // shown on the button.
                    String dir = new File(path).getParent();
                    MediaFolder folder = folders.get(dir);
                    if (folder == null) {
                        folder = new MediaFolder(dir);
                        folders.put(dir, folder);
                    }
                    // DATE_ADDED is in seconds and times are kept in milliseconds; for example,
                    // 1,500,000,000 becomes 1,500,000,000,000, done in long arithmetic.
                    long time = cursor.getLong(3) * 1000;
                    if (selectType == 1) {
                        // thumbnail runs one more query for each video row.
                        Video video = new Video(path, cursor.getString(2), time, thumbnail(cursor.getLong(0), path), cursor.getInt(4));
                        // Rows come newest first, so a folder's cover is its newest item.
                        if (folder.coverVideo == null) folder.coverVideo = video;
                        folder.videos.add(video);
                        allVideos.add(video);
                    } else {
                        Image image = new Image(path, cursor.getString(2), time);
                        if (folder.coverImage == null) folder.coverImage = image;
                        folder.images.add(image);
                        allImages.add(image);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Only the adapter made for the current type exists, so only one of these two lines takes
        // effect.
        if (imageAdapter != null) imageAdapter.setImages(allImages);
        if (videoAdapter != null) videoAdapter.setVideos(allVideos);
        return new ArrayList<>(folders.values());
    }

    /**
     * Finds the system thumbnail file for a video by its id, and falls back to the video's own
     * path when there is no row or its path is null.
     */
    private String thumbnail(long videoId, String path) {
        Cursor c = getContext().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?",
                new String[]{String.valueOf(videoId)}, null);
        if (c != null) {
            try {
                if (c.moveToFirst() && c.getString(0) != null) return c.getString(0);
            } finally {
                c.close();
            }
        }
        return path;
    }

    /**
     * In single mode the first tap finishes with that image. In multi mode the contains check
     * comes first, so a picked image can be unpicked even at the limit. A new image is refused
     * with a toast once maxCount are picked, for example with 9 of 9. The host activity must
     * implement Callback, or the cast throws.
     */
    private void selectImage(Image image) {
        Callback callback = (Callback) getActivity();
        if (!multi) {
            callback.finishWithImage(image);
        } else if (imageAdapter.getSelectedImages().contains(image)) {
            imageAdapter.toggleSelect(image);
            callback.onImageUnchecked(image);
        } else if (imageAdapter.getSelectedImages().size() >= maxCount) {
            Toast.makeText(getContext(), "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
        } else {
            imageAdapter.toggleSelect(image);
            callback.onImageChecked(image);
        }
    }

    /**
     * Same rules as selectImage, applied to videos, with its own toast.
     */
    private void selectVideo(Video video) {
        Callback callback = (Callback) getActivity();
        if (!multi) {
            callback.finishWithVideo(video);
        } else if (videoAdapter.getSelectedVideos().contains(video)) {
            videoAdapter.toggleSelect(video);
            callback.onVideoUnchecked(video);
        } else if (videoAdapter.getSelectedVideos().size() >= maxCount) {
            Toast.makeText(getContext(), "最多选择" + maxCount + "个", Toast.LENGTH_SHORT).show();
        } else {
            videoAdapter.toggleSelect(video);
            callback.onVideoChecked(video);
        }
    }

    /**
     * Names the output after the current time in the app's external cache directory and asks the
     * camera app to write there; the result arrives in onActivityResult.
     */
    private void capture(String action, String suffix) {
        captureFile = new File(getContext().getExternalCacheDir(), "capture_" + System.currentTimeMillis() + suffix);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) return;
        // Only a success with an existing file is reported, which ends the pick; a cancelled or
        // failed capture has its file deleted.
        if (resultCode == Activity.RESULT_OK && captureFile != null && captureFile.exists()) {
            if (selectType == 1) ((Callback) getActivity()).finishWithCapturedVideo(captureFile);
            else ((Callback) getActivity()).finishWithCapturedImage(captureFile);
        } else if (captureFile != null) {
            captureFile.delete();
        }
    }

    /**
     * Implemented by the host activity. The finish methods end with one pick or capture, and the
     * checked and unchecked calls track multi-select picks.
     */
    public interface Callback {
        void finishWithImage(Image image);

        void finishWithVideo(Video video);

        void finishWithCapturedImage(File imageFile);

        void finishWithCapturedVideo(File videoFile);

        void onImageChecked(Image image);

        void onVideoChecked(Video video);

        void onImageUnchecked(Image image);

        void onVideoUnchecked(Video video);
    }
}
