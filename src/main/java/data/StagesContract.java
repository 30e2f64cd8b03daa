package data;

import android.net.Uri;

/**
 * URIs of the level provider (com.galnero.diff.provider.Info): the stages table, and the stages
 * grouped by group_id.
 */
public final class StagesContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.gamma.find.diff.provider.Info/stages");
    public static final Uri CATEGORIES_URI = Uri.parse("content://com.gamma.find.diff.provider.Info/categories");
}
