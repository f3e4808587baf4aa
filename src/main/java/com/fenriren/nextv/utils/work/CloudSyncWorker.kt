/*
 * Base for coroutine workers that upload to the sync service. A subclass supplies workInternal,
 * and doWork turns its outcome into WorkManager success or retry.
 */
package com.fenriren.nextv.utils.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import di.injection
import model.Playlist
import org.kodein.di.instance
import repository.CurrentProfile
import repository.PlaylistResolver
import repository.SyncResolver

abstract class CloudSyncWorker(app: Context, params: WorkerParameters) : CoroutineWorker(app, params) {
    val syncResolver: SyncResolver by injection.di.instance()
    private val playlistResolver: PlaylistResolver by injection.di.instance()

    /**
     * Throws IllegalStateException with "No current profile" when none is set; inside doWork that
     * throw means retry.
     */
    fun loadPlaylist(): Playlist = playlistResolver.load(checkNotNull(CurrentProfile.value) { "No current profile" })

    abstract suspend fun workInternal(): kotlin.Result<Any>

    /** A failed upload, or one that throws, is retried. */
    override suspend fun doWork(): Result =
        if (runCatching { workInternal().getOrThrow() }.isSuccess) Result.success() else Result.retry()
}
