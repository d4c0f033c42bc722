/*
 * Persists the app's settings in a Preferences DataStore and exposes them as a typed Settings
 * stream. Reads go through the settings flow, which rebuilds a Settings value from every stored
 * snapshot and fills in defaults for keys that were never written. Each setter makes a single edit
 * transaction, so any running collector of settings receives the new values. The companion keys
 * are shared by reads and writes.
 */
package pt.pririvio.sync.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class SettingsRepository(private val store: DataStore<Preferences>) {

    /**
     * A missing key falls back to its default. On a fresh store, initialScanPending reads true,
     * fieldIntervalSeconds reads 60 and lastUpdateCheckAt reads 0, while projectsTreeUri,
     * accountName and activationKey stay null.
     */
    val settings: Flow<Settings> = store.data.map { p ->
        Settings(
            projectsTreeUri = p[PROJECTS_TREE_URI],
            wizardDone = p[WIZARD_DONE] ?: false,
            accountConnected = p[ACCOUNT_CONNECTED] ?: false,
            accountName = p[ACCOUNT_NAME],
            initialScanPending = p[INITIAL_SCAN_PENDING] ?: true,
            autoSyncNewProjects = p[AUTO_SYNC_NEW] ?: true,
            useMobileData = p[USE_MOBILE_DATA] ?: true,
            photosOnlyOnWifi = p[PHOTOS_ONLY_ON_WIFI] ?: false,
            fieldIntervalSeconds = p[FIELD_INTERVAL] ?: 60,
            driveRootName = p[DRIVE_ROOT_NAME] ?: "PririVio",
            lastUpdateCheckAt = p[LAST_UPDATE_CHECK] ?: 0L,
            activationKey = p[ACTIVATION_KEY],
            termsVersion = p[TERMS_VERSION] ?: 0,
            termsAcceptedAt = p[TERMS_ACCEPTED_AT] ?: 0L,
        )
    }

    /** One-shot snapshot of the current settings. */
    suspend fun current(): Settings = settings.first()

    /**
     * Both keys are written in one edit, so collectors never see a connected account without its
     * name.
     */
    suspend fun setSignedIn(accountName: String) {
        store.edit {
            it[ACCOUNT_CONNECTED] = true
            it[ACCOUNT_NAME] = accountName
        }
    }

    /**
     * Only the flag is cleared, so accountName still returns the last signed-in name after
     * sign-out.
     */
    suspend fun setSignedOut() {
        store.edit { it[ACCOUNT_CONNECTED] = false }
    }

    suspend fun setProjectsTree(uri: String) {
        store.edit {
            // The old value is read before it is overwritten. A first call has no stored uri, so
            // null != uri counts as changed and sets the pending flag. Passing the same uri again
            // leaves the flag unchanged, even if markInitialScanDone already cleared it.
            val changed = it[PROJECTS_TREE_URI] != uri
            it[PROJECTS_TREE_URI] = uri
            if (changed) it[INITIAL_SCAN_PENDING] = true
            // The wizard is marked done on every call, whether or not the uri changed.
            it[WIZARD_DONE] = true
        }
    }

    suspend fun markInitialScanDone() {
        store.edit { it[INITIAL_SCAN_PENDING] = false }
    }

    suspend fun setAutoSyncNewProjects(enabled: Boolean) {
        store.edit { it[AUTO_SYNC_NEW] = enabled }
    }

    suspend fun setUseMobileData(enabled: Boolean) {
        store.edit { it[USE_MOBILE_DATA] = enabled }
    }

    suspend fun setPhotosOnlyOnWifi(enabled: Boolean) {
        store.edit { it[PHOTOS_ONLY_ON_WIFI] = enabled }
    }

    /**
     * The value is stored as given, with no range check.
     */
    suspend fun setFieldIntervalSeconds(seconds: Int) {
        store.edit { it[FIELD_INTERVAL] = seconds }
    }

    suspend fun setDriveRootName(name: String) {
        store.edit { it[DRIVE_ROOT_NAME] = name }
    }

    suspend fun setActivationKey(key: String) {
        store.edit { it[ACTIVATION_KEY] = key }
    }

    /** Records the in-app terms acceptance (timestamped). */
    suspend fun acceptTerms(version: Int, at: Long) {
        // Version and timestamp are written in one transaction, so they are always updated
        // together.
        store.edit {
            it[TERMS_VERSION] = version
            it[TERMS_ACCEPTED_AT] = at
        }
    }

    suspend fun setLastUpdateCheckAt(at: Long) {
        store.edit { it[LAST_UPDATE_CHECK] = at }
    }

    /**
     * These key name strings identify the stored entries. Renaming one makes its saved value
     * unreachable, and reads then fall back to the default.
     */
    companion object {
        val PROJECTS_TREE_URI = stringPreferencesKey("projects_tree_uri")
        val WIZARD_DONE = booleanPreferencesKey("wizard_done")
        val ACCOUNT_CONNECTED = booleanPreferencesKey("account_connected")
        val ACCOUNT_NAME = stringPreferencesKey("account_name")
        val INITIAL_SCAN_PENDING = booleanPreferencesKey("initial_scan_pending")
        val AUTO_SYNC_NEW = booleanPreferencesKey("auto_sync_new_projects")
        val USE_MOBILE_DATA = booleanPreferencesKey("use_mobile_data")
        val PHOTOS_ONLY_ON_WIFI = booleanPreferencesKey("photos_only_on_wifi")
        val FIELD_INTERVAL = intPreferencesKey("field_interval_seconds")
        val DRIVE_ROOT_NAME = stringPreferencesKey("drive_root_name")
        val LAST_UPDATE_CHECK = longPreferencesKey("last_update_check_at")
        val ACTIVATION_KEY = stringPreferencesKey("activation_key")

        // In-app terms acceptance record.
        val TERMS_VERSION = intPreferencesKey("terms_version")
        val TERMS_ACCEPTED_AT = longPreferencesKey("terms_accepted_at")
    }
}
