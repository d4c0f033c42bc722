package pt.pririvio.sync.data

/** Configuração da aplicação. */
data class Settings(
    val projectsTreeUri: String? = null,
    val wizardDone: Boolean = false,
    val accountConnected: Boolean = false,
    val accountName: String? = null,
    val initialScanPending: Boolean = true,
    val autoSyncNewProjects: Boolean = true,
    val useMobileData: Boolean = true,
    val photosOnlyOnWifi: Boolean = false,
    val fieldIntervalSeconds: Int = 60,
    val driveRootName: String = "PririVio",
    // Última verificação de novas versões.
    val lastUpdateCheckAt: Long = 0,
    // Chave de activação.
    val activationKey: String? = null,
    val termsVersion: Int = 0,
    val termsAcceptedAt: Long = 0,
)
