/*
 * Runs at most one sync pass at a time and turns its outcome into a SyncRunResult. It checks the
 * account, licence and project folder, then builds a SyncEngine from the app's Room stores, a
 * Drive client and the chosen document tree. Auth failures sign the account out and are logged,
 * while IO failures become Interrupted. The active network's capabilities feed both the
 * mobile-data gate and the Wi-Fi-only photo rule given to the engine.
 */
package pt.pririvio.sync.sync

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri

import java.io.File
import java.io.IOException

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import pt.pririvio.sync.PririVioApp
import pt.pririvio.sync.R
import pt.pririvio.sync.auth.AuthRequiredException
import pt.pririvio.sync.data.LogEntity
import pt.pririvio.sync.data.Settings
import pt.pririvio.sync.destination.DriveRestClient
import pt.pririvio.sync.destination.GoogleDriveDestination
import pt.pririvio.sync.licensing.Licensing
import pt.pririvio.sync.data.RoomRemoteIdStore
import pt.pririvio.sync.storage.ContentResolverDocumentTree
import pt.pririvio.sync.storage.sqliteQuickCheck

class SyncRunner(private val app: PririVioApp) {
    /**
     * Held for the whole pass, so a second caller suspends until the first pass returns.
     */
    private val lock = Mutex()

    suspend fun run(options: SyncOptions): SyncRunResult {
        lock.withLock {
            // Read once per pass; the engine and its lambdas use this snapshot rather than later
            // changes.
            val settings = app.settings.current()
            val treeUri = settings.projectsTreeUri
            if (!settings.accountConnected || treeUri == null) return SyncRunResult.NotReady

            // Nothing is sent unless the licence allows it.
            if (!Licensing.maySend(settings)) return SyncRunResult.NotReady

            // A failed refresh stops the pass before any engine or Drive client is built.
            if (!app.projects.refresh()) return SyncRunResult.FolderUnavailable

            // Only these two exception types are mapped; anything else reaches the caller, and
            // withLock still releases the mutex.
            return try {
                val engine = engine(settings, treeUri)
                val result = engine.syncEnabledProjects(options)
                SyncRunResult.Done(result.photosWaitingForWifi)
            } catch (error: AuthRequiredException) {
                app.settings.setSignedOut()
                log(app.getString(R.string.account_reconnect_needed))
                SyncRunResult.AuthRequired
            } catch (error: IOException) {
                // e.g. UnknownHostException — no reachable network.
                SyncRunResult.Interrupted(error.message)
            }
        }
    }

    /**
     * For example, an unmetered Wi-Fi network passes, while a metered cellular one passes only if
     * useMobileData is set.
     */
    fun canUseCurrentNetwork(settings: Settings): Boolean {
        val capabilities = activeCapabilities() ?: return false
        // Needs internet; a metered network qualifies only when mobile data is allowed.
        val internet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val notMetered = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        return internet && (settings.useMobileData || notMetered)
    }

    /**
     * Timestamps are epoch milliseconds, and the level defaults to ERROR.
     */
    suspend fun log(message: String, level: String = "ERROR") {
        app.database.logs().insert(LogEntity(timestamp = System.currentTimeMillis(), level = level, message = message))
    }

    /**
     * Built fresh for each pass, so the token source follows the snapshot's account name.
     */
    private fun engine(settings: Settings, treeUri: String): SyncEngine {
        val client = DriveRestClient(
            app.auth.backgroundTokens(settings.accountName),
            app.httpClient
        )
        return SyncEngine(
            projects = app.database.projects(),
            files = app.database.fileStates(),
            logs = app.database.logs(),
            destination = GoogleDriveDestination(client, RoomRemoteIdStore(app.database.remoteIds()), app.deviceIdentity, settings.driveRootName),
            tree = ContentResolverDocumentTree(app.contentResolver, Uri.parse(treeUri)),
            snapshotDir = File(app.cacheDir, "snapshots"),
            snapshotVerifier = ::sqliteQuickCheck,
            messages = SyncMessages(
                busy = app.getString(R.string.error_db_busy),
                corrupt = app.getString(R.string.error_db_corrupt),
                waitingForWifi = app.getString(R.string.file_waiting_wifi)
            ),
            isNetworkAllowed = { !settings.photosOnlyOnWifi || isOnWifi() },
            fieldPhotoBudgetMs = { if (app.fieldModeRunning.value) FIELD_MODE_PHOTO_BUDGET_MS else null }
        )
    }

    private fun isOnWifi(): Boolean {
        val capabilities = activeCapabilities() ?: return false
        // Ethernet is treated as Wi-Fi here.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * With no active network this is null, and both callers then answer false.
     */
    private fun activeCapabilities(): NetworkCapabilities? {
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        return manager.getNetworkCapabilities(manager.activeNetwork)
    }

    private companion object {
        const val FIELD_MODE_PHOTO_BUDGET_MS = 20_000L
    }
}
