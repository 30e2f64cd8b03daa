/*
 * Holds one stage row as plain int fields, filled either from a database cursor or from a Parcel
 * so it can travel in bundles and intents. The cursor constructor maps column names to fields and
 * records the row's position. The Parcel constructor and writeToParcel must handle the same
 * seventeen ints in the same order. The chapter helpers classify the row by its chapter value.
 */
package model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the stages table. Chapters: 1 and 4 main, 2 and 5 special, 3 daily, 6 journey.
 */
public class LevelData implements Parcelable {
    /**
     * Lets Android rebuild LevelData objects from a Parcel through the protected constructor, and
     * build arrays of them.
     */
    public static final Creator<LevelData> CREATOR = new Creator<LevelData>() {
        @Override
        public LevelData createFromParcel(Parcel parcel) {
            return new LevelData(parcel);
        }

        @Override
        public LevelData[] newArray(int size) {
            return new LevelData[size];
        }
    };

    public int id;
    public int imageNr;
    public int score;
    public int diffCount;
    public int completed;
    public int mistakes;
    public int hintsUsed;
    public int timeSpent;
    public int locked;
    public int number;
    public int wasCompleted;
    public int averageTime;
    public int topTimeScore;
    public int chapter;
    public int group;
    public int price;
    /** Position of the level in the list it was opened from. */
    public int listPosition;

    public LevelData() {
    }

    /** Reads the columns the cursor has; the others stay 0. */
    public LevelData(Cursor cursor) {
        id = get(cursor, "_id");
        imageNr = get(cursor, "image_nr");
        score = get(cursor, "score");
        // Field and column names differ here: diffCount is read from "max", mistakes from
        // "no_hearts", hintsUsed from "no_hints" and number from "order_id".
        diffCount = get(cursor, "max");
        completed = get(cursor, "completed");
        mistakes = get(cursor, "no_hearts");
        hintsUsed = get(cursor, "no_hints");
        timeSpent = get(cursor, "time_spent");
        locked = get(cursor, "locked");
        number = get(cursor, "order_id");
        wasCompleted = get(cursor, "wascompleted");
        averageTime = get(cursor, "average_time_score");
        topTimeScore = get(cursor, "top_time_score");
        chapter = get(cursor, "chapter_id");
        group = get(cursor, "group_id");
        price = get(cursor, "price");
        // listPosition is not a column but the cursor's row index at read time, so it depends on
        // the query's sort order; the first row gives 0.
        listPosition = cursor.getPosition();
    }

    /**
     * getColumnIndex returns -1 for a column that is not in the projection. That case yields 0
     * instead of an exception, so a query that selects only some columns still builds a LevelData.
     */
    private static int get(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    /**
     * Reads the ints in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods, or every later field is read into the wrong slot.
     */
    protected LevelData(Parcel parcel) {
        id = parcel.readInt();
        imageNr = parcel.readInt();
        score = parcel.readInt();
        diffCount = parcel.readInt();
        completed = parcel.readInt();
        mistakes = parcel.readInt();
        hintsUsed = parcel.readInt();
        timeSpent = parcel.readInt();
        locked = parcel.readInt();
        number = parcel.readInt();
        wasCompleted = parcel.readInt();
        averageTime = parcel.readInt();
        topTimeScore = parcel.readInt();
        chapter = parcel.readInt();
        group = parcel.readInt();
        price = parcel.readInt();
        listPosition = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(imageNr);
        parcel.writeInt(score);
        parcel.writeInt(diffCount);
        parcel.writeInt(completed);
        parcel.writeInt(mistakes);
        parcel.writeInt(hintsUsed);
        parcel.writeInt(timeSpent);
        parcel.writeInt(locked);
        parcel.writeInt(number);
        parcel.writeInt(wasCompleted);
        parcel.writeInt(averageTime);
        parcel.writeInt(topTimeScore);
        parcel.writeInt(chapter);
        parcel.writeInt(group);
        parcel.writeInt(price);
        parcel.writeInt(listPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only chapters 2 and 5 count as special. A chapter of 0, left when chapter_id was missing
     * from the cursor, is neither special, daily nor journey.
     */
    public boolean isSpecial() {
        return chapter == 2 || chapter == 5;
    }

    public boolean isDaily() {
        return chapter == 3;
    }

    public boolean isJourney() {
        return chapter == 6;
    }
}
