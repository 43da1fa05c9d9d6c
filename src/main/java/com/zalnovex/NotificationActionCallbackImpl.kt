/*
 * Implements the SDK's parcelable notification callback with logging only: accepting a deep link
 * logs it at debug level, and parceling writes no fields, so CREATOR rebuilds an equivalent
 * stateless instance.
 */
package com.zalnovex

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.pribelix.android.sdk.internal.notification.remote.NotificationActionCallback
import timber.log.Timber

class NotificationActionCallbackImpl() : NotificationActionCallback {

    /**
     * Reads nothing from the parcel, matching writeToParcel, which writes no fields.
     */
    constructor(parcel: Parcel) : this() {

    }

    override fun onAccepted(context: Context, deepLink: String) {
        Timber.d("onAccepted clicked: $deepLink")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Timber.d("writeToParcel clicked")
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable unmarshalling can find it.
     */
    companion object CREATOR : Parcelable.Creator<NotificationActionCallbackImpl> {
        override fun createFromParcel(parcel: Parcel): NotificationActionCallbackImpl {
            return NotificationActionCallbackImpl(parcel)
        }

        override fun newArray(size: Int): Array<NotificationActionCallbackImpl?> {
            return arrayOfNulls(size)
        }
    }

}
