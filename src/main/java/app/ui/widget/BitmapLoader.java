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
     * lastActiveScale is used as the decode sample size, and no rotation is applied. The asset
     * path and the cached file share the same relative name.
     */
    public static Bitmap loadBitmap(int itemId, int imageId, int scale, int lastActiveScale, Context context, boolean isPortrait) throws IOException {
        // lower scales ship in the assets, higher ones are read from the files dir
        if (scale <= ImageLoader.lastBundledImage(itemId)) {
            InputStream stream = context.getAssets().open(buildFilePath(itemId, imageId, scale, isPortrait));
            try {
                return decodeBitmap(stream, lastActiveScale, 0);
            } finally {
                stream.close();
            }
        } else {
            File cached = getCacheFile(context, itemId, imageId, scale, isPortrait);
            FileInputStream stream2 = new FileInputStream(cached);
            try {
                return decodeBitmap(stream2, lastActiveScale, 0);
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


    public static File getCacheFile(Context context, int itemId, int imageId, int scale, boolean isPortrait) {
        String dir = context.getFilesDir().getAbsolutePath() + File.separator + ImageLoader.imageFolderName(itemId);
        return new File(dir, buildFileName(itemId, imageId, scale, isPortrait));
    }

    public static String buildFileName(int itemId, int imageId, int scale, boolean isPortrait) {

        // For example, itemId 1, imageId 0, scale 2 and portrait give "img_2_1.png". Landscape
        // gives "img_2_0.jpg". An imageId of 0 or less adds no image part.
        return "img_" + (itemId == 1 || itemId == 4 ? "" : itemId == 5 ? "2_" : StringUtils.concatNumberText(itemId, "_")) + (imageId > 0 ? StringUtils.concatNumberText(imageId, "_") : "") + scale + (isPortrait ? "_1.png" : "_0.jpg");

    }

    public static String buildFilePath(int itemId, int imageId, int scale, boolean isPortrait) {
        return ImageLoader.imageFolderName(itemId) + File.separator + buildFileName(itemId, imageId, scale, isPortrait);
    }
}
