/*
 * Hosts the app's Compose UI around one AppViewModel, which outlives activity recreation; the
 * update check runs only on a fresh launch, while refresh runs on every resume.
 */
package pt.pririvio.sync

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.io.File
import pt.pririvio.sync.i18n.AppLanguage
import pt.pririvio.sync.i18n.LanguageStore
import pt.pririvio.sync.licensing.Licensing
import pt.pririvio.sync.ui.AppViewModel
import pt.pririvio.sync.ui.FolderCheckDialog
import pt.pririvio.sync.ui.details.ProjectDetailScreen
import pt.pririvio.sync.ui.help.HelpScreen
import pt.pririvio.sync.ui.log.LogScreen
import pt.pririvio.sync.ui.onboarding.ActivationScreen
import pt.pririvio.sync.ui.onboarding.TermsScreen
import pt.pririvio.sync.ui.openUrl
import pt.pririvio.sync.ui.projects.ProjectListScreen
import pt.pririvio.sync.ui.settings.SettingsScreen
import pt.pririvio.sync.ui.theme.PririVioTheme
import pt.pririvio.sync.ui.wizard.WizardScreen

class MainActivity : ComponentActivity() {

    private val viewModel: AppViewModel by viewModels()

    override fun attachBaseContext(newBase: Context) {
        // This runs before onCreate, so every resource lookup in the activity uses the context
        // LanguageStore returns.
        super.attachBaseContext(LanguageStore.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved bundle means the activity is being recreated, for example after rotation, so the
        // update check isn't repeated.
        if (savedInstanceState == null) viewModel.checkForUpdatesIfDue()
        setContent {
            PririVioTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    AppRoot(viewModel)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onCreate, so refresh runs on first launch too.
        viewModel.refresh()
    }
}

/*
 * Builds the app's single root composable, which shows exactly one screen at a time and draws the
 * folder check and update dialogs on top of it. Screen choice reads view model flags and the
 * collected settings in a fixed priority order. The view model also exposes one-shot requests: an
 * account chooser, a consent IntentSender and a downloaded APK. These become system launches
 * through LaunchedEffect blocks, and the model is notified before each launch. Sync and field mode
 * are routed through a notification permission request on Android 13 and later, and the action
 * runs whether or not the user grants it.
 */

/** Pasta sugerida no seletor, abrindo dentro do armazenamento do Dimap Pro. */
private val SUGGESTED_FOLDER: Uri = DocumentsContract.buildDocumentUri(
    "com.android.externalstorage.documents",
    "primary:DiMapPro/Project"
)

/** Abre o APK descarregado no instalador do sistema. */
private fun openInstaller(context: Context, apk: File) {
    // The authority is the package name plus ".files", so it must match the FileProvider declared
    // for the app, and the APK must lie under a path that provider exposes, or getUriForFile
    // throws.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".files", apk)
    // A content URI with a read grant lets the system installer read the APK. NEW_TASK lets the
    // intent start even when the context is not an activity.
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // startActivity throws ActivityNotFoundException if nothing on the device handles the
    // package-archive type.
    context.startActivity(intent)
}

/** Nome legível ("DiMapPro/Project") da árvore escolhida, para mostrar nos Definições. */
private fun folderLabel(treeUri: String?): String? =
    treeUri?.let { DocumentsContract.getTreeDocumentId(Uri.parse(it)).substringAfter(':') }

/** Ponto de entrada da interface: escolhe o ecrã a mostrar e liga os diálogos
 * (confirmação da pasta, atualização). */
@Composable
internal fun AppRoot(model: AppViewModel) {
    // The same context is cast to ComponentActivity for recreate, used for permission checks, and
    // passed to openInstaller and openUrl.
    val context = LocalContext.current
    // Idioma escolhido pelo utilizador.
    val language = remember { LanguageStore.current(context) }
    // The casts require the application to be PririVioApp and the composition to be hosted by a
    // ComponentActivity, or they throw ClassCastException. The language value is remembered once
    // per composition, so recreating the activity is what makes the new choice show.
    val onSetLanguage: (AppLanguage) -> Unit = { lang ->
        // Guarda o novo idioma e reconstrói a atividade para o aplicar.
        (context.applicationContext as PririVioApp).setLanguage(lang)
        (context as ComponentActivity).recreate()
    }
    // Each flow stops collecting while the lifecycle is below STARTED. Any new value recomposes
    // AppRoot. Settings stays null until its first value and is handled by the early return below.
    val settings by model.settings.collectAsStateWithLifecycle()
    val rows by model.projects.collectAsStateWithLifecycle()
    val syncState by model.syncState.collectAsStateWithLifecycle()
    val fieldRunning by model.fieldModeRunning.collectAsStateWithLifecycle()
    val openId by model.openProject.collectAsStateWithLifecycle()
    val projectFiles by model.openProjectFiles.collectAsStateWithLifecycle()
    val latestUpload by model.latestUpload.collectAsStateWithLifecycle()
    val networkKind by model.networkKind.collectAsStateWithLifecycle()
    val logEntries by model.logEntries.collectAsStateWithLifecycle()

    // Conta: o seletor do sistema devolve a escolha ao view model.
    val accountLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(), model::onAccountChosen
    )
    // accountChooser is read as a plain property, so the effect restarts only when its value
    // changes. The same non-null chooser is therefore launched once, and the model is told before
    // the launcher fires.
    val chooser = model.accountChooser
    LaunchedEffect(chooser) {
        if (chooser != null) {
            model.onAccountChooserLaunched()
            accountLauncher.launch(chooser)
        }
    }
    // Consentimento: mesmo padrão, por IntentSender.
    val consentLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult(), model::onConsentResult
    )
    // Same pattern as the account chooser, except the IntentSender must be wrapped in an
    // IntentSenderRequest for StartIntentSenderForResult.
    val consent = model.consentRequest
    LaunchedEffect(consent) {
        if (consent != null) {
            model.onConsentLaunched()
            consentLauncher.launch(IntentSenderRequest.Builder(consent).build())
        }
    }
    // Com a transferência concluída o instalador abre-se sozinho.
    val downloaded = model.downloadedUpdate
    // Keyed on the downloaded file: a new file opens the installer once, and null does nothing.
    LaunchedEffect(downloaded) {
        if (downloaded != null) {
            model.onInstallerOpened()
            openInstaller(context, downloaded)
        }
    }

