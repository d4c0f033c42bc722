/*
 * Holds the state the Compose screens read and runs the actions they trigger, sitting between them
 * and the settings store, project repository, Room database, auth helper, WorkManager sync jobs
 * and update checker. Stored data arrives as StateFlows started eagerly, while screen-only flags
 * are Compose state with private setters, so the UI changes them only through the public methods.
 * Most actions launch a viewModelScope coroutine that writes to settings or the database and let
 * the flows carry the result back. Sign-in runs as a chain: connectAccount exposes a chooser
 * intent, the UI launches it and reports back, and onAccountChosen or onConsentResult finish
 * through runAuth and completeSignIn.
 */
package pt.pririvio.sync.ui

import android.accounts.AccountManager
import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.withTransaction
import androidx.work.WorkManager
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import pt.pririvio.sync.PririVioApp
import pt.pririvio.sync.R
import pt.pririvio.sync.data.FileStateEntity
import pt.pririvio.sync.data.LogEntity
import pt.pririvio.sync.data.ProjectEntity
import pt.pririvio.sync.data.ProjectStatus
import pt.pririvio.sync.data.Settings
import pt.pririvio.sync.licensing.ActivationKey
import pt.pririvio.sync.licensing.Licensing
import pt.pririvio.sync.sync.FieldModeService
import pt.pririvio.sync.sync.SyncWorker
import pt.pririvio.sync.ui.log.formatLog
import pt.pririvio.sync.update.UpdateChecker
import pt.pririvio.sync.update.UpdateInfo

class AppViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast runs during construction, so this ViewModel can only be created under the
     * PririVioApp application class; any other Application throws ClassCastException here.
     */
    internal val app: PririVioApp = application as PririVioApp

    /**
     * Starts as null and stays null until the settings flow first emits, so the UI must read null
     * as not loaded yet rather than as empty settings.
     */
    val settings: StateFlow<Settings?> =
        app.settings.settings.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Eager sharing keeps the project list collected for the whole ViewModel lifetime, even while
     * no screen observes it; an empty list is shown before the first emission.
     */
    val projects: StateFlow<List<ProjectStatus>> =
        app.projects.visibleProjects.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Kept only in memory, so it is false again whenever a new ViewModel is created.
     */
    var welcomeSeen by mutableStateOf(false)
        private set

    /**
     * Shared by the folder check and every sign-in step; it is set and cleared from viewModelScope
     * coroutines on the main thread.
     */
    var busy by mutableStateOf(false)
        private set

    /**
     * Holds the latest sign-in error or cancellation text; connectAccount and each runAuth clear
     * it before starting.
     */
    var authMessage by mutableStateOf<String?>(null)
        private set

    /** Account picked in the chooser, kept for the consent step. */
    internal var chosenAccount: String? = null

    /** Account chooser intent waiting to be launched by the UI. */
    var accountChooser by mutableStateOf<Intent?>(null)
        private set

    /** Consent request waiting to be launched by the UI. */
    var consentRequest by mutableStateOf<PendingIntent?>(null)
        internal set

    /** Picked folder and its project count, waiting for the user to confirm. */
    var folderCheck by mutableStateOf<FolderCheck?>(null)
        private set

    var folderUnavailable by mutableStateOf(false)
        private set

    /** Project whose detail screen is open. */
    var openProjectId by mutableStateOf<Long?>(null)
        private set

    /**
     * snapshotFlow turns the Compose state openProjectId into a flow, and flatMapLatest drops the
     * previous project's database observer whenever the id changes, so rows from a closed project
     * never arrive after a switch.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val openProject: StateFlow<ProjectEntity?> =
        snapshotFlow { openProjectId }
            .flatMapLatest {
                // A null id, set by closeProject, emits a single null instead of querying the
                // database.
                if (it == null) flowOf(null) else app.database.projects().observeProject(it)
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Follows openProjectId in the same way as openProject, switching the file list to the project
     * that is now open.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val openProjectFiles: StateFlow<List<FileStateEntity>> =
        snapshotFlow { openProjectId }
            .flatMapLatest {
                if (it == null) flowOf(emptyList()) else app.database.fileStates().observeForProject(it)
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Field mode is on while the foreground service runs. */
    val fieldModeRunning: StateFlow<Boolean> = app.fieldModeRunning

    /** Time of the latest upload. */
    val latestUpload: StateFlow<Long?> =
        app.database.fileStates().observeLatestUpload()
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** Current kind of network connection. */
    val networkKind: StateFlow<NetworkKind> =
        observeNetworkKind(app)
            .stateIn(viewModelScope, SharingStarted.Eagerly, NetworkKind.NONE)

    /**
     * Backs the log screen; exportLog reads the table again with getAll rather than using this
     * snapshot.
     */
    val logEntries: StateFlow<List<LogEntity>> =
        app.database.logs().observeRecent()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    var logOpen by mutableStateOf(false)
        private set

    var logMessage by mutableStateOf<String?>(null)
        private set

    var updateMessage by mutableStateOf<String?>(null)
        private set

    /** Update found by the last check; null when there is none to offer. */
    var availableUpdate by mutableStateOf<UpdateInfo?>(null)
        private set

    /** Downloaded APK waiting to be installed. */
    var downloadedUpdate by mutableStateOf<File?>(null)
        private set

    /**
     * Built once per ViewModel; its download directory sits under the app cache directory.
     */
    private val updates = UpdateChecker(
        app.httpClient,
        System.getProperty("pririvio.update.url", "https://updates.example/app/version.json"),
        12,
        File(app.cacheDir, "updates"),
    )

    var batteryExempt by mutableStateOf(false)
        private set

    init {
        // Keeps the periodic sync in line with the settings.
        viewModelScope.launch {
            // Each settings emission is reduced to whether periodic work should exist (wizard
            // done, account connected and sending allowed) and the mobile data choice, and
            // distinctUntilChanged skips emissions where neither changed, so editing other
            // settings doesn't reschedule the work. For example, with the pair at (true, false),
            // toggling photos-only-on-Wi-Fi leaves it unchanged and nothing is called.
            SettingsConfigFlow(app.settings.settings)
                .distinctUntilChanged()
                .collect(PeriodicScheduler(this@AppViewModel))
        }
    }

    var helpOpen by mutableStateOf(false)
        private set

    // --- Activation ---
    // `activationSkipped` lasts only for this session; it isn't saved.

    var activationOpen by mutableStateOf(false)
        private set

    var activationError by mutableStateOf(false)
        private set

    var activationSkipped by mutableStateOf(false)
        private set

    fun openHelp() { helpOpen = true }

    fun closeHelp() { helpOpen = false }

    fun openActivation() {
        activationError = false
        activationOpen = true
    }

    fun closeActivation() { activationOpen = false }

    fun skipActivation() { activationSkipped = true }

    /**
     * Saves the acceptance with the current time in a coroutine; the UI sees it only when the
     * settings flow emits again.
     */
    fun acceptTerms() {
        viewModelScope.launch {
            app.settings.acceptTerms(
                Licensing.TERMS_VERSION,
                System.currentTimeMillis(),
            )
        }
    }

    /**
     * The key is checked synchronously, so the error flag changes at once. Only a key that
     * normalizes and passes Licensing.isActivated is saved, and the dialog closes before the save
     * finishes.
     */
    fun activate(input: String) {
        val normalized = ActivationKey.normalize(input)
        when {
            // A null from normalize is treated the same as a key that Licensing rejects.
            normalized == null || !Licensing.isActivated(normalized) -> activationError = true
            else -> {
                activationError = false
                activationOpen = false
                viewModelScope.launch {
                    app.settings.setActivationKey(normalized)
                    app.syncRunner.log("App ativada", "INFO")
                }
            }
        }
    }

    /** State of the manual sync work. */
    val syncState: StateFlow<SyncState> =
        WorkManager.getInstance(app).getWorkInfosForUniqueWorkFlow(SyncWorker.UNIQUE_NAME)
            .map { infos ->
                if (infos.any { !it.state.isFinished }) SyncState.RUNNING else SyncState.IDLE
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, SyncState.IDLE)

    /** Marks the welcome screen as seen. */
    fun onWelcomeDone() {
        welcomeSeen = true
    }

    fun openLog() {
        // Clears the result of an earlier export so the log screen opens without an old message.
        logMessage = null
        logOpen = true
    }

    fun closeLog() {
        logOpen = false
    }

    /** Writes the log table as text to the chosen document. */
    fun exportLog(uri: Uri?) {
        // A null uri comes from a cancelled document picker, and nothing is written.
        if (uri == null) return
        viewModelScope.launch {
            // The try is an expression. The message becomes the success text only after the write
            // completes, and any of the three caught exceptions becomes the failure text; other
            // exceptions are not caught here.
            logMessage = try {
                val entries = app.database.logs().getAll()
                // Only the stream write below moves to Dispatchers.IO; reading and formatting run
                // in the launching coroutine.
                val text = formatLog(entries) { formatDateTime(it) }
                // Mode "wt" truncates an existing document, so a shorter log leaves no old text at
                // the end. use closes the writer and flushes its buffer even when write throws.
                withContext(Dispatchers.IO) {
                    (app.contentResolver.openOutputStream(uri, "wt")
                        ?: throw IOException("openOutputStream returned null"))
                        .bufferedWriter()
                        .use { it.write(text) }
                }
                app.getString(R.string.log_exported)
            } catch (e: IOException) {
                app.getString(R.string.log_export_failed)
            } catch (e: IllegalStateException) {
                app.getString(R.string.log_export_failed)
            } catch (e: SecurityException) {
                app.getString(R.string.log_export_failed)
            }
        }
    }

    /**
     * Sign out: stops field mode and pending sync work, drops the token and
     * resets the sign-in settings.
     */
    fun signOut() {
        // The order matters. Field mode and the sync work stop first, so nothing keeps uploading
        // while the token is cleared, and the settings are reset last.
        viewModelScope.launch {
            // stop is called only while the service reports that it is running.
            if (fieldModeRunning.value) FieldModeService.stop(app)
            SyncWorker.cancelAll(app)
            try {
                // The account name is read before setSignedOut resets it.
                app.auth.clearCurrentToken(app.settings.current().accountName)
            } catch (e: CancellationException) {
                // Cancellation is rethrown rather than logged, and in that case setSignedOut is
                // not reached.
                throw e
            } catch (e: Exception) {
                // Sign out goes on even if the token can't be cleared.
                app.syncRunner.log("Sessão terminada sem limpar o token: ${e.message}", "WARN")
            }
            app.settings.setSignedOut()
        }
    }

    fun setRootName(name: String) {
        viewModelScope.launch { app.settings.setDriveRootName(name) }
    }

    /** Looks for a new version when the automatic check is due; errors stay silent. */
    fun checkForUpdatesIfDue() {
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            val lastCheck = app.settings.current().lastUpdateCheckAt
            // isAutoCheckDue decides from the saved time and now; when no check is due, no network
            // request is made.
            if (!UpdateChecker.isAutoCheckDue(lastCheck, now)) return@launch
            try {
                // A null result clears any offer still showing from an earlier check.
                availableUpdate = updates.findUpdate()
                // The check time is saved only after findUpdate returns.
                app.settings.setLastUpdateCheckAt(now)
            } catch (e: IOException) {
                // The check time isn't saved, so the next due check tries again.
            }
        }
    }

    /** Looks for a new version at the user's request. */
    fun checkForUpdatesNow() {
        viewModelScope.launch {
            // The progress text stays until the check ends. Unlike checkForUpdatesIfDue, this runs
            // no matter when the last check happened.
            updateMessage = app.getString(R.string.update_checking)
            try {
                val update = updates.findUpdate()
                availableUpdate = update
                // A manual check also restarts the clock that isAutoCheckDue measures from.
                app.settings.setLastUpdateCheckAt(System.currentTimeMillis())
                updateMessage = if (update == null) {
                    app.getString(R.string.update_none)
                } else {
                    null // the found update is shown through availableUpdate
                }
            } catch (e: IOException) {
                // A null exception message gives the failure text with an empty detail.
                updateMessage = app.getString(R.string.update_failed, e.message ?: "")
            }
        }
    }

    /** Dismisses the offered update. */
    fun dismissUpdate() {
        availableUpdate = null
    }

    /** Downloads the APK and keeps it for installation. */
    fun downloadUpdate() {
        // The offer is taken and cleared at once, so the dialog closes and a second tap finds null
        // and returns. If the download then fails, the user has to check again to get the offer
        // back.
        val update = availableUpdate ?: return
        availableUpdate = null
        viewModelScope.launch {
            updateMessage = app.getString(R.string.update_downloading)
            try {
                // downloadedUpdate is set only when download returns, and the UI offers
                // installation while it is non-null.
                downloadedUpdate = updates.download(update)
                updateMessage = null
            } catch (e: IOException) {
                updateMessage = app.getString(R.string.update_failed, e.message ?: "")
            }
        }
    }

    /** The installer was opened; forget the downloaded file. */
    fun onInstallerOpened() {
        downloadedUpdate = null
    }

    /** Starts or stops field mode. */
    fun toggleFieldMode() {
        // Chooses start or stop from the current value of fieldModeRunning, which follows the
        // service.
        if (fieldModeRunning.value) FieldModeService.stop(app) else FieldModeService.start(app)
    }

    fun setFieldInterval(seconds: Int) {
        viewModelScope.launch { app.settings.setFieldIntervalSeconds(seconds) }
    }

    fun openProject(id: Long) {
        // Setting the id switches openProject and openProjectFiles to this project through their
        // snapshotFlow.
        openProjectId = id
    }

    fun closeProject() {
        openProjectId = null
    }

    /** Queues a sync right away, using mobile data if the settings allow it. */
    fun syncNow() {
        viewModelScope.launch {
            // Settings are read at call time, so a changed mobile data choice applies to the next
            // manual sync.
            val s = app.settings.current()
            SyncWorker.enqueueNow(app, s.useMobileData)
        }
    }

    /** Marks the project to be sent again and queues a sync. */
    fun resendProject(id: Long) {
        viewModelScope.launch {
            // The resend mark is written before the sync is queued, so the worker it starts sees
            // the mark.
            app.projects.markForResend(id)
            val s = app.settings.current()
            SyncWorker.enqueueNow(app, s.useMobileData)
        }
    }

    // --- Settings screen ---

    var settingsOpen by mutableStateOf(false)
        private set

    /**
     * distinctUntilChanged in init compares these values, and as a data class they are compared
     * field by field.
     */
    internal data class PeriodicConfig(val active: Boolean, val useMobileData: Boolean)

    fun openSettings() { settingsOpen = true }

    fun closeSettings() { settingsOpen = false }

    fun setUseMobileData(enabled: Boolean) {
        // Each setter only writes the store; the init collector reschedules the periodic work when
        // this value changes.
        viewModelScope.launch { app.settings.setUseMobileData(enabled) }
    }

    fun setPhotosOnlyOnWifi(enabled: Boolean) {
        viewModelScope.launch { app.settings.setPhotosOnlyOnWifi(enabled) }
    }

    fun setAutoSyncNew(enabled: Boolean) {
        viewModelScope.launch { app.settings.setAutoSyncNewProjects(enabled) }
    }

    /** Checks the picked folder before it becomes the projects folder. */
    fun onFolderPicked(uri: Uri?) {
        // A cancelled folder picker gives null, and nothing happens.
        if (uri == null) return
        viewModelScope.launch {
            // busy covers taking the permission and counting the projects; the finally clears it
            // even if counting throws something other than SecurityException.
            busy = true
            try {
                // Without read access the projects can't be counted; the folder is
                // still offered for confirmation, with no count.
                folderCheck = try {
                    // The permission is taken before the user confirms; rejectFolder releases it
                    // again if the folder isn't kept.
                    app.projects.takeReadPermission(uri)
                    FolderCheck(uri, app.projects.countProjects(uri))
                } catch (e: SecurityException) {
                    FolderCheck(uri, null)
                }
            } finally {
                busy = false
            }
        }
    }

    fun confirmFolder() {
        val pending = folderCheck ?: return
        val treeUri = pending.uri
        // Cleared before the coroutine starts, so the confirm dialog closes at once.
        folderCheck = null
        viewModelScope.launch {
            // Read from the StateFlow before the new tree is saved, so it holds the folder being
            // replaced; it is null when there was none or the settings haven't loaded.
            val previous = settings.value?.projectsTreeUri?.let(Uri::parse)
            app.settings.setProjectsTree(treeUri.toString())
            // Picking the same folder again keeps its permission; only a different earlier folder
            // is released.
            if (previous != null && previous != treeUri) {
                app.projects.releaseReadPermission(previous)
            }
            // refresh rereads the projects from the new folder, but only once the wizard is done.
            refresh()
        }
    }

    fun rejectFolder() {
        val pending = folderCheck ?: return
        val treeUri = pending.uri
        folderCheck = null
        // The permission is kept when the rejected folder is the one already in use, since
        // releasing it would cut off access to the current projects folder. The two are compared
        // as strings.
        if (treeUri.toString() != settings.value?.projectsTreeUri) {
            app.projects.releaseReadPermission(treeUri)
        }
    }

    /** Opens the system account chooser. */
    fun connectAccount() {
        viewModelScope.launch {
            authMessage = null
            // The stored account is passed along with the chooser text. The intent is only stored
            // here; the composition launches it and then calls onAccountChooserLaunched.
            accountChooser = app.auth.chooseAccountIntent(
                app.settings.current().accountName,
                app.getString(R.string.choose_account_description),
            )
        }
    }

    /** The account chooser has been launched from the composition. */
    fun onAccountChooserLaunched() {
        // Cleared so that the next recomposition doesn't launch the chooser a second time.
        accountChooser = null
    }

    /** Result of the account chooser. */
    fun onAccountChosen(result: ActivityResult) {
        // A non-OK result and a missing account name both end with the cancellation message,
        // without starting runAuth.
        val account = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
        if (result.resultCode != Activity.RESULT_OK || account == null) {
            authMessage = app.getString(R.string.consent_cancelled)
            return
        }
        viewModelScope.launch {
            // signInWith saves the account so that onConsentResult, whose result carries no
            // account, can finish the sign-in for this same account.
            runAuth { signInWith(account) }
        }
    }

    /** Stores the signed-in account; with a different account, active projects are sent again. */
    internal suspend fun completeSignIn(account: String) {
        // Compared with the stored account; signing in again with the same account keeps every
        // upload record.
        if (app.settings.current().accountName != account) {
            // Forget what was uploaded for the previous account.
            app.database.withTransaction {
                // getAll covers every project, whether enabled or not, and the remote ids are then
                // deleted too, so the next sync uploads everything to the new account from
                // scratch.
                for (project in app.database.projects().getAll()) {
                    app.database.fileStates().forgetRemoteFiles(project.id)
                }
                app.database.remoteIds().deleteAll()
            }
            app.syncRunner.log(
                "Conta Google alterada: os projetos ativos vão ser enviados de novo",
                "INFO",
            )
        }
        // Saved last, once the previous account's records are gone.
        app.settings.setSignedIn(account)
    }

    /** The consent request has been launched from the composition. */
    fun onConsentLaunched() {
        consentRequest = null
    }

    /** Result of the Google consent screen for the chosen account. */
    fun onConsentResult(result: ActivityResult) {
        // Uses the account saved by onAccountChosen; if this ViewModel has none, the result counts
        // as cancelled.
        val account = chosenAccount
        if (result.resultCode != Activity.RESULT_OK || account == null) {
            authMessage = app.getString(R.string.consent_cancelled)
            return
        }
        viewModelScope.launch {
            runAuth { finishConsent(account, result) }
        }
    }

    /** Rereads the battery exemption and, once the wizard is done, the projects folder. */
    fun refresh() {
        // Read synchronously on every call, because the user can change the exemption in system
        // settings while the app is in the background.
        batteryExempt = app.getSystemService(PowerManager::class.java)!!
            .isIgnoringBatteryOptimizations(app.packageName)
        viewModelScope.launch {
            // Before the wizard is done there is no folder to check, and folderUnavailable keeps
            // its last value.
            if (!app.settings.current().wizardDone) return@launch
            // A false result from refresh, meaning the folder couldn't be read, is shown through
            // folderUnavailable.
            folderUnavailable = !app.projects.refresh()
        }
    }

    fun setProjectEnabled(id: Long, enabled: Boolean) {
        viewModelScope.launch { app.projects.setEnabled(id, enabled) }
    }

    /**
     * Runs a sign-in step while busy is shown. Errors become a message for the UI;
     * cancellation is passed on.
     */
    private suspend fun runAuth(block: suspend () -> Unit) {
        // busy is set and the message cleared before the block runs, and the finally resets busy
        // after success, error and cancellation alike.
        busy = true
        authMessage = null
        try {
            block()
        } catch (e: CancellationException) {
            // Rethrown so that a cancelled viewModelScope isn't shown to the user as an error.
            throw e
        } catch (e: Exception) {
            // Falls back to the class name when the exception has no message; a bare
            // IllegalStateException, for example, is shown as IllegalStateException.
            val message = e.message ?: e.javaClass.simpleName
            authMessage = app.getString(R.string.error_generic, message)
        } finally {
            busy = false
        }
    }

}
