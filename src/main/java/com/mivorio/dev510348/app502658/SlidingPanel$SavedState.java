/*
 * Parcelable view state that carries one int after the base View state. The private constructor
 * reads the int back after the superclass state, and writeToParcel writes it in that same order.
 */
package com.mivorio.dev510348.app502658;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SavedState extends View.BaseSavedState
    {
        int savedValue;


    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        private SavedState(Parcel in)
        {
            super(in);
            savedValue = in.readInt();
        }

        SavedState(Parcel in, byte unused)
        {
            this(in);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.view.AbsSavedState#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            // This write must follow super.writeToParcel so that the constructor's readInt lines
            // up with it.
            out.writeInt(savedValue);
        }
    }
