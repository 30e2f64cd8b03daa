/*
 * Loads one puzzle image or mask bitmap on a background thread and hands it, with the sample size
 * last tried, to the callback on the main thread. An OutOfMemoryError triggers a garbage
 * collection and a retry with the sample size raised by one, for at most three attempts. After a
 * failed load, the cached files of images numbered above the bundled range are deleted.
 */
package app.diff.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.levels.BitmapCallback;
import app.ui.widget.BitmapLoader;
import image.fetch.ImageLoader;

import java.io.File;
import java.io.IOException;

public final class PuzzleBitmapLoader extends AsyncTask {
    public final int imageNr;
    public final int group;
    public final int chapter;
    public final int sampleSize;
    public final Context context;
    public final boolean isMask;
    public final BitmapCallback callback;

    public PuzzleBitmapLoader(Context context, int chapter, int group, int imageNr, int sampleSize, boolean isMask, BitmapCallback bitmapCallback) {
        this.imageNr = imageNr;
        this.group = group;
        this.chapter = chapter;
        this.sampleSize = sampleSize;
        this.context = context;
        this.isMask = isMask;
        this.callback = bitmapCallback;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        // z is set when an attempt ends in an IOException; z or a null bitmap triggers the cache
        // cleanup below.
        boolean z;
        int i = this.sampleSize;
        Bitmap bitmapLoadBitmap = null;
        try {
            Context context = this.context;
            int i2 = this.chapter;
            bitmapLoadBitmap = BitmapLoader.loadBitmap(i2, this.group, this.imageNr, i, context, this.isMask);
            z = false;
        } catch (OutOfMemoryError unused) {
            // retry with a larger sample size after freeing memory
            System.gc();
            // For example, sampleSize 2 runs out of memory, so 3 is tried; a second out-of-memory
            // error tries 4. The reported size is the last one tried, even if that attempt failed.
            // On the third attempt only an IOException is caught.
            int i3 = i + 1;
            try {
                Context context2 = this.context;
                bitmapLoadBitmap = BitmapLoader.loadBitmap(this.chapter, this.group, this.imageNr, i3, context2, this.isMask);
                i = i3;
                z = false;
            } catch (IOException e) {
                e.printStackTrace();
                i = i3;
                z = true;
            } catch (OutOfMemoryError unused2) {
                System.gc();
                i = i3 + 1;
                try {
                    Context context3 = this.context;
                    bitmapLoadBitmap = BitmapLoader.loadBitmap(this.chapter, this.group, this.imageNr, i, context3, this.isMask);
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                // An IOException on the third attempt leaves z false, but the bitmap is still
                // null, so the cleanup runs anyway.
                z = false;
            }
        } catch (IOException e3) {
            e3.printStackTrace();
            z = true;
        }
        if (z || bitmapLoadBitmap == null) {
            // drop cached files that failed to load, unless they belong to the bundled images
            try {
                Context context = this.context;
                int chapter = this.chapter;
                int group = this.group;
                int imageNr = this.imageNr;
                // Images numbered up to lastBundledImage(chapter) keep their files. Higher numbers
                // lose both cache files, the ones got with false and with true as the last
                // argument, whatever isMask is.
                if (imageNr > ImageLoader.lastBundledImage(chapter)) {
                    File file = BitmapLoader.getCacheFile(context.getApplicationContext(), chapter, group, imageNr, false);
                    if (file.exists()) {
                        file.delete();
                    }
                    File file2 = BitmapLoader.getCacheFile(context.getApplicationContext(), chapter, group, imageNr, true);
                    if (file2.exists()) {
                        file2.delete();
                    }
                }
            } catch (Throwable unused3) {
            }
        }
        return new Object[]{bitmapLoadBitmap, Integer.valueOf(i)};
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        Object[] objArr = (Object[]) obj;
        // Even with a null bitmap, the callback is called with the size last tried.
        super.onPostExecute(objArr);
        Bitmap bitmap = (Bitmap) objArr[0];
        int iIntValue = ((Integer) objArr[1]).intValue();
        this.callback.onBitmapReady(bitmap, iIntValue);
    }
}
