package data;

import android.net.Uri;

/**
 * URI of the errors table (the difference rectangles of each stage) in the level provider.
 */
public final class DiffsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.gamma.find.diff.provider.Info/errors");
}
