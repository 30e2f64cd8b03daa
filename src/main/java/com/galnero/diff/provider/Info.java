/*
 * Serves the level database through a content provider over three tables, stages, errors and
 * chapters, chosen by matching the URI path to a code. A trailing numeric segment narrows a
 * request to one _id. Query, update and delete accept both table and single-row URIs. Insert
 * accepts only the stages and errors table URIs. The categories URI is handled only by query,
 * which returns stages grouped by group_id. Writes notify the content resolver, and query cursors
 * register on the requested URI to receive such notifications.
 */
package com.galnero.diff.provider;

import data.LevelDbHelper;
import data.DiffsContract;
import data.StagesContract;

import text.StringUtils;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class Info extends ContentProvider
{
	/**
	 * Maps paths to codes: 1 stages, 2 stages/#, 3 errors, 4 errors/#, 6 chapters, 5 chapters/#, 7
	 * categories. Unmatched URIs give -1 and reach the default branches.
	 */
	public static final UriMatcher uriMatcher;
	/**
	 * Identity column maps for SQLiteQueryBuilder; requesting a column missing from the map makes
	 * the builder throw, which query turns into a null result.
	 */
	public static final HashMap<String, String> stagesProjection = new HashMap<>();
	public static final HashMap<String, String> errorsProjection = new HashMap<>();
	public static final HashMap<String, String> chaptersProjection = new HashMap<>();
	/**
	 * Created in onCreate; every operation opens the database through it.
	 */
	public LevelDbHelper dbHelper;

	static
	{
		stagesProjection.put("_id", "_id");
		stagesProjection.put("image_nr", "image_nr");
		stagesProjection.put("score", "score");
		stagesProjection.put("max", "max");
		stagesProjection.put("completed", "completed");
		stagesProjection.put("no_hearts", "no_hearts");
		stagesProjection.put("no_hints", "no_hints");
		stagesProjection.put("time_spent", "time_spent");
		stagesProjection.put("locked", "locked");
		stagesProjection.put("order_id", "order_id");
		stagesProjection.put("wascompleted", "wascompleted");
		stagesProjection.put("average_time_score", "average_time_score");
		stagesProjection.put("top_time_score", "top_time_score");
		stagesProjection.put("chapter_id", "chapter_id");
		stagesProjection.put("group_id", "group_id");
		stagesProjection.put("price", "price");

		errorsProjection.put("_id", "_id");
		errorsProjection.put("left_side", "left_side");
		errorsProjection.put("top_side", "top_side");
		errorsProjection.put("right_side", "right_side");
		errorsProjection.put("bottom_side", "bottom_side");
		errorsProjection.put("stage_id", "stage_id");
		errorsProjection.put("found", "found");

		chaptersProjection.put("_id", "_id");
		chaptersProjection.put("chapter_id", "chapter_id");
		chaptersProjection.put("no_images", "no_images");
		// -1 is the code returned for URIs that match no pattern.
		uriMatcher = new UriMatcher(-1);
		uriMatcher.addURI("com.gamma.find.diff.provider.Info", "stages", 1);
		// # matches only digits, so the _id segment spliced into SQL below is numeric.
		uriMatcher.addURI("com.gamma.find.diff.provider.Info", "stages/#", 2);
		uriMatcher.addURI("com.gamma.find.diff.provider.Info", "errors", 3);
		uriMatcher.addURI("com.gamma.find.diff.provider.Info", "errors/#", 4);
		uriMatcher.addURI("com.gamma.find.diff.provider.Info", "chapters", 6);
		uriMatcher.addURI("com.gamma.find.diff.provider.Info", "chapters/#", 5);
		// Categories has no case in getType, insert, update or delete; only query handles it.
		uriMatcher.addURI("com.gamma.find.diff.provider.Info", "categories", 7);
	}

	/**
	 * Deletes from the table named by the URI and returns the row count. Single-row URIs restrict
	 * to _id and add any caller selection after it. Table URIs use the caller's selection as is,
	 * so a null selection deletes every row of that table.
	 */
	@Override
	public final int delete(Uri uri, String str, String[] strArr)
	{
		SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
		// Appended instead of the AND clause when the selection is empty.
		String str3 = "";
		int deleted;
		switch (uriMatcher.match(uri))
		{
			case 1:
				deleted = writableDatabase.delete("stages", str, strArr);
				break;
			case 2:
				// Segment 1 is the row id; for example, stages/12 gives "12" and a base of
				// "_id=12". A non-empty selection such as "locked=1" is then appended through
				// StringUtils.wrap with " AND (" and ')'.
				String segment = uri.getPathSegments().get(1);
				StringBuilder stringBuilder = new StringBuilder("_id=");
				stringBuilder.append(segment);
				stringBuilder.append(!TextUtils.isEmpty(str) ? StringUtils.wrap(" AND (", str, ')') : str3);
				deleted = writableDatabase.delete("stages", stringBuilder.toString(), strArr);
				break;
			case 3:
				deleted = writableDatabase.delete("errors", str, strArr);
				break;
			case 4:
				String segment2 = uri.getPathSegments().get(1);
				StringBuilder stringBuilder2 = new StringBuilder("_id=");
				stringBuilder2.append(segment2);
				stringBuilder2.append(!TextUtils.isEmpty(str) ? StringUtils.wrap(" AND (", str, ')') : str3);
				deleted = writableDatabase.delete("errors", stringBuilder2.toString(), strArr);
				break;
			case 5:
				String segment3 = uri.getPathSegments().get(1);
				StringBuilder stringBuilder3 = new StringBuilder("_id=");
				stringBuilder3.append(segment3);
				stringBuilder3.append(!TextUtils.isEmpty(str) ? StringUtils.wrap(" AND (", str, ')') : str3);
				deleted = writableDatabase.delete("chapters", stringBuilder3.toString(), strArr);
				break;
			case 6:
				deleted = writableDatabase.delete("chapters", str, strArr);
				break;
			default:
				// Categories and unmatched URIs end here.
				throw new IllegalArgumentException(StringUtils.concat("Unknown URI ", uri));
		}
		// Observers of the given URI are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return deleted;
	}

	/**
	 * Returns cursor.dir types for table URIs and cursor.item types for single-row URIs; the
	 * categories URI has no type and throws like an unknown URI.
	 */
	@Override
	public final String getType(Uri uri)
	{
		switch (uriMatcher.match(uri))
		{
			case 1:
				return "vnd.android.cursor.dir/vnd.stages.stagedata";
			case 2:
				return "vnd.android.cursor.item/vnd.stages.stagedata";
			case 3:
				return "vnd.android.cursor.dir/vnd.errors.errorsdata";
			case 4:
				return "vnd.android.cursor.item/vnd.errors.errordata";
			case 5:
				return "vnd.android.cursor.item/vnd.chapters.chdata";
			case 6:
				return "vnd.android.cursor.dir/vnd.chapters.chsdata";
			default:
				throw new IllegalArgumentException(StringUtils.concat("Unknown URI ", uri));
		}
	}

	@Override
	public final Uri insert(Uri uri, ContentValues contentValues)
	{
		// Any other URI, including single-row ones, throws before the database is opened.
		if (uriMatcher.match(uri) != 1 && uriMatcher.match(uri) != 3)
		{
			throw new IllegalArgumentException(StringUtils.concat("Unknown URI ", uri));
		}
		// Works on a copy of the values; a null argument becomes an empty set.
		ContentValues contentValues2 = contentValues != null ? new ContentValues(contentValues) : new ContentValues();

		SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
		if (uriMatcher.match(uri) == 1)
		{
			// Passing "_id" as the null-column hack lets an empty value set still insert a row.
			// insert returns -1 on failure, which skips the return and falls through to the
			// SQLException below.
			long insert = writableDatabase.insert("stages", "_id", contentValues2);
			if (insert > 0)
			{
				// The returned URI is built on StagesContract.CONTENT_URI plus the new row id.
				uri = ContentUris.withAppendedId(StagesContract.CONTENT_URI, insert);
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}
		}

		// uri is reassigned only on a successful stages insert, which returns; a failed stages
		// insert therefore does not enter this block.
		if (uriMatcher.match(uri) == 3)
		{
			long insert = writableDatabase.insert("errors", "_id", contentValues2);
			if (insert > 0)
			{
				// Errors rows are addressed under DiffsContract.CONTENT_URI.
				uri = ContentUris.withAppendedId(DiffsContract.CONTENT_URI, insert);
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}
		}
		// Reached when the insert did not return a positive row id.
		throw new SQLException(StringUtils.concat("Failed to insert row into ", uri));
	}

	/**
	 * Only builds the helper and reports the provider as loaded.
	 */
	@Override
	public final boolean onCreate()
	{
		dbHelper = new LevelDbHelper(getContext());
		return true;
	}

	/**
	 * Returns a count cursor for a "_count" projection, and otherwise a builder query with
	 * per-table defaults. Any exception along the way, such as an unknown URI or a column not in
	 * the projection map, yields null rather than propagating, so callers must accept a null
	 * cursor.
	 */
	@Override
	public final Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2)
	{
		try
		{
			// Empty sort orders are normalised to null so the defaults below apply.
			str2 = !TextUtils.isEmpty(str2) ? str2 : null;
			// a "_count" projection returns the row count of the matched table
			if (strArr != null && strArr.length > 0 && "_count".equals(strArr[0]))
			{
				String str4;
				switch (uriMatcher.match(uri))
				{
					case 1:
					case 2:
					case 7:
						str4 = "stages";
						break;
					case 3:
					case 4:
						str4 = "errors";
						break;
					case 5:
					case 6:
						str4 = "chapters";
						break;
					default:
						throw new IllegalArgumentException("Unknown URI " + uri);
				}
				// Counts over the whole table: the _id of a single-row URI is not applied, the
				// selection is added raw, and categories counts stages rows rather than groups.
				// Example: errors with selection "stage_id=?" runs SELECT COUNT (*) AS _count FROM
				// errors WHERE stage_id=?.
				return dbHelper.getReadableDatabase().rawQuery("SELECT COUNT (*) AS _count FROM " + str4 + (str == null ? "" : " WHERE " + str), strArr2);
			}

			SQLiteQueryBuilder sQLiteQueryBuilder = new SQLiteQueryBuilder();
			// Default order for stages and categories; the other tables default to _id ASC.
			String str5 = "order_id ASC,image_nr ASC";
			String str6 = null;
			switch (uriMatcher.match(uri))
			{
				case 1:
					str2 = str2 == null ? str5 : str2;
					sQLiteQueryBuilder.setTables("stages");
					sQLiteQueryBuilder.setProjectionMap(stagesProjection);
					break;
				case 2:
					str2 = str2 == null ? str5 : str2;
					sQLiteQueryBuilder.setTables("stages");
					sQLiteQueryBuilder.setProjectionMap(stagesProjection);
					// The builder joins this appended WHERE with the caller's selection using AND.
					sQLiteQueryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
					break;
				case 3:
					String str7 = "_id ASC";
					str2 = str2 == null ? str7 : str2;
					sQLiteQueryBuilder.setTables("errors");
					sQLiteQueryBuilder.setProjectionMap(errorsProjection);
					break;
				case 4:
					String str8 = "_id ASC";
					str2 = str2 == null ? str8 : str2;
					sQLiteQueryBuilder.setTables("errors");
					sQLiteQueryBuilder.setProjectionMap(errorsProjection);
					sQLiteQueryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
					break;
				case 5:
					String str9 = "_id ASC";
					str2 = str2 == null ? str9 : str2;
					sQLiteQueryBuilder.setTables("chapters");
					sQLiteQueryBuilder.setProjectionMap(chaptersProjection);
					sQLiteQueryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
					break;
				case 6:
					String str10 = "_id ASC";
					str2 = str2 == null ? str10 : str2;
					sQLiteQueryBuilder.setTables("chapters");
					sQLiteQueryBuilder.setProjectionMap(chaptersProjection);
					break;
				case 7:
					// Groups stages by group_id, giving one row per group, sorted by the caller's
					// order or the stages default.
					if (str2 != null)
					{
						str5 = str2;
					}
					sQLiteQueryBuilder.setTables("stages");
					sQLiteQueryBuilder.setProjectionMap(stagesProjection);
					str6 = "group_id";
					str2 = str5;
					break;
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
			SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
			String str11 = str6;
			String str12 = str2;
			// No HAVING clause; grouping is set only for categories.
			Cursor query = sQLiteQueryBuilder.query(readableDatabase, strArr, str, strArr2, str11, null, str12);
			try
			{
				ContentResolver contentResolver = getContext().getContentResolver();
				// Registers the cursor for changes to this URI; if that fails, the cursor is still
				// returned.
				query.setNotificationUri(contentResolver, uri);
				return query;
			} catch (Throwable unused)
			{
				return query;
			}
		} catch (Throwable unused2)
		{
			return null;
		}
	}

	/**
	 * Uses the same URI handling as delete: single-row URIs become "_id=<n>" plus the caller's
	 * selection, table URIs pass the selection through unchanged, and categories or unmatched URIs
	 * throw. Returns the number of rows changed.
	 */
	@Override
	public final int update(Uri uri, ContentValues contentValues, String str, String[] strArr)
	{
		SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
		String str3 = "";
		int updated;
		switch (uriMatcher.match(uri))
		{
			case 1:
				updated = writableDatabase.update("stages", contentValues, str, strArr);
				break;
			case 2:
				String segment = uri.getPathSegments().get(1);
				StringBuilder stringBuilder = new StringBuilder("_id=");
				stringBuilder.append(segment);
				stringBuilder.append(!TextUtils.isEmpty(str) ? StringUtils.wrap(" AND (", str, ')') : str3);
				updated = writableDatabase.update("stages", contentValues, stringBuilder.toString(), strArr);
				break;
			case 3:
				updated = writableDatabase.update("errors", contentValues, str, strArr);
				break;
			case 4:
				String segment2 = uri.getPathSegments().get(1);
				StringBuilder stringBuilder2 = new StringBuilder("_id=");
				stringBuilder2.append(segment2);
				stringBuilder2.append(!TextUtils.isEmpty(str) ? StringUtils.wrap(" AND (", str, ')') : str3);
				updated = writableDatabase.update("errors", contentValues, stringBuilder2.toString(), strArr);
				break;
			case 5:
				String segment3 = uri.getPathSegments().get(1);
				StringBuilder stringBuilder3 = new StringBuilder("_id=");
				stringBuilder3.append(segment3);
				stringBuilder3.append(!TextUtils.isEmpty(str) ? StringUtils.wrap(" AND (", str, ')') : str3);
				updated = writableDatabase.update("chapters", contentValues, stringBuilder3.toString(), strArr);
				break;
			case 6:
				updated = writableDatabase.update("chapters", contentValues, str, strArr);
				break;
			default:
				throw new IllegalArgumentException(StringUtils.concat("Unknown URI ", uri));
		}
		// Notifies through the helper's own context rather than getContext(), on the URI as given.
		this.dbHelper.context.getContentResolver().notifyChange(uri, null);
		return updated;
	}
}
