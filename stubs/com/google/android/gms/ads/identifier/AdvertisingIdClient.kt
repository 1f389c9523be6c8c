// Stand-in for Google Play services' advertising ID client: the Play services that hand out this ID
// on a device are not here. The ID is the device's secure setting "advertising_id", null when unset.
package com.google.android.gms.ads.identifier

import android.content.Context
import android.provider.Settings

object AdvertisingIdClient {
    class Info(val id: String?)

    /**
     * No main-thread check, unlike Play services, which throws.
     */
    fun getAdvertisingIdInfo(context: Context) =
        Info(Settings.Secure.getString(context.contentResolver, "advertising_id"))
}
