/*
 * Saves a bitmap as a JPEG file and makes a saved file visible to the media store.
 */
package com.renvafen.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * From API 19 the file is scanned first and a scan broadcast carries the resulting content
     * URI; older versions broadcast a media-mounted intent for the file instead.
     */
    public static void scanMediaFile(final Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    context.sendBroadcast(mediaScanIntent);
                }
            });
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(path))));
        }
    }

    /**
     * Writes JPEG at quality 75 and returns whether compression succeeded; an IOException, such as
     * an unwritable path, returns false. The bitmap is recycled in every case, so callers must not
     * use it afterwards.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        boolean success = false;
        File file = new File(filePath);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return success;
    }

}
