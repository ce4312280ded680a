/*
 * Static helpers for decoding, measuring, rotating and saving bitmaps with BitmapFactory.
 * LoadThumbnail is the main path. It reads the EXIF orientation, measures the image without
 * decoding pixels, picks a sample size from the requested box, decodes, and rotates the result
 * upright. The other methods are smaller pieces of that flow, or are used on their own by the
 * downloader: a full decode, a bounds-only validity check, JPEG saving, and turning a drawable
 * into a bitmap.
 */
package com.galvirix.qmzsmarket.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHelperEx {
    private static final String TAG = "ImageHelper";
    public static final int DEFAULT_JPEG_QUALITY = 80;
    //===============================
    public static Bitmap LoadImage(String filename) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Decodes every pixel at the image's own size; an exception or OutOfMemoryError
            // returns null.
            bitmap = BitmapFactory.decodeFile(filename, null);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            Log.e(TAG, "-------------------------------->LoadImage:oom");
        }
        return bitmap;
    }
    //===============================
    public static boolean IsValidImage(String filename) {
        try {
            FileInputStream inputStream = new FileInputStream(filename);
            FileDescriptor fd = inputStream.getFD();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Only the header is decoded, so checking a large file costs no pixel memory. A file
            // the decoder cannot recognise leaves the sizes non-positive and returns false, as
            // does any exception while opening or reading.
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            inputStream.close();
            return (options.outHeight > 0 && options.outWidth > 0);
        } catch (Exception e) {
            return false;
        }
    }
    //===============================
    public static boolean GetImageSize(String filename, Rect rect) {
        try {
            FileInputStream inputStream = new FileInputStream(filename);
            FileDescriptor fd = inputStream.getFD();
            boolean result = GetImageSize(fd, rect);
            inputStream.close();
            return result;
        } catch (Exception e) {
            return false;
        }
    }
    //===============================
    public static boolean GetImageSize(FileDescriptor fd, Rect rect) {
        if (fd == null || rect == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Returns true whenever fd and rect are non-null. For a file the decoder cannot read, rect
        // holds non-positive sizes, so callers have to check the values.
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        rect.left = 0;
        rect.top = 0;
        rect.right = options.outWidth;
        rect.bottom = options.outHeight;
        return true;
    }
    //=============================
    public static Bitmap LoadThumbnail(String filename, int width, int height) {
        // A non-positive target size returns null before the file is opened.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap_out = null;
        try {

        Rect rc = new Rect();
        int nDegree = readPictureDegree(filename);
        FileInputStream inputStream = new FileInputStream(filename);
        FileDescriptor fd = inputStream.getFD();
        GetImageSize(fd, rc);
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // For a 90 or 270 degree EXIF rotation the stored width and height are swapped, so the
        // comparison below is made against the upright image.
        if(nDegree == 90 || nDegree == 270){
            int temp = rc.bottom;
            rc.bottom = rc.right;
            rc.right = temp;
        }
        // Sampling applies only when the image is larger than the box in both directions. The
        // factor is the width ratio rounded to the nearest whole number: 4000 wide into 1000 gives
        // (4000+500)/1000 = 4, and 1400 into 1000 gives (1400+500)/1000 = 1.
        if (width < rc.right && height < rc.bottom) {
            options.inSampleSize = (rc.width()+width/2)/width;
        } else {
            options.inSampleSize = 1;
        }
        bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
        inputStream.close();
        // Rotation makes a new bitmap. The unrotated one is recycled only when that succeeds;
        // otherwise it is returned as it is.
        if(nDegree!=0){
            Bitmap bitmapnew = rotaingImageView(nDegree, bitmap);
            if(bitmapnew != null){
                bitmap.recycle();
                bitmap = bitmapnew;
            }

        }
        bitmap_out = bitmap;

        } catch (Exception e) {
            // Any exception, including one from a file that cannot be opened, returns null.
            return null;
        }


        return bitmap_out;
    }
    //-----------------------------------
    public static int calculateInSampleSize(Rect rc, int reqWidth, int reqHeight) {
        final int height = rc.height();
        final int width = rc.width();
        int inSampleSize = 1;

        // Example: a 4000x3000 image for a 1000x700 request has halves of 2000x1500. At factor 2
        // the width check 2000/2 = 1000 is no longer above 1000, so the loop stops and returns 2.
        // An image already within the request in both directions gets 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    //==============================
    public static boolean SaveAsJpeg(Bitmap bmp, String filename, int q) {
        if (bmp == null || filename == null) {
            return false;
        }
        try {
            File f = new File(filename);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            // Overwrites any existing file; true reports that no exception occurred while opening,
            // compressing and closing the stream.
            bmp.compress(Bitmap.CompressFormat.JPEG, q, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag reads as ORIENTATION_NORMAL. That value, and every mirrored or
            // transverse orientation, maps to 0, as does a file ExifInterface cannot open.
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
            );
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // createBitmap moves the rotated result into positive coordinates, so a 90 degree turn of
        // a 400x300 bitmap yields 300x400. Filtering is on so the resampled pixels are smoothed.
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * The drawable as a bitmap: a BitmapDrawable's own, any other drawn into one of its size.
     */
    public static Bitmap DrawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so each size is clamped to at least 1,
        // since createBitmap rejects zero or negative dimensions.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