    // Pastas autorizadas: o seletor devolve uma árvore ao view model.
    val folderLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocumentTree(), model::onFolderPicked
    )
    // SUGGESTED_FOLDER is only a starting-location hint for the tree picker. The chosen tree goes
    // to onFolderPicked, which gets null if the picker is cancelled. The same lambda serves the
    // wizard, settings, project list and folder dialog.
    val pickFolder = { folderLauncher.launch(SUGGESTED_FOLDER) }

    // Exportar o registo: o seletor pede antes o nome de destino.
    val exportLogLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/plain"),
        model::exportLog,
    )

    // Notificações (Android 13+): o pedido adia a ação que o disparou; recusar
    // não impede nada, a ação corre na mesma.
    var pendingAfterNotifications by remember { mutableStateOf<(() -> Unit)?>(null) }
    // The granted boolean is ignored. The stored action runs after the permission dialog closes
    // and is then cleared, so it never runs twice.
    val notificationsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { pendingAfterNotifications?.invoke(); pendingAfterNotifications = null }
    // Example: on API 33 without the permission, tapping sync stores syncNow and shows the
    // request, and syncNow runs after the answer. On API 32, or with the permission already
    // granted, it runs at once. Only one action is held, so a second request before the answer
    // replaces the first.
    val withNotificationPermission = { action: () -> Unit ->
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            pendingAfterNotifications = action
            notificationsLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else action()
    }

    // Every launcher and effect above is registered before this return, so their composition order
    // stays the same whether or not settings has arrived. Nothing is drawn until it has.
    val s = settings ?: return
    val openLink = { url: String -> openUrl(context, url) }

    // Licensed depends only on the stored activation key.
    val licensed = Licensing.isActivated(s.activationKey)
    val inGrace = Licensing.inGracePeriod()
    // Locked only when the grace period is over and no key is activated. Example: not activated
    // but in grace gives false, while not activated and out of grace gives true.
    val locked = !inGrace && !licensed

    // The first true branch wins: help, wizard, terms, activation, log, settings, project detail,
    // then the list. Help therefore covers even the wizard. In the wizard, continuing is blocked
    // only while locked and activation has not been skipped, and activation is offered only once
    // grace has ended.
    when {
        // A ajuda tem prioridade sobre os restantes ecrãs.
        model.helpOpen -> {
            // A BackHandler is active only while its branch is composed. System back therefore
            // closes the current sub-screen instead of leaving the activity.
            BackHandler(onBack = model::closeHelp)
            HelpScreen(onBack = model::closeHelp, onOpenUrl = openLink)
        }

        // Assistente de primeira execução.
        !s.wizardDone -> WizardScreen(
            language = language,
            onLanguage = onSetLanguage,
            welcomeSeen = model.welcomeSeen,
            termsAccepted = Licensing.termsAccepted(s),
            askActivation = !inGrace,
            activationStepDone = !(locked && !model.activationSkipped),
            activationError = model.activationError,
            accountConnected = s.accountConnected,
            busy = model.busy,
            authMessage = model.authMessage,
            onWelcomeDone = model::onWelcomeDone,
            onAcceptTerms = model::acceptTerms,
            onActivate = model::activate,
            onSkipActivation = model::skipActivation,
            onConnectAccount = model::connectAccount,
            onChooseFolder = pickFolder,
            onHelp = model::openHelp,
            onOpenUrl = openLink,
        )

        // A App só se usa com os Termos aceites (também para utilizadores de carência).
        !Licensing.termsAccepted(s) ->
            TermsScreen(onAccept = model::acceptTerms, onOpenUrl = openLink, onOpenHelp = model::openHelp)

        // Sub-ecrãs (ativação manual, registo, definições, detalhe do projeto).
        model.activationOpen -> {
            BackHandler(onBack = model::closeActivation)
            // Shares activationError with the wizard, so an error from either activation entry
            // point shows in both.
            ActivationScreen(
                error = model.activationError,
                onActivate = model::activate,
                onBack = model::closeActivation,
            )
        }
        model.logOpen -> {
            BackHandler(onBack = model::closeLog)
            // The export launcher first asks the user where to save, suggesting "app-registo.txt".
            // exportLog then receives the chosen Uri, or null if cancelled.
            LogScreen(
                entries = logEntries,
                message = model.logMessage,
                onBack = model::closeLog,
                onExport = { exportLogLauncher.launch("app-registo.txt") },
            )
        }
        model.settingsOpen -> {
            BackHandler(onBack = model::closeSettings)
            // The request intent must carry a "package:" URI naming this app so the system knows
            // which app to exempt.
            val requestBatteryExemption = {
                context.startActivity(
                    Intent(
                        android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:${context.packageName}"),
                    )
                )
            }
            // selectedFolderName comes from folderLabel: a tree whose document id is
            // "primary:DiMapPro/Project" shows "DiMapPro/Project". An id with no colon is shown
            // whole, and no tree gives null.
            SettingsScreen(
                settings = s,
                licensed = licensed,
                graceActive = inGrace,
                onOpenLicensing = model::openActivation,
                onOpenHelp = model::openHelp,
                language = language,
                onSetLanguage = onSetLanguage,
                batteryExempt = model.batteryExempt,
                selectedFolderName = folderLabel(s.projectsTreeUri),
                appVersion = "1.1.3",
                updateMessage = model.updateMessage,
                onBack = model::closeSettings,
                onSetUseMobileData = model::setUseMobileData,
                onSetPhotosOnlyOnWifi = model::setPhotosOnlyOnWifi,
                onSetAutoSyncNew = model::setAutoSyncNew,
                onSetFieldInterval = model::setFieldInterval,
                onRequestBatteryExemption = requestBatteryExemption,
                onConnectAccount = model::connectAccount,
                onSignOut = model::signOut,
                onPickFolder = pickFolder,
                onSetRootName = model::setRootName,
                onOpenLog = model::openLog,
                onCheckForUpdates = model::checkForUpdatesNow,
            )
        }
        // The branch is chosen by openProjectId, while the screen is fed the collected openProject
        // and openProjectFiles values.
        model.openProjectId != null -> {
            BackHandler(onBack = model::closeProject)
            ProjectDetailScreen(
                project = openId,
                files = projectFiles,
                onBack = model::closeProject,
                onResendAll = model::resendProject,
                onOpenUrl = openLink,
            )
        }
        else -> ProjectListScreen(
            projects = rows,
            folderUnavailable = model.folderUnavailable,
            accountConnected = s.accountConnected,
            activated = !locked,
            onActivate = model::openActivation,
            onHelp = model::openHelp,
            syncState = syncState,
            fieldModeRunning = fieldRunning,
            fieldIntervalSeconds = s.fieldIntervalSeconds,
            latestUpload = latestUpload,
            networkKind = networkKind,
            onSyncNow = { withNotificationPermission(model::syncNow) },
            authMessage = model.authMessage,
            onRefresh = model::refresh,
            onOpenSettings = model::openSettings,
            onChooseFolder = pickFolder,
            onFieldModeToggle = {
                withNotificationPermission(model::toggleFieldMode)
            },
            onReconnect = model::connectAccount,
            onOpenProject = model::openProject,
            onEnabledChange = { id, enabled -> model.setProjectEnabled(id, enabled) },
        )
    }

    // Confirmação do desenho (ou escolha de outra pasta).
    model.folderCheck?.let { check ->
        FolderCheckDialog(
            check = check,
            showInitialNote = check.uri.toString() != s.projectsTreeUri,
            onConfirm = model::confirmFolder,
            onDismiss = model::rejectFolder,
            onChooseAnother = { model.rejectFolder(); pickFolder() },
        )
    }

    // Aviso de nova versão.
    model.availableUpdate?.let { update ->
        AlertDialog(
            onDismissRequest = model::dismissUpdate,
            confirmButton = { TextButton(onClick = model::downloadUpdate) { Text(stringResource(R.string.update_install)) } },
            dismissButton = { TextButton(onClick = model::dismissUpdate) { Text(stringResource(R.string.update_later)) } },
            title = { Text(stringResource(R.string.update_available_title, update.versionName)) },
            text = { Text(update.notes.ifBlank { stringResource(R.string.update_no_notes) }) },
        )
    }
}
