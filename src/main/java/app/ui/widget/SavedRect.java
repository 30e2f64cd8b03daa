/*
 * A Parcelable pair of a RectF and an index, plus a flags int that starts at 0. writeToParcel and
 * the Parcel constructor must keep the same order of rect, then flags, then index. Otherwise the
 * values read back land in the wrong fields.
 */
package app.ui.widget;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public final class SavedRect implements Parcelable {
    public static final Creator<SavedRect> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new SavedRect(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new SavedRect[size];
        }
    };

    public SavedRect(RectF rectF, int index) {

        this.rect = rectF;
        this.index = index;
    }

    public SavedRect(Parcel parcel) {

        // The RectF class loader is passed so the nested parcelable can be recreated.
        this.rect = (RectF) parcel.readParcelable(RectF.class.getClassLoader());
        this.flags = parcel.readInt();
        this.index = parcel.readInt();
    }

    public final RectF rect;
    public int flags = 0;
    public int index;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int parcelFlags) {
        parcel.writeParcelable(this.rect, parcelFlags);
        parcel.writeInt(this.flags);
        parcel.writeInt(this.index);
    }
}
