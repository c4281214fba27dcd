/*
 * Turns camera preview frames in NV21 layout into upright ARGB_8888 bitmaps and applies two
 * effects to a bitmap. The two converters differ in how they decode: the first goes through a
 * full-quality JPEG round trip, the second works out each pixel with integer arithmetic. Both hand
 * their fresh bitmap to the private rotate, which recycles that bitmap when it makes a turned
 * copy. getMosaic and getCroppedBitmap return a new bitmap and leave the one passed in untouched.
 */
package com.renvalin.fateyandroid.twilio.screen.video.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.YuvImage
import java.io.ByteArrayOutputStream

/**
 * Bitmap helpers for the camera frames of a video call: NV21 to upright bitmap, pixelation
 * (mosaic) and circular crop.
 */
object ImageUtils {

    /**
     * NV21 frame to an ARGB_8888 bitmap through a full-quality JPEG, turned by rotation degrees.
     */
    @JvmStatic
    fun convertNV21ToBitmap(data: ByteArray, width: Int, height: Int, rotation: Int): Bitmap {
        val yuvImage = YuvImage(data, ImageFormat.NV21, width, height, null)
        val out = ByteArrayOutputStream()
        // The whole frame rectangle is encoded at quality 100, which keeps the JPEG loss as small
        // as the encoder allows.
        yuvImage.compressToJpeg(Rect(0, 0, width, height), 100, out)
        val bytes = out.toByteArray()
        val options = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        return rotate(bitmap, rotation)
    }

    /**
     * NV21 frame to an ARGB_8888 bitmap pixel by pixel (no JPEG loss), turned by rotation degrees.
     */
    @JvmStatic
    fun convertNV21ToBitmap2(data: ByteArray, width: Int, height: Int, rotation: Int): Bitmap {
        // NV21 holds width*height luma bytes, then width*height/2 bytes of interleaved V,U pairs;
        // argb is indexed the same way as the luma plane.
        val argb = IntArray(width * height)
        val frameSize = width * height
        for (j in 0 until height) {
            // Two luma rows share one chroma row, so rows j and j+1 (j even) both start at chroma
            // row j/2; with width 640 and j = 3, uvp starts at frameSize + 640.
            var uvp = frameSize + (j shr 1) * width
            var u = 0
            var v = 0
            for (i in 0 until width) {
                val yp = j * width + i
                // The mask reads the signed byte as 0..255; the luma is lowered by 16 and floored
                // at 0.
                var y = (0xff and data[yp].toInt()) - 16
                if (y < 0) y = 0
                // A V,U pair is read on each even column and reused on the odd column after it, so
                // one pair colours a 2x2 block; V comes before U in NV21.
                if (i and 1 == 0) {
                    v = (0xff and data[uvp++].toInt()) - 128
                    u = (0xff and data[uvp++].toInt()) - 128
                }
                val y1192 = 1192 * y
                var r = y1192 + 1634 * v
                var g = y1192 - 833 * v - 400 * u
                var b = y1192 + 2066 * u
                // 262143 is 2^18 - 1, so each channel stays within 18 bits before it is packed.
                r = r.coerceIn(0, 262143)
                g = g.coerceIn(0, 262143)
                b = b.coerceIn(0, 262143)
                // The shifts move bits 10..17 of each channel into its byte, and -0x1000000 is
                // 0xFF000000 (opaque alpha). Example: luma byte 235 with u = v = 0 gives y = 219
                // and 1192 * 219 = 261048, and 261048 >> 10 = 254 for every channel, so the pixel
                // is 0xFFFEFEFE.
                argb[yp] = -0x1000000 or (r shl 6 and 0xff0000) or (g shr 2 and 0xff00) or (b shr 10 and 0xff)
            }
        }
        val bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
        return rotate(bitmap, rotation)
    }

    private fun rotate(bitmap: Bitmap, rotation: Int): Bitmap {
        // Rotations of 0, 360 or -360 return the input as it is; other values, negative ones
        // included, go through the matrix.
        if (rotation % 360 == 0) return bitmap
        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat())
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // The input is recycled only when createBitmap made a new object, so the caller gets
        // exactly one live bitmap.
        if (rotated != bitmap) bitmap.recycle()
        return rotated
    }

    /**
     * Pixelates the bitmap: every level x level block takes the colour of its centre pixel.
     */
    @JvmStatic
    fun getMosaic(bitmap: Bitmap, level: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        // A level below 1 becomes 1, which makes each block a single pixel and yields an unchanged
        // copy; a level of 0 would also stop the loops from advancing.
        val block = if (level < 1) 1 else level
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        var y = 0
        while (y < height) {
            var x = 0
            while (x < width) {
                // For a partial block at the edge the sample is clamped to the last column or row;
                // with width 100, block 8 and x = 96, cx = min(100, 99) = 99.
                val cx = minOf(x + block / 2, width - 1)
                val cy = minOf(y + block / 2, height - 1)
                // The sample lies inside the current block, and only earlier, non-overlapping
                // blocks have been rewritten, so it is still the original pixel.
                val color = pixels[cy * width + cx]
                for (by in y until minOf(y + block, height)) {
                    val row = by * width
                    for (bx in x until minOf(x + block, width)) {
                        pixels[row + bx] = color
                    }
                }
                x += block
            }
            y += block
        }
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /**
     * The bitmap cut to the largest centred circle (transparent outside).
     */
    @JvmStatic
    fun getCroppedBitmap(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        // The canvas is cleared to transparent so that everything outside the circle keeps alpha
        // 0.
        canvas.drawARGB(0, 0, 0, 0)
        // The radius is half the shorter side: a 200x100 bitmap gets centre (100, 50) and radius
        // 50, so the sides of the wide picture are cut away.
        canvas.drawCircle(bitmap.width / 2f, bitmap.height / 2f, minOf(bitmap.width, bitmap.height) / 2f, paint)
        // SRC_IN keeps the source pixels only where the circle was drawn, with the anti-aliased
        // edge alpha.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }
}
