/*
 * Saves per-child Parcelable states, keyed by int in a SparseArray, together with the superstate
 * that AbsSavedState keeps. The parcel holds the superstate, then a count, an int array of keys
 * and a Parcelable array of values, and the reading constructor must consume them in that same
 * order.
 */
package app.layout;

import parcel.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import android.view.AbsSavedState;

public final class SavedState extends AbsSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelableCreator(3);

    public SparseArray childStates;

    public SavedState(Parcelable parcelable) {
        super(parcelable);
    }


    /**
     * readIntArray needs an array of exactly the written length, so the count is read first and
     * used to size it.
     */
    public SavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        int count = parcel.readInt();
        int[] keys = new int[count];
        parcel.readIntArray(keys);
        Parcelable[] values = parcel.readParcelableArray(classLoader);
        // Keys are appended in written order, which matches SparseArray's own key order from
        // writeToParcel.
        childStates = new SparseArray(count);
        for (int index = 0; index < count; index++) {
            childStates.append(keys[index], values[index]);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        SparseArray states = childStates;
        // A null childStates is written as count 0, so reading it back gives an empty SparseArray,
        // not null.
        int size = states != null ? states.size() : 0;
        parcel.writeInt(size);
        int[] keys = new int[size];
        Parcelable[] values = new Parcelable[size];
        for (int index = 0; index < size; index++) {
            keys[index] = childStates.keyAt(index);
            values[index] = (Parcelable) childStates.valueAt(index);
        }
        parcel.writeIntArray(keys);
        parcel.writeParcelableArray(values, flags);
    }
}
