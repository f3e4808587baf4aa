/*
 * Application subclass that builds the app-wide Kodein container in onCreate and gives WorkManager
 * a default configuration. Workers and view models later pull their dependencies from
 * injection.di.
 */
package com.fenriren.nextv

import android.app.Application
import androidx.work.Configuration
import com.atvapps.goflix.R
import com.fenriren.nextv.utils.Updater
import common.AppConfig
import common.SessionManager
import di.AdditionalDependency
import di.injection
import org.kodein.di.DI
import org.kodein.di.bindInstance
import org.kodein.di.bindSingleton
import org.kodein.di.instance
import player.Playback
import repository.PlaylistResolver
import repository.ProfileResolver
import repository.SyncResolver

class NexTvApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        val app = this
        val versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
        // injection.di is lateinit, so anything that reads it before this assignment throws. The
        // bindSingleton entries are created on first request and then reused.
        injection.di = DI {
            bindInstance { AppConfig(versionCode, getString(R.string.update_url), getString(R.string.sync_url)) }
            bindSingleton { ProfileResolver(app) }
            bindSingleton { PlaylistResolver() }
            bindSingleton { Updater(instance()) }
            bindSingleton { SessionManager(app, instance()) }
            bindSingleton { SyncResolver(app, instance(), instance()) }
            // Binds the Playback constructor as a factory, so each caller that invokes it with a
            // Context gets a new Playback.
            bindInstance<AdditionalDependency> { ::Playback }
        }
    }
}
