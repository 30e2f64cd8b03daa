/*
 * Binds a RecyclerView grid of level tiles from a level cursor. Each cursor row becomes a
 * LevelData that sets the tile's number, lock, special frame, coin badge, trophy and stars. Its
 * thumbnail is loaded with Glide from bundled assets or cached files, or is requested from the
 * host listener when files are missing. Positions past the cursor's rows get a placeholder or a
 * final coming-soon tile, counted in getItemCount from baseCount, extraCount, specialCount and
 * hasMore. Taps go to LevelClickListener in mode 0, or to PendingLevelClickListener for tiles past
 * the cursor.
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
import com.galnero.diff.services.RemoteConfig;
import com.galnero.diff.utils.ListMaskImageView;
import com.gamma.find.diff.R;

import java.io.File;

import data.StagesContract;
import data.LevelColumns;
import app.ui.widget.BitmapLoader;
import image.fetch.ImageLoader;
import model.LevelData;
import transform.ImageTransform;

public final class LevelGridAdapter extends RecyclerView.Adapter {

    public final Fragment fragment;
    /**
     * Rows of levels in display order; while null the grid shows no tiles.
     */
    public Cursor cursor;
    public final Context context;
    public final ImageSetsFragment.ImageSetsHost listener;
    public boolean showStars;
    /**
     * Tiles per row; used only to shade tiles by row.
     */
    public final int columns;
    /**
     * Compared with the cursor's row count to decide on the coming-soon tile and which
     * placeholders count as pending.
     */
    public int baseCount;

    /**
     * specialCount holds the number of rows in chapters 2 and 5; extraCount adds to baseCount in
     * the coming-soon test.
     */
    public int extraCount, specialCount = 0;
    /**
     * networkAvailable drives the no-internet badge; hasMore must be true for getItemCount to add
     * any tile beyond the cursor.
     */
    public boolean networkAvailable = true, hasMore;

    public LevelGridAdapter(Fragment frag, Context c, Cursor cursor, boolean showStars, int columns, boolean networkAvailable, ImageSetsFragment.ImageSetsHost l) {
        this.fragment = frag;
        this.cursor = cursor;
        this.context = c;
        this.listener = l;
        this.showStars = showStars;
        this.columns = columns;
        loadSpecialCount();
        this.networkAvailable = networkAvailable;
    }

    /**
     * Counts rows with chapter_id 2 or 5 through the content resolver's "_count" projection and
     * stores 0 when the query returns null or no row; with no fragment, specialCount keeps its
     * value.
     */
    public void loadSpecialCount() {
        if (fragment != null) {
            Cursor cur = fragment.getActivity().getContentResolver().query(StagesContract.CONTENT_URI, new String[]{"_count"}, "chapter_id = ? OR chapter_id = ? ", new String[]{String.valueOf(2), String.valueOf(5)}, null);
            specialCount = (cur != null && cur.moveToFirst()) ? cur.getInt(0) : 0;
            if (cur != null) cur.close();
        }
    }

    @Override
    public int getItemCount() {
        int realCount = cursor == null ? 0 : cursor.getCount();
        if (cursor == null) return 0;
        // Without hasMore the grid is exactly the cursor's rows. Otherwise, 1600 rows with 40
        // special gives 1560, at least 1500, so base 1500 plus extra 60 plus 40 reaching 1600 adds
        // one tile.
        if (!hasMore) return realCount;
        // one extra "coming soon" tile once every available level is listed
        return realCount + (baseCount + extraCount + specialCount >= realCount && realCount - specialCount >= 1500 ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridViewHolder gridHolder = (GridViewHolder) holder;
        int row = position / columns;
        // Shading runs over whole rows: with 3 columns and 30 tiles, maxRows is 10, so position 15
        // sits in row 5, ratio 0.5, hue 210; the top row gets 180 and the bottom rows approach
        // 240.
        int maxRows = Math.max(1, getItemCount() / columns);
        float ratio = (float) (maxRows - row) / (float) maxRows;
        float hue = ratio * 180 + (1 - ratio) * 240;
        // Holders are recycled, so the loader, coming-soon text and image tag are reset before
        // each bind.
        gridHolder.loader.setVisibility(View.GONE);
        gridHolder.comingSoonText.setVisibility(View.GONE);
        gridHolder.image.setTag(-1);
        int realCount = cursor.getCount();
        if (position < realCount) {
            cursor.moveToPosition(position);
            LevelData data = new LevelData(cursor);
            boolean cannotPlay = data.locked == 1;
            // A special level counts as locked for purchase while never completed nor played, and
            // only when an activity exists whose isNoAds(false) is false.
            boolean lockedSpecial = data.isSpecial() && data.wasCompleted == 0 && data.timeSpent == 0 && fragment != null && fragment.getActivity() != null && !((MainActivity) fragment.getActivity()).isNoAds(false);
            data.listPosition = position;
            // Special levels show number / 10, so number 130 displays as 13.
            gridHolder.numberText.setText(context.getResources().getString(data.isSpecial() ? R.string.special_list_nr : R.string.std_list_nr, data.isSpecial() ? data.number / 10 : data.number));
            gridHolder.levelData = data;
            gridHolder.image.setImageDrawable(null);
            // A completed level shows every difference as found; otherwise the saved score.
            gridHolder.image.foundCount = (data.completed == 1) ? data.diffCount : data.score;
            gridHolder.image.diffCount = data.diffCount;
            gridHolder.image.locked = cannotPlay;
            gridHolder.image.hue = hue;
            gridHolder.lockContainer.setVisibility(cannotPlay ? View.VISIBLE : View.GONE);
            int imageNr = data.imageNr;
            gridHolder.image.setTag(imageNr);
            // The coin badge needs a locked special level and a coin balance at or above the
            // special price from RemoteConfig.
            boolean showCoins = lockedSpecial && fragment != null && fragment.getActivity() != null && ((MainActivity) fragment.getActivity()).settings.getStartCoins() >= RemoteConfig.instance.getSpecialLevelPrice();
            gridHolder.creditsContainer.setVisibility(showCoins ? View.VISIBLE : View.GONE);
            gridHolder.creditsTitle.setText(fragment.getResources().getString(R.string.std_list_nr, RemoteConfig.instance.getSpecialLevelPrice()));
            // The special lock icon appears instead when the badge stays hidden, that is when
            // coins are short.
            gridHolder.lockIconSpecial.setVisibility(lockedSpecial && gridHolder.creditsContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            gridHolder.numberText.setTextColor(fragment.getResources().getColor(data.isSpecial() ? R.color.specialNumberColor : R.color.defaultColor));
            gridHolder.specialFrame.setVisibility(data.isSpecial() ? View.VISIBLE : View.GONE);
            // The offline badge marks a playable, never-completed level whose price exceeds 1
            // while the network is down.
            gridHolder.noInternet.setVisibility((data.price > 1 && data.wasCompleted == 0 && !networkAvailable && !cannotPlay) ? View.VISIBLE : View.GONE);
            gridHolder.numberContainer.setVisibility(lockedSpecial ? View.GONE : View.VISIBLE);
            if (!cannotPlay) {
                int chapter = data.chapter;
                int maxLevel = ImageLoader.lastBundledImage(chapter);
                int group = data.group;
                // Images numbered up to the chapter's last bundled image come from the assets;
                // later ones come from the cache.
                if (imageNr <= maxLevel) {
                    // bundled level, loaded from the assets
                    String filePath = BitmapLoader.buildFilePath(chapter, group, imageNr, false);
                    try {
                        // Locked special levels add ImageTransform; a Glide failure is swallowed
                        // and leaves the tile empty.
                        if (lockedSpecial)
                            Glide.with(fragment).load(Uri.parse("file:///android_asset/" + filePath)).override(160, 160).transform(new ImageTransform()).dontAnimate().into(gridHolder.image);
                        else
                            Glide.with(fragment).load(Uri.parse("file:///android_asset/" + filePath)).override(160, 160).dontAnimate().into(gridHolder.image);
                    } catch (Throwable e) {
                    }
                } else {

                    File leftPicture = BitmapLoader.getCacheFile(context.getApplicationContext(), chapter, group, imageNr, false);
                    File rightPicture = BitmapLoader.getCacheFile(context.getApplicationContext(), chapter, group, imageNr, true);


                    // Both cache files must exist, but only the left picture is loaded, scaled to
                    // 160x160.
                    if (leftPicture.exists() && rightPicture.exists()) {
                        try {
                            if (lockedSpecial)
                                Glide.with(fragment).load(Uri.parse("file://" + leftPicture.getAbsolutePath())).override(160, 160).transform(new ImageTransform()).dontAnimate().into(gridHolder.image);
                            else
                                Glide.with(fragment).load(Uri.parse("file://" + leftPicture.getAbsolutePath())).override(160, 160).dontAnimate().into(gridHolder.image);
                        } catch (Throwable e) {
                        }
                    } else {

                        // A level without its differences yet (max -1) fetches its pack, which
                        // brings the pictures too; another fetches the missing pictures.
                        if (data.diffCount == -1) {
                            listener.loadLevelPack(gridHolder.image, gridHolder.loader, position, data.chapter, data.imageNr);
                        } else {
                            // The fourth argument is true only when the level's completed value is
                            // -2.
                            listener.loadLevelPictures(gridHolder.image, gridHolder.loader, position, data.completed == -2, data.chapter, data.group, data.imageNr, true);
                        }

                        // The loader spins unless the activity's loadingStates marks this chapter
                        // true; then, or without an activity, the download-error image is shown
                        // instead.
                        if (fragment.getActivity() != null && !((MainActivity) fragment.getActivity()).loadingStates.get(chapter, false)) {
                            gridHolder.loader.setVisibility(View.VISIBLE);
                        } else {
                            gridHolder.loader.setVisibility(View.GONE);
                            gridHolder.image.setImageResource(R.drawable.download_error);
                        }
                    }
                }
                // Reported for every playable tile, whichever way its image is obtained.
                listener.onLevelShown(chapter, imageNr);
            } else {
                gridHolder.image.setImageResource(R.drawable.lockedbg);
            }
            gridHolder.completedFlag.setVisibility(data.completed == 1 ? View.VISIBLE : View.GONE);
            gridHolder.completedFlag.setImageResource(data.isSpecial() ? R.drawable.level_box_medal_leaf : R.drawable.icon_win_trophy);
            boolean showStarsNow = data.completed == 1 && showStars && data.topTimeScore > 0;
            gridHolder.starsContainer.setVisibility(showStarsNow ? View.VISIBLE : View.GONE);
            if (showStarsNow) {
                int earnedStars = data.topTimeScore;
                // Maximum stars: in extended mode starSteps.length + 1, else 3, and 0 whenever
                // stars are disabled; with 4 steps, a score of 7 shows 5 stars.
                int maxRank = LevelColumns.isExtended() ? (LevelColumns.starsEnabled ? LevelColumns.starSteps.length + 1 : 0) : (LevelColumns.starsEnabled ? 3 : 0);
                int shownStars = Math.min(earnedStars, maxRank);
                // One drawable for all shown stars: gold from 3 stars or when forcedGoldStars is
                // positive, silver at 2, bronze below.
                int starResId = (shownStars >= 3 || LevelColumns.forcedGoldStars > 0) ? R.drawable.score_star_gold : (shownStars >= 2 ? R.drawable.score_star_silver : R.drawable.score_star_bronze);
                for (int i = 0; i < gridHolder.stars.length; i++) {
                    // Only five star views exist, so counts above 5 still show five.
                    gridHolder.stars[i].setVisibility(i < shownStars ? View.VISIBLE : View.GONE);
                    gridHolder.stars[i].setImageResource(starResId);
                }
            }
            gridHolder.rootView.setOnClickListener(new LevelClickListener(this, gridHolder, 0));

        } else {

            // Tiles past the cursor are drawn as locked with six differences and no trophy.
            gridHolder.image.foundCount = 0;
            gridHolder.image.diffCount = 6;
            gridHolder.image.locked = true;
            gridHolder.image.hue = hue;
            gridHolder.completedFlag.setVisibility(View.GONE);
            // The same test as getItemCount, applied to the last position.
            if (position == getItemCount() - 1 && baseCount + extraCount + specialCount >= realCount && realCount - specialCount >= 1500) {
                // Numbers exclude special levels: position 1600 with 40 specials shows 1561.
                gridHolder.numberText.setText(context.getResources().getString(R.string.std_list_nr, position + 1 - specialCount));
                gridHolder.comingSoonText.setVisibility(View.VISIBLE);
                gridHolder.numberText.setVisibility(View.GONE);
                gridHolder.lockContainer.setVisibility(View.GONE);
                gridHolder.image.setImageResource(R.drawable.lockedbg);
                gridHolder.lockContainer.setVisibility(View.GONE);
                gridHolder.rootView.setOnClickListener(new PendingLevelClickListener(this, true));
                return;
            }
            gridHolder.numberText.setText(context.getResources().getString(R.string.std_list_nr, position + 1 - specialCount));
            // Placeholders within 20 positions past baseCount count as pending and show the error
            // image unlocked; later ones show a lock.
            boolean pending = position < baseCount + 20;
            if (pending) {
                gridHolder.image.setImageResource(R.drawable.download_error);
                gridHolder.lockContainer.setVisibility(View.GONE);
            } else {
                gridHolder.image.setImageResource(R.drawable.lockedbg);
                gridHolder.lockContainer.setVisibility(View.VISIBLE);
            }
            // The tap shows the pending message or the download instructions to match.
            gridHolder.rootView.setOnClickListener(new PendingLevelClickListener(this, pending));
        }
    }

    /**
     * Caches the views of one fragment_image tile; levelData is set on each bind of a cursor row
     * and read by LevelClickListener.
     */
    public final class GridViewHolder extends RecyclerView.ViewHolder {
        public LevelData levelData;
        public final View rootView, numberContainer, specialFrame;
        public final ViewGroup lockContainer, noInternet, starsContainer, creditsContainer;
        public final ImageView completedFlag, lockIconSpecial;
        public final ListMaskImageView image;
        public final ImageView[] stars;
        public final TextView numberText, comingSoonText, creditsTitle;
        public final ProgressBar loader;

        public GridViewHolder(View v) {
            super(v);
            rootView = v;
            completedFlag = v.findViewById(R.id.item_completed_flag);
            image = v.findViewById(R.id.item_image);
            numberContainer = v.findViewById(R.id.item_number_container);
            lockIconSpecial = v.findViewById(R.id.lock_icon_special);
            lockContainer = v.findViewById(R.id.lock_container);
            numberText = v.findViewById(R.id.item_number);
            loader = v.findViewById(R.id.progress_loader);
            comingSoonText = v.findViewById(R.id.coming_soon_text);
            specialFrame = v.findViewById(R.id.special_frame);
            ImageView lockIcon = v.findViewById(R.id.lock_icon);
            noInternet = v.findViewById(R.id.no_inet);
            starsContainer = v.findViewById(R.id.stars_container);
            // Ordered star_1 to star_5, so index i shows when i is below the star count.
            stars = new ImageView[]{v.findViewById(R.id.star_1), v.findViewById(R.id.star_2), v.findViewById(R.id.star_3), v.findViewById(R.id.star_4), v.findViewById(R.id.star_5)};
            creditsContainer = v.findViewById(R.id.toolbar_credits_container);
            creditsTitle = v.findViewById(R.id.toolbar_credits_title);
        }
    }
}
