/*
 * Holds the DI states in an int array and writes it to, and rebuilds it from, a Parcel as a single
 * int array.
 */
package lordadex.mcu;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The states of the DIs, read by DI id: DI1 is the first.
 */
public class ParcelableDiDoInfo implements Parcelable {
	private final int[] mDIStates;

	public ParcelableDiDoInfo(int[] diStates) {
		mDIStates = diStates;
	}

	/**
	 * DI id n reads index n-1, so valid ids run from 1 to the array length. Id 0 or an id above
	 * the length throws ArrayIndexOutOfBoundsException.
	 */
	public int getDIState(int diId) {
		return mDIStates[diId - 1];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(mDIStates);
	}

	public static final Parcelable.Creator<ParcelableDiDoInfo> CREATOR = new Parcelable.Creator<ParcelableDiDoInfo>() {
		@Override
		public ParcelableDiDoInfo createFromParcel(Parcel in) {
			return new ParcelableDiDoInfo(in.createIntArray());
		}

		@Override
		public ParcelableDiDoInfo[] newArray(int size) {
			return new ParcelableDiDoInfo[size];
		}
	};
}
