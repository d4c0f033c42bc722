/*
 * Field mode: a foreground service that runs one sync pass every fieldIntervalSeconds (read from
 * the settings before each wait) while the phone is in the field. PririVioApp.fieldModeRunning is
 * true while it runs, which gives photos their budget in SyncRunner and shows the state on the
 * list. A pass runs only on a network that the mobile-data setting allows, off the main thread.
 * What a pass reports is logged as SyncWorker does.
 */
package pt.pririvio.sync.sync

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import pt.pririvio.sync.PririVioApp
import pt.pririvio.sync.R

class FieldModeService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var loop: Job? = null

    private val app get() = application as PririVioApp

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The interval shown is the one in force when the service starts.
        val interval = runBlocking { app.settings.current().fieldIntervalSeconds }
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            SyncNotifications.fieldMode(this, interval),
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
        )
        app.fieldModeRunning.value = true
        if (loop == null) {
            loop = scope.launch {
                while (isActive) {
                    // Like WorkManager's network constraint: no pass over mobile data unless allowed.
                    if (app.syncRunner.canUseCurrentNetwork(app.settings.current())) {
                        report(app.syncRunner.run(SyncOptions(fullCheck = false)))
                    }
                    delay(app.settings.current().fieldIntervalSeconds * 1000L)
                }
            }
        }
        return START_STICKY
    }

    private suspend fun report(result: SyncRunResult) {
        when (result) {
            SyncRunResult.FolderUnavailable -> app.syncRunner.log(getString(R.string.folder_unavailable))
            SyncRunResult.AuthRequired ->
                SyncNotifications.showAlert(this, getString(R.string.account_reconnect_needed))
            is SyncRunResult.Interrupted -> app.syncRunner.log("Envio interrompido: ${result.message}")
            is SyncRunResult.Done, SyncRunResult.NotReady -> Unit
        }
    }

    override fun onDestroy() {
        scope.cancel()
        app.fieldModeRunning.value = false
        super.onDestroy()
    }

    companion object {
        private const val NOTIFICATION_ID = 3

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, FieldModeService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, FieldModeService::class.java))
        }
    }
}
