/*
 * Hosts MultiImageSelectorFragment and collects the images or videos it reports, returning them to
 * the caller as a parcelable list under "select_result" with RESULT_OK. onCreate reads the launch
 * extras, passes them unchanged to the fragment in a Bundle, and sets up the title bar. The
 * fragment then calls the Callback methods: the checked and unchecked ones keep selectedImages or
 * selectedVideos and the submit button label in step, while the finishWith methods append one item
 * and end the activity at once. The submit button returns whichever list matches select_type.
 */
package com.renvafen.images.selector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvafen.res.R;
import com.renvafen.images.selector.bean.Image;
import com.renvafen.images.selector.bean.Video;
import com.renvafen.utils.ImageUtils;
import com.renvafen.utils.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * Multi image selector Activity
 */
public class MultiImageSelectorActivity extends AppCompatActivity implements MultiImageSelectorFragment.Callback {

    /**
     * Shows the running selection count; it is hidden unless select_count_mode is 1, and the check
     * and uncheck callbacks enable, disable and relabel it.
     */
    private TextView submitButton;
    /**
     * Shared by the check, uncheck and finish callbacks; this is the list sent back when
     * select_type is 0.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * Same role as selectedImages, used when select_type is 1.
     */
    private ArrayList<Video> selectedVideos = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);

        StatusBarUtil.setTransparentStatusBar(this);
        // On light-mode success the title bar color is kept. Otherwise
        // the status bar color is used.
        boolean isLight = StatusBarUtil.setStatusBarLightMode(this, true);
        applyStatusBarColor(R.color.title_bar_color, isLight);

        ImageView backButton = (ImageView) findViewById(R.id.iv_title_back);
        TextView title = (TextView) findViewById(R.id.tv_title);

        submitButton = (TextView) findViewById(R.id.tv_right_title);

        final Intent intent = getIntent();
        // Type 0 selects images and 1 selects videos; any other value gets the photo title and a
        // submit button that returns no result. Defaults: images, up to 9 items, mode 1, camera
        // shown.
        final int selectType = intent.getIntExtra("select_type", 0);
        final int maxCount = intent.getIntExtra("max_select_count", 9);
        final int mode = intent.getIntExtra("select_count_mode", 1);
        final boolean showCamera = intent.getBooleanExtra("show_camera", true);

        title.setText(selectType == 1 ? getString(R.string.title_bar_switch_video) : getString(R.string.title_bar_switch_photo));
        // Only mode 1 gets a submit button; in other modes the selection ends only through the
        // finishWith callbacks.
        submitButton.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);

        // The fragment receives the same four keys and values the activity was launched with,
        // defaults included.
        Bundle bundle = new Bundle();
        bundle.putInt("select_type", selectType);
        bundle.putInt("max_select_count", maxCount);
        bundle.putInt("select_count_mode", mode);
        bundle.putBoolean("show_camera", showCamera);

        // A recreated activity keeps the fragment it restored.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle))
                .commit();

        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 完成按钮
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty selection no result is set, so the caller gets the default
                // cancelled result once finish runs.
                if (selectType == 0) {
                    if (selectedImages.size() > 0) {
                        Intent data = new Intent();
                        data.putParcelableArrayListExtra("select_result", selectedImages);
                        setResult(RESULT_OK, data);
                    }
                } else if (selectType == 1) {
                    if (selectedVideos.size() > 0) {
                        Intent data = new Intent();
                        data.putParcelableArrayListExtra("select_result", selectedVideos);
                        setResult(RESULT_OK, data);
                    }
                }
                finish();
            }
        });
    }

    /**
     * @param id    colorResId
     * @param isLight false to replace the title bar color with the status bar color
     */
    private void applyStatusBarColor(@ColorRes int id, boolean isLight) {
        try {
            // Below KitKat nothing is added. Any exception here is printed and swallowed, so a
            // styling failure does not stop onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 设置颜色
                ViewGroup contentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
                // The status bar color replaces the title bar color only when isLight is false.
                if (isLight || id != R.color.title_bar_color) {
                    // 非标题栏，colorResId为当前资源
                } else {
                    // 标题栏，colorResId使用主题资源
                    id = R.color.status_bar_color;
                }
                // The colored view is inserted as the first child of the layout root; for example,
                // with isLight false and title_bar_color passed in, it is drawn in
                // status_bar_color instead.
                View statusBarView = StatusBarUtil.createStatusBarView(this, getResources().getColor(id));
                ViewGroup localView = (ViewGroup) contentView.getChildAt(0);
                localView.addView(statusBarView, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回图片地址
     *
     * @param image Image
     */
    @Override
    public void finishWithImage(Image image) {
        Intent data = new Intent();
        // The item is appended to whatever was already checked, so the returned list also carries
        // earlier selections.
        selectedImages.add(image);
        data.putParcelableArrayListExtra("select_result", selectedImages);
        setResult(RESULT_OK, data);
        finish();    //默认直接返回
    }

    /**
     * 返回视频地址
     *
     * @param video Video
     */
    @Override
    public void finishWithVideo(Video video) {
        Intent data = new Intent();
        selectedVideos.add(video);
        data.putParcelableArrayListExtra("select_result", selectedVideos);
        setResult(RESULT_OK, data);
        finish();    //默认直接返回
    }

    /**
     * 返回照相图片地址
     *
     * @param imageFile 照相输出文件
     */
    @Override
    public void finishWithCapturedImage(File imageFile) {
        // A null file leaves the activity open with no result set; otherwise a new Image is built
        // from the absolute path, the file name and the current time.
        if (imageFile != null) {
            Intent data = new Intent();
            selectedImages.add(new Image(imageFile.getAbsolutePath(), imageFile.getName(), System.currentTimeMillis()));
            data.putParcelableArrayListExtra("select_result", selectedImages);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 当选择完图片回调
     *
     * @param image image
     */
    @Override
    public void onImageChecked(Image image) {
        // 选中图片
        if (!selectedImages.contains(image)) {
            selectedImages.add(image);
        }
        if (selectedImages.size() > 0) {
            submitButton.setEnabled(true);
            // The label is a fixed prefix followed by the count in parentheses; for example, three
            // checked images give the prefix plus "(3)". After the add above the size check always
            // passes.
            String buttonText = String.format("\u5b8c\u6210(%1$s)", selectedImages.size());
            submitButton.setText(buttonText);
        }
    }

    /**
     * 当选择完视频回调
     *
     * @param video video
     */
    @Override
    public void onVideoChecked(Video video) {
        // 选中视频
        if (!selectedVideos.contains(video)) {
            // contains relies on Video equality, so checking an equal item a second time adds
            // nothing.
            selectedVideos.add(video);
        }
        if (selectedVideos.size() > 0) {
            submitButton.setEnabled(true);
            String buttonText = String.format("\u5b8c\u6210(%1$s)", selectedVideos.size());
            submitButton.setText(buttonText);
        }
    }

    /**
     * 录制视频后回调
     *
     * @param videoFile 录制输出文件
     */
    @SneakyThrows
    @Override
    public void finishWithCapturedVideo(File videoFile) {
        // @SneakyThrows lets checked exceptions from the metadata and thumbnail steps escape
        // without a throws clause; a null file leaves the activity open.
        if (videoFile != null) {
            String path = videoFile.getAbsolutePath();

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);

            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // A missing duration becomes 0; otherwise the millisecond string is parsed, for
            // example "15300" gives 15300.
            int durationMs = duration == null ? 0 : Integer.valueOf(duration);

            long createTime = System.currentTimeMillis();

            Bitmap firstFrameBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            // The thumbnail name comes from a second clock read, so it can differ slightly from
            // createTime; the file goes into the app's external cache directory.
            String thumbnailPath = new File(getExternalCacheDir(), "Thumbnail_" + System.currentTimeMillis() + ".jpg").getPath();

            ImageUtils.saveBitmap(firstFrameBitmap, thumbnailPath);
            // The Video records the file path and name, createTime, the saved thumbnail path and
            // the parsed duration, then the list is returned at once.
            selectedVideos.add(new Video(path, videoFile.getName(), createTime, thumbnailPath, durationMs));
            Intent data = new Intent();
            data.putParcelableArrayListExtra("select_result", selectedVideos);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 移除选择完的图片回调
     *
     * @param image image
     */
    @Override
    public void onImageUnchecked(Image image) {
        // 反选图片
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        }
        if (selectedImages.size() > 0) {
            submitButton.setEnabled(true);
            String buttonText = String.format("\u5b8c\u6210(%1$s)", selectedImages.size());
            submitButton.setText(buttonText);
        } else {
            // Once the last image is removed the button is disabled and shows the plain done
            // string with no count.
            submitButton.setEnabled(false);
            submitButton.setText(R.string.btn_submit_done);
        }
    }

    /**
     * 移除选择完的视频回调
     *
     * @param video video
     */
    @Override
    public void onVideoUnchecked(Video video) {
        // 反选视频
        if (selectedVideos.contains(video)) {
            selectedVideos.remove(video);
        }
        // Same rules as onImageUnchecked, applied to the video list: the count label while items
        // remain, the disabled plain label once it is empty.
        if (selectedVideos.size() > 0) {
            submitButton.setEnabled(true);
            String buttonText = String.format("\u5b8c\u6210(%1$s)", selectedVideos.size());
            submitButton.setText(buttonText);
        } else {
            submitButton.setEnabled(false);
            submitButton.setText(R.string.btn_submit_done);
        }
    }
}
