/*
 * Shows one grid tile per row of a level-group cursor, with a jigsaw overlay whose revealed pieces
 * track each group's locked count. The constructor decodes every piece bitmap from the assets into
 * one map that all tiles share. Each bind reads its cursor row, counts the group's completed
 * stages through a content-provider query, and configures the ShapeOverlayImageView. It then
 * either loads the group's cached picture with Glide or asks the listener to download it. When
 * animatePosition equals a tile's group, that bind fades in one piece and resets the field, and
 * onViewRecycled cancels a fade that is still running.
 */
package app.levels;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galnero.diff.MainActivity;
import com.galnero.diff.services.RemoteConfig;
import com.galnero.diff.utils.PatternTable;
import com.galnero.diff.utils.ShapeOverlayImageView;
import com.gamma.find.diff.R;

import app.ui.widget.BitmapLoader;
import app.ui.widget.ViewEvaluator;
import model.LevelData;
import data.StagesContract;
import transform.ImageTransform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads rows from the public cursor field, so a caller can swap the cursor and then call
 * notifyDataSetChanged.
 */
public final class ImageCollectionAdapter extends RecyclerView.Adapter {

    /**
     * Holds the views found once per inflated tile, so binding does no lookups; level is replaced
     * on every bind.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {

        public final View container;
        public final ShapeOverlayImageView image;
        public LevelData level;
        public final ImageView completedFlag;
        public final ViewGroup lockContainer;
        public final View numberContainer;
        public final TextView numberText;
        public final ViewGroup starsContainer;

        public final ViewGroup noInternetContainer;

        public final View specialFrame;

        public final TextView priceText;

        public final View buyAction;

        public final TextView comingSoonText;
        public final ProgressBar progress;
        public final TextView titleText;

        public ItemViewHolder(View container) {
            super(container);
            this.container = container;
            completedFlag = container.findViewById(R.id.item_completed_flag);
            image = container.findViewById(R.id.item_image);
            numberContainer = container.findViewById(R.id.item_number_container);
            lockContainer = container.findViewById(R.id.lock_container);
            numberText = container.findViewById(R.id.item_number);
            progress = container.findViewById(R.id.progress_loader);
            comingSoonText = container.findViewById(R.id.coming_soon_text);
            specialFrame = container.findViewById(R.id.special_frame);
            noInternetContainer = container.findViewById(R.id.no_inet);
            starsContainer = container.findViewById(R.id.stars_container);
            priceText = container.findViewById(R.id.collection_price_text);
            buyAction = container.findViewById(R.id.buy_action);
            titleText = container.findViewById(R.id.title);

            ImageView star1 = container.findViewById(R.id.star_1);
            ImageView star2 = container.findViewById(R.id.star_2);
            ImageView star3 = container.findViewById(R.id.star_3);
            ImageView star4 = container.findViewById(R.id.star_4);
            ImageView star5 = container.findViewById(R.id.star_5);

        }

    }

    /**
     * Filled by the constructor and handed to every tile's image as pieceBitmaps, so each decoded
     * piece is shared rather than decoded per tile.
     */
    public final HashMap<String, Bitmap> bitmaps;
    public Cursor cursor;
    public final Context context;

    /**
     * Grid span count; position / columns gives the row.
     */
    public final int columns;
    public final Fragment fragment;

    /**
     * Drives the no-internet badge; the owning fragment updates it on resume and re-binds.
     */
    public boolean networkAvailable = true;

    public final ImageSetsFragment.ImageSetsHost listener;
    /**
     * Group id of the tile whose newest piece should fade in on its next bind; -1 means none.
     */
    public int animatePosition = -1;

    /**
     * All three pattern sets are loaded before any bind, so every key chosen in onBindViewHolder
     * is already in bitmaps.
     */
    public ImageCollectionAdapter(Fragment fragment, Context context, Cursor cursor, int columns,
                                  boolean networkAvailable, ImageSetsFragment.ImageSetsHost listener) {
        this.fragment = fragment;
        this.cursor = cursor;
        this.context = context;
        this.listener = listener;
        bitmaps = new HashMap<>();

        loadPieces(context, PatternTable.fourPatterns);
        loadPieces(context, PatternTable.ninePatterns);
        loadPieces(context, PatternTable.sixteenPatterns);

        this.columns = columns;
        this.networkAvailable = networkAvailable;
    }

