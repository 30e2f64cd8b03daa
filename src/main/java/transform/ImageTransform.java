/*
 * Glide transformation that copies the source into a pooled ARGB_8888 bitmap of the same size,
 * drawn through a zero-saturation filter so it comes out grey. equals, hashCode and the disk cache
 * key depend only on the fixed ID, so all instances count as equal and Glide can reuse their
 * cached results.
 */
package transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that draws a thumbnail in grey; used for special levels that are not
 * bought yet.
 */
public final class ImageTransform extends BitmapTransformation {

    private static final String ID = "transform.ImageTransform";

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The bitmap takes the source's size, not outWidth or outHeight, so this step does no
        // scaling.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0f);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(grey));
        new Canvas(result).drawBitmap(toTransform, 0f, 0f, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The cache key is built from the fixed ID alone. If the drawing changes, the ID has to
        // change too, or Glide keeps serving images cached under the old key.
        messageDigest.update(ID.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
