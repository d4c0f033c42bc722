/*
 * Turns ConnectivityManager default-network callbacks into a cold Flow of NetworkKind. Each
 * collector registers its own callback, which maps capability changes and losses to a kind, and
 * unregisters it when collection stops. Equal consecutive values are dropped, so collectors see
 * only transitions.
 */
package pt.pririvio.sync.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** Current network class, live. */
fun observeNetworkKind(context: Context): Flow<NetworkKind> = callbackFlow {
    val cm = context.getSystemService(ConnectivityManager::class.java)!!
    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(
            network: Network,
            capabilities: NetworkCapabilities,
        ) {
            // The order of checks matters: a network without internet capability is NONE even if
            // it is cellular. Any other network with internet that is not cellular is reported as
            // WIFI.
            trySend(
                when {
                    !capabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET,
                    ) -> NetworkKind.NONE
                    capabilities.hasTransport(
                        NetworkCapabilities.TRANSPORT_CELLULAR,
                    ) -> NetworkKind.MOBILE
                    else -> NetworkKind.WIFI
                },
            )
        }

        override fun onLost(network: Network) {
            trySend(NetworkKind.NONE)
        }
    }
    // No default network yet: report NONE until a callback fires.
    if (cm.activeNetwork == null) trySend(NetworkKind.NONE)
    cm.registerDefaultNetworkCallback(callback)
    // Suspends until the collector cancels, then unregisters the callback so it does not outlive
    // the flow.
    awaitClose { cm.unregisterNetworkCallback(callback) }
}.distinctUntilChanged()
