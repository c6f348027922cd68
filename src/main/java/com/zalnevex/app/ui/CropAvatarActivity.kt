/*
 * A screen with no layout that reads the image at the input Uri, crops it, writes it as a JPEG at
 * quality 90 to the output Uri, and finishes at once. It ends with RESULT_OK and the output Uri,
 * or with UCrop.RESULT_ERROR on any exception.
 */
package com.zalnevex.app.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import com.kevin.crop.UCrop

/**
 * 裁剪页：按传入的宽高比从图片中心裁出最大区域，写入输出Uri后返回
 */
class CropAvatarActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
        val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
        // The ratio is x over y, and each defaults to 1.
        val ratio = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1f) / intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1f)
        try {
            val source = contentResolver.openInputStream(input!!).use { BitmapFactory.decodeStream(it) }
            // With a 1000x800 image and ratio 2: width = min(1000, 1600) = 1000, height = min(800,
            // 500) = 500, and the top offset is (800 - 500) / 2 = 150.
            val width = minOf(source.width, (source.height * ratio).toInt())
            val height = minOf(source.height, (source.width / ratio).toInt())
            val cropped = Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2, width, height)
            contentResolver.openOutputStream(output!!).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it!!) }
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } catch (e: Exception) {
            e.printStackTrace()
            // This includes a missing Uri, an image that cannot be decoded and a failed write.
            setResult(UCrop.RESULT_ERROR)
        }
        finish()
    }
}
