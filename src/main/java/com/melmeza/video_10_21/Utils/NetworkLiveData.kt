/*
 * Exposes whether any network with internet capability is currently known, as Boolean LiveData.
 * While observed, a ConnectivityManager callback adds such networks to a set and removes lost
 * ones, and every change recomputes the value. onActive clears the set before registering, and
 * onInactive unregisters.
 */
package com.melmeza.video_10_21.Utils

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import androidx.lifecycle.LiveData

import java.util.HashSet

class NetworkLiveData(private val connectivityManager: ConnectivityManager) :
    LiveData<Boolean>() {
    /**
     * Empty means offline; holds only networks that had internet capability when onAvailable ran.
     */
    private var validNetworks: MutableSet<Network> = HashSet()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            // Capabilities can be null; the network is then not counted, but update still runs.
            if (networkCapabilities != null && networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                validNetworks.add(network)
            }
            update()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            validNetworks.remove(network)
            update()
        }
    }

    private fun update() {
        val networkExists = validNetworks.size > 0
        // Value is null before the first post, so the first update always posts; postValue is
        // asynchronous, so value may lag.
        if (networkExists != value) {
            postValue(networkExists)
        }
    }

    override fun onActive() {
        super.onActive()
        // Networks lost while the callback was unregistered are forgotten; the callback reports
        // the ones still available, and with none the value is offline.
        validNetworks.clear()
        update()
        registerNetworkCallback()
    }

    private fun registerNetworkCallback() {
        connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build(),
                networkCallback
        )
    }


    /**
     * Unregistering lets the next onActive register the callback again.
     */
    override fun onInactive() {
        super.onInactive()
        if (!hasActiveObservers()) {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }

    }


}
