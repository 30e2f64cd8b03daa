package data;

import android.net.Uri;

/**
 * URI of the chapters table (chapter_id, no_images) in the level provider.
 */
public final class ChaptersContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.gamma.find.diff.provider.Info/chapters");
}
