/*
 * Gives every Context the same preferences DataStore named settings, which SettingsRepository
 * reads.
 */
package pt.pririvio.sync

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

internal val Context.settingsStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
