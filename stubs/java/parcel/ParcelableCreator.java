// Stand-in for a shrunk shared Parcelable.Creator (kind picks the class it makes): kind 3 makes app.layout.SavedState.
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.layout.SavedState;

/**
 * Only kind 3 is rebuilt, as app.layout.SavedState; any other kind throws IllegalStateException.
 */
public final class ParcelableCreator<T> implements Parcelable.ClassLoaderCreator<T> {
    private final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T createFromParcel(Parcel in, ClassLoader loader) {
        if (kind != 3) {
            throw new IllegalStateException("No Parcelable of kind " + kind);
        }
        return (T) new SavedState(in, loader);
    }

    @Override
    public T createFromParcel(Parcel in) {
        return createFromParcel(in, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T[] newArray(int size) {
        return (T[]) new SavedState[size];
    }
}
