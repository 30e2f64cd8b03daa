package app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import text.StringUtils;
import image.fetch.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
    /**
     * sampleSize is used as the decode sample size, and no rotation is applied. The asset
     * path and the cached file share the same relative name.
     */
    public static Bitmap loadBitmap(int chapter, int group, int imageNr, int sampleSize, Context context, boolean rightPicture) throws IOException {
        // lower image numbers ship in the assets, higher ones are read from the files dir
        if (imageNr <= ImageLoader.lastBundledImage(chapter)) {
            InputStream stream = context.getAssets().open(buildFilePath(chapter, group, imageNr, rightPicture));
            try {
                return decodeBitmap(stream, sampleSize, 0);
            } finally {
                stream.close();
            }
        } else {
            File cached = getCacheFile(context, chapter, group, imageNr, rightPicture);
            FileInputStream stream2 = new FileInputStream(cached);
            try {
                return decodeBitmap(stream2, sampleSize, 0);
            } finally {
                stream2.close();
            }
        }
    }

    /**
     * Null returns null. "hELLO" becomes "Hello" and "a" becomes "A". An empty string makes
     * substring throw, which the catch turns into returning the input unchanged.
     */
    public static String capitalize(String s) {
        if (s == null) {
            return null;
        }
        try {
            if (s.length() == 1) {
                return s.toUpperCase();
            }
            return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
        } catch (Throwable e) {
            return s;
        }
    }

    /**
     * A rotation of 0 or less returns the decoded bitmap as is. A positive rotation builds a
     * rotated copy and recycles the original, so callers must not hold on to it.
     */
    public static Bitmap decodeBitmap(InputStream stream, int sampleSize, int rotation) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = sampleSize;
        o.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeStream(stream, null, o);
        if (rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            b.recycle();
            return b2;
        }
        return b;
    }


    public static File getCacheFile(Context context, int chapter, int group, int imageNr, boolean rightPicture) {
        String dir = context.getFilesDir().getAbsolutePath() + File.separator + ImageLoader.imageFolderName(chapter);
        return new File(dir, buildFileName(chapter, group, imageNr, rightPicture));
    }

    public static String buildFileName(int chapter, int group, int imageNr, boolean rightPicture) {

        // For example, chapter 1, group 0, imageNr 2 and the right picture give "img_2_1.png". The
        // left picture gives "img_2_0.jpg". A group of 0 or less adds no group part.
        return "img_" + (chapter == 1 || chapter == 4 ? "" : chapter == 5 ? "2_" : StringUtils.concatNumberText(chapter, "_")) + (group > 0 ? StringUtils.concatNumberText(group, "_") : "") + imageNr + (rightPicture ? "_1.png" : "_0.jpg");

    }

    public static String buildFilePath(int chapter, int group, int imageNr, boolean rightPicture) {
        return ImageLoader.imageFolderName(chapter) + File.separator + buildFileName(chapter, group, imageNr, rightPicture);
    }
}
