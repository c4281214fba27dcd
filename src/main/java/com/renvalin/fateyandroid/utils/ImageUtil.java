/*
 * Turns bitmaps and image files into Base64 JPEG text at quality 100, and loads an image from a
 * content URI, downscaled to roughly 600,000 pixels and rotated by the MediaStore orientation
 * value. getBitmap opens the URI twice: a bounds-only pass picks the sample size, then a second
 * pass decodes the pixels, with getOrientation supplying the rotation.
 */
package com.renvalin.fateyandroid.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image Utils
 */
public class ImageUtil {

  // encode bitmap to base64
  public static String encodeToBase64(Bitmap image) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    byte[] b = baos.toByteArray();
    // DEFAULT breaks the Base64 text into lines; the NO_WRAP variant below returns one unbroken
    // line.
    return Base64.encodeToString(b, Base64.DEFAULT);
  }

  public static String encodeToBase64NoWrap(Bitmap image) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    byte[] b = baos.toByteArray();
    return Base64.encodeToString(b, Base64.NO_WRAP);
  }

  // encode file image to base 64
  public static String encodeToBase64(String path) {
    File imageFile = new File(path);
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(imageFile);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    Bitmap bm = BitmapFactory.decodeStream(fis);
    if (fis != null) {
      try {
        fis.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // A missing or undecodable file gives no image, and no encoding, as getBase64Video does.
    if (bm == null) {
      return null;
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    byte[] b = baos.toByteArray();
    return Base64.encodeToString(b, Base64.DEFAULT);
  }

  // get bitmap from URI
  public static Bitmap getBitmap(Context context, Uri uri) {
    if (uri == null)
      return null;
    try {
      // A value of -1 means no single orientation row was found; only positive values trigger the
      // rotation below.
      int rotate = getOrientation(context, uri);
      InputStream input = context.getContentResolver().openInputStream(uri);
      Bitmap bitmap = null;
      BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
      onlyBoundsOptions.inJustDecodeBounds = true;
      // The bounds-only decode fills outWidth and outHeight without allocating pixels, but it
      // consumes the stream, hence the close and reopen.
      BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
      input.close();
      int originalWidth = onlyBoundsOptions.outWidth;
      int originalHeight = onlyBoundsOptions.outHeight;
      // find the smallest k for which the pixel count divided by k^2 fits into 600000
      int size = originalWidth * originalHeight;
      int k = 1;
      double areaScale = 1.0 / Math.pow(k, 2);
      // For 4000x3000, which is 12,000,000 pixels, k 4 gives 750,000, still too many, and k 5
      // gives 480,000, so the loop stops at 5.
      while (size * areaScale > 600000.0) {
        k++;
        areaScale = 1.0 / Math.pow(k, 2);
      }
      input = context.getContentResolver().openInputStream(uri);
      if (k > 1) {
        // Stepping back one keeps the sampled image above 600,000 pixels, so the scale step below
        // shrinks it; 4000x3000 with sample size 4 decodes to 1000x750.
        k--;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = k;
        bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        if (bitmap == null) {
          input.close();
          return null;
        }
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        // Resizes to about 600,000 pixels and keeps the aspect ratio. For 1000x750,
        // targetHeight = sqrt(450,000) ≈ 670.8, giving 894x670.
        double targetHeight = Math.sqrt(600000.0 / (w / ((double) h)));
        int hh = (int) targetHeight;
        int ww = (int) (targetHeight / h * w);
        bitmap = Bitmap.createScaledBitmap(bitmap, ww, hh, true);
        System.gc();
      } else {
        // Images at or under 600,000 pixels are decoded at full size and not rescaled.
        bitmap = BitmapFactory.decodeStream(input);
      }
      // A value of 90 turns an 894x670 bitmap into 670x894 through a new rotated copy.
      if (rotate > 0 && bitmap != null) {
        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
            mtx, true);
      }
      input.close();
      return bitmap;
    } catch (IOException e) {
      // Any IOException, including a URI that cannot be opened, yields null.
      return null;
    }
  }

  // get rotation from an uri
  public static int getOrientation(Context context, Uri photoUri) {
    // A null cursor or a row count other than one gives -1; otherwise the first column's value is
    // returned, which getBitmap uses as degrees.
    Cursor cursor = context
        .getContentResolver()
        .query(photoUri,
            new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null,
            null, null);
    if (cursor == null) {
      return -1;
    }
    try {
      if (cursor.getCount() != 1) {
        return -1;
      }
      cursor.moveToFirst();
      return cursor.getInt(0);
    } finally {
      // The finally block closes the cursor on every return path.
      cursor.close();
    }
  }
}
