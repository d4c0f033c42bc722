/*
 * Runs the app's sync as a WorkManager background job and schedules it in three ways: a manual
 * expedited one-time run, a periodic run every 15 minutes, and a follow-up run that waits for an
 * unmetered network. doWork reads two input flags, builds SyncOptions, calls the app's syncRunner
 * and maps each SyncRunResult to a WorkManager result. Only interrupted uploads are retried. Each
 * kind of job has its own unique work name, which keeps it from being duplicated, and cancelAll
 * cancels all three names.
 */
package pt.pririvio.sync.sync

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit
import pt.pririvio.sync.PririVioApp
import pt.pririvio.sync.R

/**
 * Executa a sincronização em segundo plano.
 * Conforme o modo da ligação, aguarda Wi-Fi ou aceita também dados móveis.
 */
class SyncWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    /**
     * The cast requires the Application to be PririVioApp, or constructing the worker throws
     * ClassCastException.
     */
    private val app = context.applicationContext as PririVioApp

    override suspend fun doWork(): Result {
        // As sincronizações iniciadas pelo utilizador pedem foreground; se o
        // sistema o negar, a sincronização segue sem ele.
        if (inputData.getBoolean(KEY_MANUAL, false)) {
            try {
                // If setForeground throws IllegalStateException, the catch keeps the run from
                // failing, and the sync continues as ordinary background work.
                setForeground(getForegroundInfo())
            } catch (e: IllegalStateException) {
                // Sem foreground; o job segue como worker normal.
            }
        }

        // Periodic and Wi-Fi follow-up requests carry no input data, so both flags default to
        // false, and only enqueueNow asks for a full check.
        val options = SyncOptions(fullCheck = inputData.getBoolean(KEY_FULL_CHECK, false))
        val syncRunner = app.syncRunner
        val result = syncRunner.run(options)
        when (result) {
            is SyncRunResult.Done -> {
                // A Done result still reports success even when photos were left behind; those
                // photos are picked up by a separate job that waits for an unmetered network.
                if (result.photosWaitingForWifi) enqueueWhenOnUnmeteredNetwork(app)
                return Result.success()
            }
            // NotReady counts as success, so WorkManager neither retries nor records a failure,
            // and a periodic request simply runs again next period.
            SyncRunResult.NotReady -> return Result.success()
            SyncRunResult.FolderUnavailable -> {
                syncRunner.log(app.getString(R.string.folder_unavailable))
                return Result.failure()
            }
            SyncRunResult.AuthRequired -> {
                // Exige ação do utilizador: mostra um alerta e não volta a tentar.
                SyncNotifications.showAlert(
                    app,
                    app.getString(R.string.account_reconnect_needed),
                )
                return Result.failure()
            }
            is SyncRunResult.Interrupted -> {
                syncRunner.log("Envio interrompido: ${result.message}")
                // runAttemptCount starts at 0, so attempts 0 to 4 return retry and the run with
                // count 5 fails, giving six runs in total with WorkManager's default backoff
                // between them.
                return if (runAttemptCount < MAX_RETRIES) Result.retry() else Result.failure()
            }
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val notification = SyncNotifications.syncInProgress(app)
        // The three-argument constructor that declares the data-sync service type is only used
        // from API 29 (Q) on; older versions get the plain two-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                1,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } else {
            ForegroundInfo(1, notification)
        }
    }

    companion object {
        /**
         * This is the only public name, so other code can refer to the manual job by it.
         */
        const val UNIQUE_NAME = "sync-now"
        private const val UNIQUE_NAME_WIFI = "sync-wifi"
        private const val UNIQUE_NAME_PERIODIC = "sync-periodic"
        private const val KEY_FULL_CHECK = "full_check"
        private const val KEY_MANUAL = "manual"
        private const val MAX_RETRIES = 5

        /** Intervalo mínimo aceite pelo WorkManager para tarefas periódicas. */
        private const val PERIOD_MINUTES = 15L

        /**
         * When mobile data is allowed, any connection satisfies the constraint; otherwise the job
         * waits for an unmetered network.
         */
        private fun networkFor(useMobileData: Boolean): NetworkType =
            if (useMobileData) NetworkType.CONNECTED else NetworkType.UNMETERED

        /**
         * Enfileira uma sincronização manual completa como trabalho expedido.
         * Reenfileirar durante uma execução (APPEND_OR_REPLACE) junta a nova
         * corrida a seguir à que está em curso.
         */
        fun enqueueNow(context: Context, useMobileData: Boolean) {
            val request = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(Constraints(requiredNetworkType = networkFor(useMobileData)))
                // Expedido = arranque imediato quando o sistema tem quota; se não
                // tiver, arranca como trabalho normal em vez de abortar a sincronização.
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(workDataOf(KEY_FULL_CHECK to true, KEY_MANUAL to true))
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_NAME,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                request,
            )
        }

        /**
         * Agenda a sincronização automática em fundo. UPDATE: ao reagendar,
         * atualiza a tarefa existente em vez de acumular tarefas antigas.
         */
        fun schedulePeriodic(context: Context, useMobileData: Boolean) {
            // Fifteen minutes is the shortest period WorkManager accepts, so the sync cannot be
            // scheduled more often than this.
            val request = PeriodicWorkRequestBuilder<SyncWorker>(PERIOD_MINUTES, TimeUnit.MINUTES)
                .setConstraints(Constraints(requiredNetworkType = networkFor(useMobileData)))
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_NAME_PERIODIC,
                ExistingPeriodicWorkPolicy.UPDATE,
                request,
            )
        }

        /**
         * This removes only the periodic job; any pending manual or Wi-Fi follow-up jobs stay
         * queued.
         */
        fun cancelPeriodic(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_NAME_PERIODIC)
        }

        fun cancelAll(context: Context) {
            val wm = WorkManager.getInstance(context)
            // Cancela todas as tarefas de sincronização, únicas e periódicas.
            listOf(UNIQUE_NAME, UNIQUE_NAME_WIFI, UNIQUE_NAME_PERIODIC).forEach(wm::cancelUniqueWork)
        }

        /**
         * Agenda nova sincronização para quando houver rede não limitada, se
         * ficaram fotos à espera de Wi-Fi. KEEP evita acumular vários workers de espera.
         */
        private fun enqueueWhenOnUnmeteredNetwork(context: Context) {
            // This job always requires an unmetered network, regardless of the user's mobile-data
            // setting, and carries no input data, so it runs neither as manual nor as a full
            // check.
            val request = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(Constraints(requiredNetworkType = NetworkType.UNMETERED))
                .build()
            // With KEEP, a new request is dropped if a follow-up with this name already exists, so
            // repeated Done results queue at most one waiting job.
            WorkManager.getInstance(context).enqueueUniqueWork(
                UNIQUE_NAME_WIFI,
                ExistingWorkPolicy.KEEP,
                request,
            )
        }
    }
}
