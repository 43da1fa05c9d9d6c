package com.pribelix.android.sdk.internal.notification.remote

import android.content.Context
import android.os.Parcelable

/**
 * Parcelable callback that is handed a context and a deep link.
 */
interface NotificationActionCallback : Parcelable {

    /**
     * @param context Context
     * @param deepLink Deep link passed to the callback.
     */
    fun onAccepted(context: Context, deepLink: String)
}
