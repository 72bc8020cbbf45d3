/*
 * Carries a download offset and size as two Longs that travel through an Android Parcel.
 */
package com.quaralia.ejs.epth5.updater

import android.os.Parcel
import android.os.Parcelable

class Epth5DownloadBean() : Parcelable {
    var offset: Long = 0

    var size: Long = 0

    /**
     * Must read in the same order writeToParcel writes, offset then size; a mismatch would
     * silently swap the two values.
     */
    constructor(inParcel: Parcel) : this() {
        offset = inParcel.readLong()
        size = inParcel.readLong()
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(offset)
        dest.writeLong(size)
    }

    override fun describeContents(): Int {


        return 0
    }

    companion object {
        @JvmField
        val CREATOR = BeanCreator()

    }

     class BeanCreator : Parcelable.Creator<Epth5DownloadBean> {
        override fun createFromParcel(parcel: Parcel): Epth5DownloadBean {
            return Epth5DownloadBean(parcel)
        }

        override fun newArray(size: Int): Array<Epth5DownloadBean?> {
            return arrayOfNulls(size)
        }
    }
}
