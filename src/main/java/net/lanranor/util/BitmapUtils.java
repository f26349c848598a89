/*
 * Image helpers. One decodes a file downsampled to about a view's size and rotates it by its EXIF
 * orientation. Others tint an ImageView or a TextView's compound drawables. bitmapToFile scales a
 * bitmap so its shorter side is MAX_SIZE and writes it as a PNG into the external cache.
 */
package net.lanranor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import net.lanranor.AppgradeApplication;

public class BitmapUtils {

    /**
     * Target length in pixels for the shorter side in bitmapToFile.
     */
    public static final int MAX_SIZE = 640;
    public static final int THUMBNAIL_SIZE = 104;

    public static Bitmap decodeSampledBitmapFromResource(String uri, int imageViewWidth, int imageViewHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, options);

        options.inSampleSize = calculateInSampleSize(options,
                imageViewWidth,
                imageViewHeight);

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(uri, options);

        try {
            bitmap = applyOrientation(bitmap, resolveBitmapOrientation(uri));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns 1 when the image already fits both view dimensions. Otherwise it divides the image's
     * shorter side by the matching view dimension and rounds. A 4000x3000 image for a 1000x800
     * view gives 3000/800 = 3.75, rounded to 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int imageViewWidth,
                                             int imageViewHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height <= imageViewHeight && width <= imageViewWidth) {
            return 1;
        }

        if (width > height) {
            return Math.round((float) height / (float) imageViewHeight);
        }

        return Math.round((float) width / (float) imageViewWidth);
    }

    /**
     * Reads the EXIF orientation tag, defaulting to normal when the tag is absent.
     */
    private static int resolveBitmapOrientation(String filename) throws IOException {
        ExifInterface ei = new ExifInterface(filename);
        return ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * Only 90, 180 and 270 degree orientations are applied. Normal, mirrored and unknown values
     * return the input bitmap unchanged, while a rotation returns a new bitmap.
     */
    private static Bitmap applyOrientation(Bitmap bitmap, int orientation) {

        int rotationAngle = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationAngle = 270;
                break;
            default:
                return bitmap;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngle);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return bitmap;
    }

    /**
     * The filter is applied only when the view has a drawable.
     */
    public static void applyColor (ImageView image, int color) {
        if(image.getDrawable() != null) {
            image.setColorFilter(color);
        }
    }

    /**
     * color here is a resource id, resolved through ResourceManager.getColor. mutate() gives each
     * drawable its own state, so the tint does not spread to other views sharing the same
     * drawable.
     */
    public static void tintCompoundDrawables (TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate()
                        .setColorFilter(ResourceManager.getColor(color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Same as tintCompoundDrawables, but color is already an ARGB value.
     */
    public static void tintCompoundColoredDrawables (TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate()
                        .setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Scales so the shorter side becomes MAX_SIZE, which also enlarges small images. For 1280x960
     * the scale is 640/960, about 0.667, giving 853x640; for 320x480 the scale is 2, giving
     * 640x960. The file is named by the current time in milliseconds.
     */
    public static File bitmapToFile(Bitmap photoUri) {

        int maxSize = MAX_SIZE;
        float scaleDivision;

        // Scale so the shorter side becomes MAX_SIZE
        if(photoUri.getHeight() > photoUri.getWidth()) {
            scaleDivision = photoUri.getWidth();
        } else {
            scaleDivision = photoUri.getHeight();
        }
        float scale = maxSize / scaleDivision;
        if(scale != 1) {
            int width = (int) (photoUri.getWidth()*scale);
            int height = (int) (photoUri.getHeight()*scale);
            Bitmap resizeBitmap = Bitmap.createScaledBitmap(photoUri, width, height, false);
            photoUri = resizeBitmap;
        }

        String timeStamp = String.valueOf(Calendar.getInstance().getTimeInMillis());

        File f = new File(AppgradeApplication.getContext().getExternalCacheDir().toString(),timeStamp+".png");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 has no effect on the output.
            photoUri.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }
}
