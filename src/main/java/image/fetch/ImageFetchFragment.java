package image.fetch;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.LinkedList;

/**
 * Retained fragment that wraps ImageLoader. Attach to your Activity and call
 * {@link #load} to enqueue image downloads.
 */
public class ImageFetchFragment extends Fragment
{
    /**
     * Callback interface for loader events.
     */
    public interface Callback
    {
        void onImageLoaded(ImageLoader.ImageRequest request, boolean error);

        /** Called with the result of a level data request. */
        void onLevelsFetched(ImageLoader.FetchRequest request, boolean error);

        /** Called once the internal loader has been created. */
        void onLoaderReady();
    }

    public interface Listener
    {
        void onDone();
    }

    public ImageLoader loader;
    public final LinkedList<Listener> listeners = new LinkedList<>();

    /**
     * Gets or creates the image fetch fragment on the given activity.
     *
     * @param activity the activity to attach to
     * @return the fragment instance, or null if creation failed
     */
    public static ImageFetchFragment getOrCreate(final FragmentActivity activity)
    {
        try
        {
            ImageFetchFragment frag = (ImageFetchFragment)activity.getSupportFragmentManager().findFragmentByTag("image_fetch_task");

            if (frag == null)
            {
                frag = new ImageFetchFragment();
                frag.setArguments(new Bundle());
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .add(frag, "image_fetch_task")
                        .commitAllowingStateLoss();
            }

            return frag;
        }
        catch (Throwable e)
        {
            return null;
        }
    }

    /**
     * Enqueue an image download.
     *
     * @return true if the request was accepted, false if deduplicated or failed
     */
    public final boolean load(final View imageView, final View progressBar, final boolean downloadAll,
                        final int listPosition, final boolean pendingLevel, final int chapter, final int group, final int imageNr,
                        final boolean gameWaiting, final boolean bothPictures)
    {
        return loader != null
            && loader.enqueue(imageView, progressBar, downloadAll, listPosition, pendingLevel, chapter, group, imageNr, gameWaiting, bothPictures);
    }

    /**
     * Request a batch of level data from the API (chapter pack).
     *
     * @param currentTime      epoch seconds
     * @param registrationTime epoch seconds
     * @return true if the pack request was started
     */
    public final boolean loadPack(final int chapterId, final int startIndex, final boolean downloadAll, final int count,
                            final View imageView, final View progressBar,
                            final int listPosition, final long currentTime, final long registrationTime)
    {
        try
        {
            return loader != null && loader.requestPack(chapterId, startIndex, downloadAll, count,
                imageView, progressBar, listPosition, currentTime, registrationTime);
        }
        catch (Throwable e)
        {
            return false;
        }
    }

    // ====== Fragment Lifecycle ======

    @Override
    public final void onAttach(final Context context)
    {
        super.onAttach(context);

        if (loader != null)
        {
            loader.callback = (Callback)getActivity();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        final String filesDir = getActivity().getApplicationContext()
            .getFilesDir().getAbsolutePath() + File.separator;

        loader = new ImageLoader(filesDir);
        loader.callback = (Callback)getActivity();
        ((Callback)getActivity()).onLoaderReady();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public final void onDetach()
    {
        if (loader != null)
        {
            loader.callback = null;
        }

        super.onDetach();
    }
}