    /**
     * Keys already in the map are skipped, so a key shared by several sets is decoded once. For
     * each new key, PatternTable.rotationMap gives a pattern and a rotation; the asset
     * puzzlepieces/piece_<pattern>.png is decoded at that rotation. A missing asset becomes a
     * RuntimeException, which fails construction.
     */
    public void loadPieces(Context context, String[] pieces) {
        for (int i = 0; i < pieces.length; i++) {
            if (!bitmaps.containsKey(pieces[i])) {
                PatternTable.PieceEntry pieceEntry = PatternTable.rotationMap.get(pieces[i]);

                try {
                    InputStream stream = context.getAssets().open("puzzlepieces" + "/" + "piece_" + pieceEntry.pattern + ".png");
                    Bitmap bitmap = BitmapLoader.decodeBitmap(stream, 1, pieceEntry.rotation);
                    stream.close();
                    bitmaps.put(pieces[i], bitmap);

                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        // A null cursor gives an empty grid.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // The cast holds because onCreateViewHolder creates only ItemViewHolder.
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;

        int row = (position / columns);

        final int rows = getItemCount() / columns;
        // Holders are reused, so state left by an earlier bind is reset before this one.
        holder.progress.setVisibility(View.GONE);
        holder.comingSoonText.setVisibility(View.GONE);
        // The tag stays -1 while binding and is set to level.group only after configuration, so a
        // reused view never carries the previous group's tag meanwhile.
        holder.image.setTag(-1);

        cursor.moveToPosition(position);
        int levelsCount = cursor.getInt(cursor.getColumnIndex("lvls_count"));

        LevelData level = new LevelData(cursor);

        int completed = 0;
        // Counts stages of chapter 6 in this group with completed >= 1; completed stays 0 if the
        // provider returns null or no row.
        Cursor itemCursor = context.getContentResolver().query(StagesContract.CONTENT_URI,
                new String[]{"_count"},
                "chapter_id =? AND completed >=?  AND group_id == ? ",
                new String[]{"6", "" + 1, "" + level.group},
                null
        );
        if (itemCursor != null) {

            if (itemCursor.moveToFirst()) {
                completed = itemCursor.getInt(0);
            }

            itemCursor.close();
        }

        // For example, 12 completed of lvls_count 12 marks the group done.
        boolean isCompleted = completed >= levelsCount;

        boolean isArmed = level.locked >= 1;
        // Image loading happens only in this case, when fewer pieces are locked than the total in
        // price.
        boolean isProgress = level.locked < level.price;
        // The cast requires the host activity to be MainActivity.
        boolean isAnimating = level.isSpecial() && level.wasCompleted == 0 &&
                level.timeSpent == 0
                && fragment != null && fragment.getActivity() != null &&
                !((MainActivity) fragment.getActivity()).isNoAds(false);

        level.listPosition = position;

        // Special groups show group / 10, e.g. group 30 shows 3.
        String number = context.getResources().getString(level.isSpecial() ?
                        R.string.special_list_nr : R.string.std_list_nr,
                level.isSpecial() ? level.group / 10 : level.group);

        holder.numberText.setText(number);
        holder.level = level;
        holder.image.setImageDrawable(null);

        int leftPieces = level.price - level.locked;

        // Example: price 9, locked 4 gives leftPieces 5, side 3 and the nine-piece keys. Prices 4
        // and 16 give sides 2 and 4; price 1 gives side 1 and no keys; other sides fall to the
        // sixteen-piece keys.
        int side = (int) Math.sqrt(level.price);

        String[] pieceStrings = side == 3 ?
                PatternTable.ninePatterns : (side == 2 ?
                PatternTable.fourPatterns : PatternTable.sixteenPatterns);

        if (side == 1) {
            pieceStrings = new String[]{};
        }

        HashMap<String, Bitmap> bitmaps = this.bitmaps;
        // For price 9 and side 3 this is 3.
        int pieceSize = level.price / side;

        // Index leftPieces - 1 is the newest revealed piece, e.g. 4 when five are revealed.
        int animatePiece = level.group == animatePosition ? (leftPieces - 1) : -1;
        // Configure the piece overlay and fade in the newly revealed piece
        try {
            ShapeOverlayImageView image = holder.image;
            image.completedCount = completed;
            image.totalCount = levelsCount;
            image.armed = isArmed;
            image.overlaySize = 200.0f;
            image.animatedPiece = animatePiece;
            image.pieceSize = pieceSize;
            image.gridSide = side;
            image.remainingPieces = leftPieces;
            image.pieceKeys = pieceStrings;
            image.pieceBitmaps = bitmaps;
            // The fade runs from 1 to 0 over 500 ms through ViewEvaluator; invalidate redraws with
            // the fields set above.
            if (animatePiece >= 0) {
                image.setPieceAlpha(animatePiece);
                image.overlayAlpha = 0.0f;
                image.animating = true;
                image.animator = ValueAnimator.ofObject(new ViewEvaluator(image, 1), 1, 0);
                image.animator.setDuration(500L);
                image.animator.start();
            }
            image.invalidate();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }

        // Clearing here limits the fade to this single bind.
        if (level.group == animatePosition) {
            animatePosition = -1;
        }

        holder.lockContainer.setVisibility(isArmed ? View.VISIBLE : View.GONE);
        holder.numberText.setVisibility(View.GONE);
        holder.titleText.setVisibility(isArmed ? View.GONE : View.VISIBLE);
        holder.priceText.setVisibility(isArmed ? View.VISIBLE : View.GONE);
        holder.numberText.setTextColor(fragment.getResources().getColor(level.isSpecial() ? R.color.specialNumberColor : R.color.defaultColor));
        holder.specialFrame.setVisibility(level.isSpecial() ? View.VISIBLE : View.GONE);
        // The badge needs price > 1, a never-completed level, no network and locked < 1.
        holder.noInternetContainer.setVisibility(level.price > 1 && level.wasCompleted == 0 &&
                !networkAvailable && !isArmed ? View.VISIBLE : View.GONE);
        // While the special animation applies, or before completion, the number container stays
        // hidden.
        holder.numberContainer.setVisibility(isAnimating || !isCompleted ? View.GONE : View.VISIBLE);


        String[] titles = context.getResources().getStringArray(R.array.categs_titles);

        // level.group is 1-based, so it is clamped into the titles array. Values of 0 or below
        // map to the first title, and values past the end map to the last.
        holder.titleText.setText(titles[Math.max(0, Math.min(titles.length - 1, level.group - 1))]);

        // 20 is used when reading the remote value throws; the text shows piecePrice * locked,
        // e.g. 20 * 4 = 80.
        long piecePrice = 20L;
        try {
            piecePrice = RemoteConfig.instance.config.getLong("shop_coins_puzzle_piece_price");
        } catch (Throwable ignored) {
        }

        holder.priceText.setText(context.getResources().getString(R.string.std_list_nr, piecePrice * level.locked));

        holder.image.setTag(level.group);


        // Load the image using Glide

        if (isProgress) {

            // With no cached file, the listener downloads into this image. The spinner shows
            // unless MainActivity.loadingStates holds true for the chapter, in which case the
            // error drawable is shown.
            File file = BitmapLoader.getCacheFile(context.getApplicationContext(), level.chapter, level.group, 0, false);
            if (!file.exists()) {
                listener.loadLevelPictures(holder.image, holder.progress, position, level.completed == -2, level.chapter, level.group, 0, false);

                if (fragment.getActivity() != null && !((MainActivity) fragment.getActivity()).loadingStates.get(level.chapter, false)) {
                    holder.progress.setVisibility(View.VISIBLE);
                } else {
                    holder.progress.setVisibility(View.GONE);
                    holder.image.setImageResource(R.drawable.download_error);
                }

            } else {

                // Loads at 160x160; animating tiles get ImageTransform. Glide failures are
                // swallowed and leave the tile empty.
                try {
                    if (!isAnimating) {
                        Glide.with(fragment)
                                .load(Uri.parse("file://" + file.getAbsolutePath()))
                                .override(160, 160).dontAnimate()
                                .into(holder.image);
                    } else {
                        Glide.with(fragment)
                                .load(Uri.parse("file://" + file.getAbsolutePath()))
                                .override(160, 160).transform(new ImageTransform()).dontAnimate()
                                .into(holder.image);
                    }

                } catch (Throwable ignored) {

                }

            }

            // Reported for every bound tile in the progress state, whether its file was cached or
            // not.
            listener.onLevelShown(level.chapter, level.imageNr);
        }


        holder.completedFlag.setVisibility(isCompleted ? View.VISIBLE : View.GONE);
        // Special levels whose completed is not 1 get the leaf medal; all others get the trophy.
        holder.completedFlag.setImageResource(level.isSpecial() && level.completed != 1 ? R.drawable.level_box_medal_leaf : R.drawable.icon_win_trophy);
        holder.container.setOnClickListener(new LevelClickListener(this, holder, 1));

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_image_collection, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // Without this, a running fade would keep driving a view now bound to another level; the
        // overlay is reset to fully transparent.
        if (itemHolder.image != null && itemHolder.image.animator != null && itemHolder.image.animating) {
            itemHolder.image.animating = false;
            itemHolder.image.animator.cancel();
            itemHolder.image.animator = null;
            itemHolder.image.overlayAlpha = 0;
            itemHolder.image.overlay.setAlpha(255 * 0);
        }

        super.onViewRecycled(holder);
    }
}
