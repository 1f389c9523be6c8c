/*
 * Exposes network reachability as LiveData: 1 when a matching network becomes available and -1
 * when one is lost. The system callback is registered when the LiveData gains active observers and
 * unregistered when it has none.
 */
package app.attribution

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LiveData

class NetworkAvailabilityData(context: Context) : LiveData<Int>() {

    companion object {
        /**
         * Never assigned in this class; whoever sets it shares that one instance.
         */
        var instance: NetworkAvailabilityData? = null
    }

    /**
     * All capabilities must match, but a network needs only one of the transport types, so Wi-Fi
     * or cellular with internet qualifies.
     */
    private val request = NetworkRequest.Builder().run {
        addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        build()
    }

    private val callback: NetworkCallback = object : NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // postValue is used because connectivity callbacks do not run on the main thread. Each
            // matching network fires its own callback, so losing one network posts -1 even if
            // another is still up.
            postValue(1)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            postValue(-1)
        }
    }

    private val connectivityManager =
        context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager

    override fun onActive() {
        connectivityManager.registerNetworkCallback(request, callback)
    }

    override fun onInactive() {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
