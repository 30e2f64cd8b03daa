/*
 * Downloads level pictures and level data from a server, and keeps a set of pending keys so that
 * the same work is not started twice. enqueue records a picture key and starts an
 * ImageDownloadTask while nothing is running, or queues the request otherwise. Each finished
 * request frees its key, starts the next queued one and reports through callback. requestPack
 * records pack keys and starts a LevelFetchTask, whose filled FetchRequest goes to
 * callback.onLevelsFetched. queueLevels then frees those keys and enqueues both pictures of every
 * level. Pictures are cached as files in per-chapter directories and reused when their header
 * decodes.
 */
package image.fetch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import text.StringUtils;
import app.ui.widget.BitmapLoader;
import background.BackgroundTasks;


import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ImageLoader
{
    /**
     * One picture request, keyed in pending by imageFileName(chapter, group, imageNr). chapter
     * holds the mapped image chapter from enqueue, so 4 and 5 never appear here.
     */
    public static final class ImageRequest
    {
        /**
         * Results still to come after the next one: 1 when bothPictures asks for modes 0 and 1,
         * else 0. onPostExecute sets it to 0, or to -1 to carry a failure of the first picture.
         */
        public int picturesLeft;
        public final int group;
        public final View  view;
        public final View  progress;
        public final int chapter;
        public final int imageNr;
        public final int listPosition;
        public final boolean pendingLevel;
        public final boolean downloadAll;
        public final boolean gameWaiting;
        public final boolean bothPictures;
        /**
         * Path segment of the picture URL, built in enqueue: "levels" for image chapter 1 and
         * "levels_N" for the others.
         */
        public final String levelKey;

        public ImageRequest(final View view, final View progress, final int picturesLeft,
                     final int listPosition, final boolean pendingLevel, final boolean downloadAll, final int chapter, final int group,
                     final int imageNr, final String levelKey, final boolean gameWaiting, final boolean bothPictures)
        {
            this.picturesLeft = picturesLeft;
            this.listPosition = listPosition;
            this.view = view;
            this.progress = progress;
            this.pendingLevel = pendingLevel;
            this.downloadAll = downloadAll;
            this.chapter = chapter;
            this.group = group;
            this.imageNr = imageNr;
            this.levelKey = levelKey;
            this.gameWaiting = gameWaiting;
            this.bothPictures = bothPictures;
        }
    }

    /**
     * Fetches one picture of a request. params are the ImageRequest and a mode; mode 0 gives a
     * .jpg saved as JPEG and any other mode a .png saved as PNG, and mode == 1 is the flag passed
     * to BitmapLoader.buildFileName. The result is {request, error flag, mode}.
     */
    public final class ImageDownloadTask extends AsyncTask<Object, Void, Object[]>
    {
        public static final int initial = 0;

        @Override
		public final Object[] doInBackground(final Object[] params)
        {
            final ImageRequest request = (ImageRequest)params[0];
            final int mode = (Integer) params[1];

            final int chapter = request.chapter;
            final int imageNr = request.imageNr;
            final int group = request.group;
            int failed = 0;

            try
            {
                final String name = BitmapLoader.buildFileName(chapter, group, imageNr, mode == 1);
                final File cached = new File(directories.get(chapter), name);

                // A cached file counts only if its header decodes to a positive size.
                // inJustDecodeBounds reads just the bounds without allocating pixels. An
                // unreadable file falls through to a fresh download that overwrites it.
                if (cached.exists())
                {
                    try
                    {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(cached.getAbsolutePath(), options);

                        if (options.outWidth > 0 && options.outHeight > 0)
                        {
                            return new Object[] { request, false, mode };
                        }
                    }
                    catch (Throwable e)
                    {
                    }
                }

                // Priority is lowered only on the download path; a cache hit returns before this.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // Image chapter 1 has no folder part, 5 gives "2_" and any other chapter gives its
                // number and an underscore. The group is added only for chapter 6.
                final String folder = (chapter != 1 && chapter != 4) ? (chapter != 5 ? chapter + "_" : "2_") : "";
                final String type = (chapter != 6) ? "" : group + "_";

                // The host comes from SERVER_PROPERTY when it is set. Chapter 2, imageNr 7, mode 1
                // gives images/levels_2/img_2_7_1.png. Chapter 6, group 3, imageNr 7, mode 0 gives
                // images/levels_6/img_6_3_7_0.jpg.
                final URL url = new URL(System.getProperty(SERVER_PROPERTY, "http://storage.example/") + "images/"
                    + request.levelKey + "/img_" + folder + type + imageNr + "_" + mode + ((mode == 0) ? ".jpg" : ".png"));
                final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                final InputStream inputStream = connection.getInputStream();

                // decodeBitmap returns null when the bytes are not an image. That case skips the
                // file write and ends as a failure below.
                final Bitmap bitmap = decodeBitmap(inputStream);

                if (bitmap != null)
                {
                    final Bitmap.CompressFormat format = (mode == 0) ? Bitmap.CompressFormat.JPEG
                        : Bitmap.CompressFormat.PNG;

                    final File file = new File(directories.get(chapter), name);
                    final FileOutputStream outputStream = new FileOutputStream(file);
                    // The quality of 90 affects only JPEG, since PNG compression is lossless and
                    // ignores it.
                    final int quality = 90;
                    boolean written = false;
                    try
                    {
                        bitmap.compress(format, quality, outputStream);
                        outputStream.flush();
                        // written is set only after compress and flush return, so an exception
                        // from either leaves it false.
                        written = true;
                    }
                    finally
                    {
                        outputStream.close();
                        // a partial file would pass for a cached picture
                        if (!written)
                        {
                            file.delete();
                        }
                    }

                    return new Object[] { request, false, mode };
                }

                // A download that could not be decoded counts as a failure.
                failed = 1;
            }
            catch (Throwable e)
            {
                // Any throwable, such as an I/O error from the connection or file write, becomes
                // an error result instead of propagating.
                failed = 1;
                e.printStackTrace();
            }

            return new Object[] { request, failed == 1, mode };
        }

        @Override
		public final void onPostExecute(final Object[] result)
        {
            // The bookkeeping is posted to a Handler on the thread running onPostExecute, the main
            // thread for AsyncTask, so it runs as a later message.
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // A request for both pictures is done when both are in: picturesLeft counts
                    // the one still out, and -1 keeps a failure of the first.
                    final ImageRequest request = (ImageRequest)result[0];
                    final boolean error = (Boolean) result[1] || request.picturesLeft < 0;

                    // Trace for bothPictures: picturesLeft starts at 1. If the first result fails,
                    // it sets picturesLeft to -1 and returns. The second result then sees -1, so
                    // error is true even if it succeeded, and it goes on. A one-picture request
                    // starts at 0 and goes on at once.
                    if (request.picturesLeft > 0)
                    {
                        request.picturesLeft = error ? -1 : 0;
                        return;
                    }

                    // Only the last result of a request frees its key, lowers running and starts
                    // the next queued request. A two-picture request therefore holds the running
                    // slot until both results are in.
                    pending.remove(imageFileName(request.chapter, request.group, request.imageNr));
                    --running;

                    if (!queue.isEmpty())
                    {
                        startDownload(queue.poll());
                    }

                    if (callback != null)
                    {
                        callback.onImageLoaded(request, error);
                    }
                }
            });
        }
    }

    /**
     * One level of a pack: its id, which queueLevels uses as imageNr, and the regions parsed from
     * its "d" array.
     */
    public static final class LevelInfo
    {
        public int id;
        public Region[] points;
    }

    /**
     * Fetches a pack of level data for params[0], a FetchRequest, fills that request in place from
     * the JSON reply and returns {request, error flag}.
     */
    public final class LevelFetchTask extends AsyncTask<Object, Void, Object[]>
    {
        @Override
		public final Object[] doInBackground(final Object[] params)
        {
            final FetchRequest request = (FetchRequest)params[0];

            try
            {
                final HashMap<String, String> queryParams = new HashMap<String, String>();
                queryParams.put("chapter", "" + request.chapter);

                // A negative startIndex or count leaves that parameter out. When requestPack is
                // the caller, count is never negative, because a negative array size throws there
                // first.
                if (request.startIndex >= 0)
                {
                    queryParams.put("StartIndex", "" + request.startIndex);
                }

                if (request.count >= 0)
                {
                    queryParams.put("count", "" + request.count);
                }

                // requestPack sets the two dates only for chapter 3 with positive times. They are
                // sent as day-month-year with two-digit day and month in Locale.US.
                if (request.currentTime != null)
                {
                    queryParams.put("currenttime",
                        "" + new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(request.currentTime.getTime()));
                }

                if (request.registrationTime != null)
                {
                    queryParams.put("registrationtime",
                        "" + new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(request.registrationTime.getTime()));
                }

                String part;
                int ordinalIndex = 0;
                final StringBuilder queryString = new StringBuilder();

                // HashMap gives no fixed order, so the parameters may come in any order; only the
                // first goes without "&". Chapter 3, startIndex 0, count 10 gives chapter=3,
                // StartIndex=0 and count=10 joined by "&".
                for (final Map.Entry<String, String> entry : queryParams.entrySet())
                {
                    final String key = entry.getKey();
                    final String value = entry.getValue();

                    if (ordinalIndex == 0)
                    {
                        part = key;
                    }
                    else
                    {
                        part = "&" + key;
                    }

                    queryString.append(part + "=" + value);
                    ++ordinalIndex;
                }

                final URL url = new URL(System.getProperty(SERVER_PROPERTY, "http://api.example/") + "?" + queryString.toString());

                final HttpURLConnection connection = (HttpURLConnection)url.openConnection();

                connection.setRequestMethod("GET");
                connection.setDoInput(true);

                final InputStream inputStream = connection.getInputStream();
                final byte[] array = new byte[1024];
                final StringBuilder responseText = new StringBuilder();
                final BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);

                String response;

                try
                {
                    int bytesRead;

                    // The body is read in 1024-byte chunks, and each chunk is turned into a String
                    // with the platform default charset.
                    while ((bytesRead = bufferedStream.read(array)) != -1)
                    {
                        responseText.append(new String(array, 0, bytesRead));
                    }

                    response = responseText.toString();
                }
                catch (IOException e)
                {
                    throw e;
                }
                finally
                {
                    bufferedStream.close();
                }

                // The reply must hold chapterid, endIndex and levels. A missing key makes the get
                // calls throw, and that becomes an error result. chapterid replaces the chapter
                // that was sent.
                final JSONObject jsonObject = new JSONObject(response);
                request.chapter = jsonObject.getInt("chapterid");
                request.endIndex = jsonObject.getInt("endIndex");
                final JSONArray arrLevels = jsonObject.getJSONArray("levels");

                // An empty levels array leaves request.levels as requestPack set it, null, and
                // still counts as success.
                if (arrLevels != null && arrLevels.length() > 0)
                {
                    final int levelCount = arrLevels.length();
                    request.levels = new LevelInfo[levelCount];

                    for (int i = 0; i < arrLevels.length(); ++i)
                    {
                        final JSONObject levelInfo = arrLevels.getJSONObject(i);
                        final LevelInfo info = new LevelInfo();
                        info.id = levelInfo.getInt("id");
                        final JSONArray regionsArr = levelInfo.getJSONArray("d");
                        info.points = new Region[regionsArr.length()];

                        for (int j = 0; j < regionsArr.length(); ++j)
                        {
                            // Each region's "c" array gives two corners, read from its first two
                            // entries into x1,y1 and x2,y2.
                            final JSONArray coords = regionsArr.getJSONObject(j).getJSONArray("c");
                            final JSONObject coord1 = coords.getJSONObject(0);
                            final JSONObject coord2 = coords.getJSONObject(1);
                            info.points[j] = new Region();
                            info.points[j].x1 = coord1.getInt("x");
                            info.points[j].y1 = coord1.getInt("y");
                            info.points[j].x2 = coord2.getInt("x");
                            info.points[j].y2 = coord2.getInt("y");
                        }

                        request.levels[i] = info;
                    }

                    return new Object[] { request, false };
                }
                else
                {
                    return new Object[] { request, false };
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                return new Object[] { request, true };
            }
        }

        @Override
		public final void onPostExecute(final Object[] result)
        {
            if (result != null)
            {
                final FetchRequest request = (FetchRequest)result[0];
                final boolean error = (Boolean) result[1];

                // The callback runs before any keys are freed. On error the pack keys are freed
                // right after it. On success this method leaves them in pending, and queueLevels
                // frees them.
                if (callback != null)
                {
                    callback.onLevelsFetched(request, error);
                }

                if (error)
                {
                    releasePending(request);
                }
            }
        }
    }

    /**
     * Carries one pack request to LevelFetchTask and back through onLevelsFetched. keys holds the
     * pack keys that requestPack put in pending, and view, progress, listPosition and downloadAll
     * are passed on to the picture requests.
     */
    public static final class FetchRequest
    {
        public int chapter;
        public int startIndex;
        public int endIndex;
        public int count;
        public Calendar currentTime;
        public Calendar registrationTime;
        public LevelInfo[] levels;
        public String[] keys;
        public int listPosition;
        public boolean downloadAll;
        public View  view;
        public View  progress;

        /**
         * With both times null, LevelFetchTask sends no date parameters unless requestPack sets
         * them.
         */
        public FetchRequest()
        {
            this.currentTime = null;
            this.registrationTime = null;
        }
    }
    
    /** System property that points both hosts at another server (the start and the tests set it). */
    public static final String SERVER_PROPERTY = "diff.level.server";
    /** Bundled level images of chapters 1, 2 and 3 (4 to 6 use the third). */
    public static final int[] lastBundledImages = { 10, 2, 3 };

    /**
     * Cache directory for each image chapter: 1, 2, 3 and 6. Chapters 4 and 5 are mapped to 1 and
     * 2 before any lookup.
     */
    public final SparseArray<String> directories;
    /**
     * Keys of work in flight: imageFileName values for pictures and pack_<chapter>_<index> for
     * pack entries. A key that is present blocks a repeat request.
     */
    public final HashSet<String> pending;
    public final LinkedList<ImageRequest> queue;
    /**
     * Requests started and not yet finished. enqueue starts a request only while this is below 1
     * and queues it otherwise.
     */
    public int running;
    public ImageFetchFragment.Callback callback;

    public ImageLoader(final String filesDir)
    {
        running = 0;

        pending = new HashSet<>();
        queue = new LinkedList<>();
        directories = new SparseArray<>();

        directories.put(1, filesDir + "images");
        directories.put(2, filesDir + "images_2");
        directories.put(3, filesDir + "images_3");
        directories.put(6, filesDir + "images_6");

        // SparseArray keys are not contiguous, so directories are reached by position through
        // keyAt. mkdirs leaves existing directories as they are.
        for (int i = 0; i < directories.size(); ++i)
        {
            new File(directories.get(directories.keyAt(i))).mkdirs();
        }
    }

    /**
     * Reads the whole stream into memory and decodes it, returning null if the bytes are not an
     * image. getBuffer avoids a copy, and bytesTotal limits the decode to the bytes written, since
     * the buffer is usually larger. The finally block closes the streams even when reading throws.
     */
    public static Bitmap decodeBitmap(final InputStream stream) throws Throwable
    {
        final byte[] bytes = new byte[1024];
        final ExposedByteArrayOutputStream outputStream = new ExposedByteArrayOutputStream();
        final BufferedInputStream inputStream = new BufferedInputStream(stream);
        Bitmap bitmap = null;

        try
        {
            int bytesRead;
            int bytesTotal = 0;

            while ((bytesRead = inputStream.read(bytes)) != -1)
            {
                outputStream.write(bytes, 0, bytesRead);
                bytesTotal += bytesRead;
            }

            bitmap = BitmapFactory.decodeByteArray(outputStream.getBuffer(), 0, bytesTotal);
            outputStream.flush();
            outputStream.close();
            return bitmap;
        }
        finally
        {
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }
    }

    /**
     * One running increment covers both pictures of a two-picture request. Both tasks share the
     * same ImageRequest, whose picturesLeft lets onPostExecute tell which result is the last.
     */
    public final void startDownload(final ImageRequest request)
    {
        ++running;
        
        try
        {
			new ImageDownloadTask()
            .executeOnExecutor(BackgroundTasks.executor, request, 0);
            
            if (request.bothPictures)
            {
                new ImageDownloadTask()
                .executeOnExecutor(BackgroundTasks.executor, request, 1);
            }
            
        }
        catch (Throwable e)
        {
            // If the executor refuses the task, the pending key is freed so the picture can be
            // asked for again.
            pending.remove(imageFileName(request.chapter, request.group, request.imageNr));
        }
    }

    /**
     * Returns false when the picture is already pending or the request cannot be built, and true
     * once it is started or queued.
     */
    public final boolean enqueue(final View view, final View progress, final boolean downloadAll, final int listPosition, final boolean pendingLevel,
                    final int chapter, final int group, final int imageNr, final boolean gameWaiting, final boolean bothPictures)
    {
        final String fileLoc = imageFileName(chapter, group, imageNr);

        if (pending.contains(fileLoc))
        {
            return false;
        }
        else
        {
            pending.add(fileLoc);
            // Chapters 4 and 5 use the pictures of 1 and 2. For example, chapter 5 with imageNr 7
            // builds a request for image chapter 2 with key levels_2.
            final int imageChapter = (chapter == 5) ? 2 : (chapter == 4) ? 1 : chapter;
            final String key = (imageChapter != 1 && imageChapter != 4) ? "levels_" + imageChapter : "levels";

            try
            {
                final ImageRequest imageRequest = new ImageRequest(view, progress, (!bothPictures) ? 0 : 1, listPosition, pendingLevel,
                    downloadAll, imageChapter, group, imageNr, key, gameWaiting, bothPictures);

                if (running < 1)
                {
                    startDownload(imageRequest);
                }
                else
                {
                    queue.add(imageRequest);
                }

                return true;
            }
            catch (Throwable e)
            {
                pending.remove(fileLoc);
                return false;
            }
        }
    }

    public final boolean requestPack(final int chapter, final int startIndex, final boolean downloadAll, final int count,
                        final View view, final View progressBar, final int listPosition, final long currentTime, final long registrationTime)
    {
        final String[] array = new String[count];
        boolean contains = false;

        // Checks each index in [startIndex, startIndex + count). Chapter 2, startIndex 5, count 3
        // makes pack_2_5 to pack_2_7 and also checks img_2_5 to img_2_7, the group-0 picture keys.
        for (int i = startIndex; i < startIndex + count; ++i)
        {
            final String packKey = "pack_" + chapter + "_" + i;

            if (pending.contains(packKey) || pending.contains(imageFileName(chapter, 0, i)))
            {
                contains = true;
            }

            array[i - startIndex] = packKey;

            // The loop stops at the first conflict, and the whole pack is then refused without
            // adding any key.
            if (contains)
            {
                break;
            }
        }

        if (!contains)
        {
            Collections.addAll(pending, array);

            final FetchRequest request = new FetchRequest();
            request.chapter = chapter;
            request.endIndex = 0;
            request.startIndex = startIndex;
            request.count = count;
            request.levels = null;
            request.view = view;
            request.progress = progressBar;
            request.listPosition = listPosition;
            request.downloadAll = downloadAll;
            request.keys = array;

            // The times come in as epoch seconds and Calendar takes milliseconds, so 1000 s
            // becomes 1,000,000 ms.
            if (chapter == 3 && registrationTime > 0L && currentTime > 0L)
            {
                request.currentTime = Calendar.getInstance();
                request.registrationTime = Calendar.getInstance();
                request.currentTime.setTimeInMillis(currentTime * 1000L);
                request.registrationTime.setTimeInMillis(registrationTime * 1000L);
            }

            try
            {
                new LevelFetchTask()
                .executeOnExecutor(BackgroundTasks.executor, request);
            }
            catch (Throwable e)
            {
                // If the task cannot be started, its keys are freed, but the method still returns
                // true.
                for (int j = 0; j < count; ++j)
                {
                    pending.remove(array[j]);
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Removes the pack keys of the request from pending. Keys that are already gone are ignored.
     */
    public final void releasePending(final FetchRequest request)
    {
        final String[] keys = request.keys;
        final int length = keys.length;

        for (int i = 0; i < length; ++i)
        {
            pending.remove(keys[i]);
        }
    }

    /**
     * Frees the pack keys, then enqueues both pictures of each level, using level id as imageNr
     * and group 0. Chapter 3 goes in reverse order. Returns how many enqueue accepted, so levels
     * already pending are not counted.
     */
    public final int queueLevels(final FetchRequest request)
    {
        releasePending(request);
        int queuedReverse = 0;
        int queued = 0;

        if (request.chapter == 3)
        {
            for (int i = request.levels.length - 1; i >= 0; --i)
            {
                final LevelInfo level = request.levels[i];

                if (enqueue(request.view, request.progress, request.downloadAll, request.listPosition, true, request.chapter,
                    0, level.id, false, true))
                {
                    ++queuedReverse;
                }
            }

            queued = queuedReverse;
        }
        else
        {
            for (int j = 0; j < request.levels.length; ++j)
            {
                final LevelInfo level = request.levels[j];

                if (enqueue(request.view, request.progress, request.downloadAll, request.listPosition, true, request.chapter,
                    0, level.id, false, true))
                {
                    ++queued;
                }
            }
        }

        return queued;
    }

    public static int lastBundledImage(final int chapter)
    {
        // The index is chapter - 1, clamped to 0..2. Chapter 0 gives 10, chapter 2 gives 2, and
        // chapter 5 gives 3.
        return lastBundledImages[Math.min(Math.max(0, chapter - 1), 2)];
    }

    public static String imageFolderName(final int chapter)
    {
        // Chapter 4 maps to slot 1 and 5 to slot 2, matching the directory names in the
        // constructor. For example, chapter 5 yields a name built from "images_" and 2.
        final int slot = (chapter != 4) ? (((chapter != 5) ? chapter : 2)) : 1;

        return slot == 1 ? "images" : StringUtils.concatTextNumber("images_", slot);
    }

    public static String imageFileName(final int chapter, final int group, final int imageNr)
    {
        String groupPart = "";
        
        // The group part is added only for a positive group. Chapter 1, group 0, imageNr 12 gives
        // img_1_12.
        if (group > 0)
        {
            groupPart = StringUtils.concatNumberText(group, "_");
        }

        return new StringBuilder("img_").append(chapter).append("_").append(groupPart).append(imageNr).toString();
    }

    /**
     * Rectangle of a level given by two corners, (x1, y1) and (x2, y2), in the order the reply
     * lists them.
     */
    public static final class Region
    {
        public int x1;
        public int y1;
        public int x2;
        public int y2;
    }
}
