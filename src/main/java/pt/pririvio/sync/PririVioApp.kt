/*
 * Builds the app's process-wide services and keeps the chosen language in effect. Each lazy
 * property is created on its first read and then shared. The projects repository pulls in the
 * database and settings, and settings reads the settings DataStore. Language works in two steps.
 * attachBaseContext wraps the starting context with the saved language. setLanguage saves a new
 * choice and caches resources from a newly wrapped base context, which getResources then returns
 * instead of the defaults. fieldModeRunning is a shared flag that any component can observe.
 */
package pt.pririvio.sync

import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings

import androidx.room.Room
import androidx.work.Configuration

import java.security.MessageDigest
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.MutableStateFlow

import okhttp3.OkHttpClient

import pt.pririvio.sync.auth.GoogleAuthManager
import pt.pririvio.sync.data.AppDatabase
import pt.pririvio.sync.data.SettingsRepository
import pt.pririvio.sync.data.ProjectRepository
import pt.pririvio.sync.destination.DeviceIdentity
import pt.pririvio.sync.i18n.AppLanguage
import pt.pririvio.sync.i18n.LanguageStore
import pt.pririvio.sync.sync.SyncRunner

class PririVioApp : Application(), Configuration.Provider {
    /** WorkManager starts on first use with this configuration. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /**
     * This stays null until setLanguage runs. It is volatile so that a swap made on one thread is
     * seen by getResources calls on other threads.
     */
    @Volatile
    private var languageResources: android.content.res.Resources? = null

    val fieldModeRunning = MutableStateFlow(false)

    val syncRunner by lazy { SyncRunner(this) }
    val settings by lazy { SettingsRepository(settingsStore) }
    val auth by lazy { GoogleAuthManager(this) }

    val database by lazy {
        Room.databaseBuilder(this, AppDatabase::class.java, "pririvio.db").build()
    }

    val projects by lazy {
        ProjectRepository(contentResolver, database.projects(), database.fileStates(), settings)
    }

    val httpClient by lazy {
        OkHttpClient.Builder()
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /** Identificador estável derivado do ANDROID_ID (hash truncado) e nome legível do dispositivo. */
    val deviceIdentity by lazy {
        val raw = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        // The 32-byte SHA-256 digest becomes 64 hex characters, and only the first 16 are kept.
        // The fallback name uses the first 4 of those.
        val id = MessageDigest.getInstance("SHA-256")
            .digest(raw.toByteArray())
            .joinToString(separator = "") { "%02x".format(it) }
            .take(16)
        val configuredName = Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME)
            ?.takeIf { it.isNotBlank() && it != Build.MODEL }
        DeviceIdentity(id = id, name = configuredName ?: "Controlador-${id.take(4)}")
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LanguageStore.wrap(base))
    }

    override fun getResources(): android.content.res.Resources = languageResources ?: super.getResources()

    fun setLanguage(language: AppLanguage) {
        LanguageStore.save(this, language)
        languageResources = LanguageStore.wrap(baseContext).resources
    }
}
