package data;

import android.content.Context;

import java.io.File;

/**
 * Moves the level database aside as "progress_temp", so that its progress can be copied into the
 * database built afresh.
 */
public final class ProgressBackup {
    public static void moveDatabaseAside(Context context) {
        File db = context.getDatabasePath(LevelDbHelper.NAME);
        File temp = context.getDatabasePath("progress_temp");
        temp.delete();
        db.renameTo(temp);
        new File(db.getPath() + "-journal").delete();
    }
}
