/*
 * Binds the rows of a level cursor into grid cells for a RecyclerView, one cell per cursor row.
 * For each position, onBindViewHolder moves the shared cursor, builds a LevelData from it, and
 * sets the cell's number, lock, special and completion badges, its stars and a hue that changes
 * from row to row. Unlocked images come from app assets when the chapter bundles them, or from
 * cached files when both pictures exist. Otherwise the host listener is asked to fetch the level
 * pack or the pictures, while a progress spinner or an error image is shown. Holders are recycled,
 * so each bind first resets state left over from an earlier level before it applies the row's own
 * settings.
 */
package app.levels;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galnero.diff.MainActivity;
import com.galnero.diff.utils.ListMaskImageView;
import com.gamma.find.diff.R;

import java.io.File;

import app.ui.widget.BitmapLoader;
import model.LevelData;
import image.fetch.ImageLoader;
import data.LevelColumns;
import transform.ImageTransform;
import app.diff.util.SettingsClickListener;

public final class LevelAdapter
        extends RecyclerView.Adapter {

    /**
     * Host that receives the fetch requests for missing images and an onLevelShown call for each
     * unlocked level that is bound.
     */
    public final ImageSetsFragment.ImageSetsHost listener;
    public final Fragment fragment;
    public final Context context;
    /**
     * Gates the star row, together with the level being completed and having a positive
     * topTimeScore.
     */
    public final boolean showStars;
    public final int spanCount;
    /**
     * Read by getItemCount and moved with moveToPosition during each bind, so after a bind it
     * points at the last bound row rather than a fixed place.
     */
    public Cursor cursor;
    /**
     * Only read during a bind to decide the no-internet badge, so cells already on screen keep
     * their badge until they are bound again.
     */
    public boolean networkAvailable;

    /**
     * spanCount is used as an integer divisor when binding, so it must be non-zero or
     * binding throws ArithmeticException.
     */
    public LevelAdapter(Fragment fragment, Context context, Cursor cursor, boolean showStars, int spanCount, boolean networkAvailable, ImageSetsFragment.ImageSetsHost listener) {
        this.fragment = fragment;
        this.cursor = cursor;
        this.context = context;
        this.listener = listener;
        this.showStars = showStars;
        this.spanCount = spanCount;
        this.networkAvailable = networkAvailable;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_image, parent, false);
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        LevelViewHolder holder = (LevelViewHolder) viewHolder;

        // Hue shifts from 180 on the first row to 240 towards the last row
        int row = position / spanCount;
        // Clamped to at least one row so the division below never divides by zero when there are
        // fewer items than spanCount; e.g. 2 items with spanCount 3 give 0, which becomes 1.
        int rows = Math.max(1, getItemCount() / spanCount);
        float fraction = (float) (rows - row) / rows;
        // Linear blend between the two hues: with spanCount 3 and 12 items there are 4 rows, so
        // position 0 gets fraction 1 and hue 180, and position 9 (row 3) gets fraction 0.25 and
        // hue 45 + 180 = 225.
        float hue = fraction * 180.0F + (1.0F - fraction) * 240.0F;

        // A recycled holder may still show a spinner or the coming-soon text from its last bind,
        // so both are hidden before the row decides again.
        holder.progressLoader.setVisibility(View.GONE);
        holder.comingSoonText.setVisibility(View.GONE);

        // The tag is reset to -1 so that a cell without a cursor row does not keep the image
        // number of the level it showed before.
        holder.image.setTag(-1);
        if (position < cursor.getCount()) {
            cursor.moveToPosition(position);

            final LevelData levelData = new LevelData(cursor);
            boolean is_locked = levelData.locked == 1;
            boolean is_extra = levelData.isSpecial();
            // False whenever the fragment or its activity is missing, so the MainActivity cast
            // only runs while the fragment is attached.
            final boolean showSpecialLockIcon = is_extra && levelData.wasCompleted == 0 && levelData.timeSpent == 0
                    && fragment != null && fragment.getActivity() != null && !((MainActivity) fragment.getActivity()).isNoAds(false);

            levelData.listPosition = position;

            int nr = 1 + position;

            // Special levels show the position divided by ten: position 29 gives nr 30, which is
            // shown as 3; standard levels show nr unchanged.
            holder.numberText.setText(context.getResources().getString(is_extra ? R.string.special_list_nr : R.string.std_list_nr, (is_extra ? nr / 10 : nr)));
            holder.levelInfo = levelData;
            holder.image.setImageDrawable(null);
            // A completed level is drawn with all of its differences found; otherwise the stored
            // score is used as the found count.
            holder.image.foundCount = levelData.completed == 1 ? levelData.diffCount : levelData.score;
            holder.image.diffCount = levelData.diffCount;
            holder.image.locked = is_locked;
            holder.image.hue = hue;
            holder.lockContainer.setVisibility(is_locked ? View.VISIBLE : View.GONE);
            holder.image.setTag(levelData.imageNr);

            holder.lockIconSpecial.setVisibility(showSpecialLockIcon ? View.VISIBLE : View.GONE);

            holder.numberText.setTextColor(fragment.getResources().getColor(is_extra ? R.color.specialNumberColor : R.color.defaultColor));
            holder.specialFrame.setVisibility(is_extra ? View.VISIBLE : View.GONE);

            // The no-connection badge only shows for sourceType above 1 when the level is not
            // unlocked, there is no network and the level is not locked.
            holder.noInternet.setVisibility(levelData.price > 1 && levelData.wasCompleted == 0 && !networkAvailable && !is_locked ? View.VISIBLE : View.GONE);
            holder.numberContainer.setVisibility(showSpecialLockIcon ? View.GONE : View.VISIBLE);

            if (!is_locked) {
                int categoryId = levelData.chapter;
                int imageId = levelData.imageNr;
                // Images up to this id ship with the app as assets
                boolean bundled = ImageLoader.lastBundledImage(categoryId) >= imageId;
                if(!bundled) {
                    File leftPicture = BitmapLoader.getCacheFile(context.getApplicationContext(), categoryId, levelData.group, imageId, false);
                    File rightPicture = BitmapLoader.getCacheFile(context.getApplicationContext(), categoryId, levelData.group, imageId, true);
                // The cached images count as present only when both the left and the right file
                // exist; if either is missing, the fetch branch below runs.
                if(leftPicture.exists() && rightPicture.exists()) {
                    try {
                        // Both loads scale the image to 160 by 160 and skip the fade-in;
                        // ImageTransform is applied only when the special lock icon is shown.
                        if (showSpecialLockIcon) {

                            Glide.with(fragment).load(Uri.parse("file://" + leftPicture.getAbsolutePath())).override(160, 160).transform(new ImageTransform()).dontAnimate().into(holder.image);

                        } else {

                            Glide.with(fragment).load(Uri.parse("file://" + leftPicture.getAbsolutePath())).override(160, 160).dontAnimate().into(holder.image);


                        }
                    } catch (Throwable e) {
                        // image load failures are ignored
                    }
                } else {
                // A level without its differences yet (max -1) fetches its pack, which brings
                // the pictures too.
                if (levelData.diffCount == -1) {
                        listener.loadLevelPack(holder.image, holder.progressLoader, position, levelData.chapter, levelData.imageNr);
                }
                         else {
                            // Otherwise the host is asked to fetch the missing pictures. Status -2
                            // is passed as a flag.
                            listener.loadLevelPictures(holder.image, holder.progressLoader, position, levelData.completed == -2, levelData.chapter, levelData.group, levelData.imageNr, true);

                        }

                    // Treated as a failed download when the activity is gone or when the
                    // activity's loading state for this chapter is set, in which case the error
                    // image replaces the spinner.
                    boolean downloadFailed = fragment.getActivity() == null || ((MainActivity) fragment.getActivity()).loadingStates.get(categoryId, false);

                    if (downloadFailed) {
                        holder.progressLoader.setVisibility(View.GONE);
                        holder.image.setImageResource(R.drawable.download_error);
                    } else {
                        holder.progressLoader.setVisibility(View.VISIBLE);

                    }
                }

            }else{

					// Bundled images are read from the app's assets through the android_asset file
					// URI, using the same relative path that is built for cached files.
					String assetPath = BitmapLoader.buildFilePath(categoryId, levelData.group, imageId, false);
					try {
						if (showSpecialLockIcon) {

							Glide.with(fragment).load(Uri.parse("file:///android_asset/" + assetPath)).override(160, 160).transform(new ImageTransform()).dontAnimate().into(holder.image);

						} else {

							Glide.with(fragment).load(Uri.parse("file:///android_asset/" + assetPath)).override(160, 160).dontAnimate().into(holder.image);

						}
					} catch (Throwable e) {
						// image load failures are ignored
					}
				}
				// Called for every unlocked level, whether its image came from assets, from the
				// cache or from a fetch request.
				listener.onLevelShown(levelData.chapter, levelData.imageNr);
            } else {
                // Locked levels load no image at all; they only get the locked background.
                holder.image.setImageResource(R.drawable.lockedbg);
            }

            /**
             * A trophy image is shown on a level image box if this level is
             * marked as completed by the user. For special levels a medal leaf
             * is shown instead of a trophy.
             */
            holder.completedFlag.setVisibility(levelData.completed == 1 ? View.VISIBLE : View.GONE);
            holder.completedFlag.setImageResource(!is_extra ? R.drawable.icon_win_trophy : R.drawable.level_box_medal_leaf);

            // Stars appear only for a completed level with a positive time score, and only while
            // the adapter was created with showStars.
            boolean shouldShowStars = levelData.completed == 1 && showStars && levelData.topTimeScore > 0;
            holder.starsContainer.setVisibility(shouldShowStars ? View.VISIBLE : View.GONE);
            if(shouldShowStars) {

				int stars = levelData.topTimeScore;
				// The star cap is zero while stars are disabled, three in the plain layout, and
				// one more than the number of star steps in the extended layout; e.g. two steps
				// allow 3 stars.
				int maxStars = LevelColumns.isExtended() ? (LevelColumns.starsEnabled ? LevelColumns.starSteps.length + 1 : 0) : (LevelColumns.starsEnabled ? 3 : 0);
				stars = Math.min(stars, maxStars);
				// Fewer than three stars use silver for exactly two and bronze for zero or one,
				// unless forcedGoldStars is positive; three or more always use gold.
				int starsResId = stars < 3 && LevelColumns.forcedGoldStars <= 0 ? (stars >= 2 ? R.drawable.score_star_silver : R.drawable.score_star_bronze) : R.drawable.score_star_gold;
				// Only five star views exist, so a higher star count still shows at most five
				// stars.
				for (int x = 0; x < holder.stars.length; x++){

					holder.stars[x].setVisibility(x < stars ? View.VISIBLE : View.GONE);
					holder.stars[x].setImageResource(starsResId);
				}
			}

            // Clicks on a bound level go to the settings listener, which receives this adapter and
            // the holder carrying levelInfo.
            holder.root.setOnClickListener(new SettingsClickListener(2, this, holder));
            return;
        } else {
            // A position with no cursor row is drawn as a locked placeholder with six differences
            // and no completion flag.
            holder.image.foundCount = 0;
            holder.image.diffCount = 6;
            holder.image.locked = true;
            holder.image.hue = hue;
            holder.completedFlag.setVisibility(View.GONE);
        }

        if (position == getItemCount() - 1 && cursor.getCount() <= 0 && cursor.getCount() >= 1500) {
            holder.numberText.setText(context.getResources().getString(R.string.std_list_nr, (position + 1)));
            holder.comingSoonText.setVisibility(View.VISIBLE);
            holder.numberText.setVisibility(View.GONE);
            holder.lockContainer.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.lockedbg);
            holder.lockContainer.setVisibility(View.GONE);
            holder.root.setOnClickListener(new PendingJourneyLevelClickListener(this, true));
            return;
        }

        holder.numberText.setText(context.getResources().getString(R.string.std_list_nr, (position + 1)));

        boolean is_locked = true;

        // Placeholder cells in the first 20 positions show the download error image and are
        // clickable as unlocked; later ones show the locked background and the lock overlay.
        if (position < 20) {
            holder.image.setImageResource(R.drawable.download_error);
            holder.lockContainer.setVisibility(View.GONE);
            is_locked = false;
        } else {
            holder.image.setImageResource(R.drawable.lockedbg);
            holder.lockContainer.setVisibility(View.VISIBLE);
        }

        holder.root.setOnClickListener(new PendingJourneyLevelClickListener(this, ! is_locked));

    }

    @Override
    public int getItemCount() {
        // A null cursor yields an empty list rather than an exception.
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Caches the views of one grid cell, which are looked up once when the holder is created and
     * reused across binds.
     */
    public final class LevelViewHolder
            extends RecyclerView.ViewHolder {
        public final View root;
        public final ImageView completedFlag;
        public final ListMaskImageView image;
        public final View numberContainer;
        public final ImageView lockIconSpecial;
        public final ViewGroup lockContainer;
        public final TextView numberText;
        public final ProgressBar progressLoader;
        public final TextView comingSoonText;
        public final View specialFrame;
        public final ViewGroup noInternet;
        public final ViewGroup starsContainer;
        public final ImageView[] stars;
        /**
         * Set only when a cursor row is bound; placeholder binds leave the value from an earlier
         * bind in place.
         */
        public LevelData levelInfo;

        public LevelViewHolder(View view) {
            super(view);
            root = view;
            completedFlag = (ImageView) view.findViewById(R.id.item_completed_flag);
            image = (ListMaskImageView) view.findViewById(R.id.item_image);
            numberContainer = view.findViewById(R.id.item_number_container);
            lockIconSpecial = (ImageView) view.findViewById(R.id.lock_icon_special);
            lockContainer = (ViewGroup) view.findViewById(R.id.lock_container);
            numberText = (TextView) view.findViewById(R.id.item_number);
            progressLoader = (ProgressBar) view.findViewById(R.id.progress_loader);
            comingSoonText = (TextView) view.findViewById(R.id.coming_soon_text);
            specialFrame = view.findViewById(R.id.special_frame);
            ImageView lockIcon = (ImageView) view.findViewById(R.id.lock_icon);
            noInternet = (ViewGroup) view.findViewById(R.id.no_inet);
            starsContainer = (ViewGroup) view.findViewById(R.id.stars_container);
            stars = new ImageView[]{view.findViewById(R.id.star_1), view.findViewById(R.id.star_2), view.findViewById(R.id.star_3), view.findViewById(R.id.star_4), view.findViewById(R.id.star_5)};
        }
    }
}
