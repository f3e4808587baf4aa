package com.fenriren.nextv

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.fenriren.nextv.utils.work.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.CurrentProfile
import repository.ProfileResolver
import repository.playbackPositions

@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {
    private inline fun <reified W : CloudSyncWorker> run() =
        runBlocking { TestListenableWorkerBuilder<W>(RuntimeEnvironment.getApplication()).build().doWork() }

    @Test
    fun workersPostUnderTheProfileOrRetry() {
        val app = RuntimeEnvironment.getApplication()
        writeProfiles(Stub.playlist)
        CurrentProfile.value = ProfileResolver(app).getProfiles().first()
        app.playbackPositions().edit().putLong("Movies/42", 1234).commit()
        assertEquals(ListenableWorker.Result.success(), run<UploadPlaylistWorker>())
        assertEquals(ListenableWorker.Result.success(), run<UploadGroupsWorker>())
        assertEquals(ListenableWorker.Result.success(), run<UploadPlaybackWorker>())
        assertEquals("""{"id":42,"type":"Movies","name":"The Long Road","url":"http:\/\/localhost:8765\/movie\/user\/pass\/42.mp4"}""",
            Regex("\\{[^{]*Movies[^}]*\\}").find(Stub.get("/sync/p0/playlist"))?.value)
        assertEquals("""["News","Sports"]""", Stub.get("/sync/p0/groups"))
        assertEquals("""{"Movies\/42":1234}""", Stub.get("/sync/p0/playback"))
        CurrentProfile.value = null
        assertEquals(ListenableWorker.Result.retry(), run<UploadPlaylistWorker>())
        assertEquals(ListenableWorker.Result.retry(), run<UploadGroupsWorker>())
        assertEquals(ListenableWorker.Result.retry(), run<UploadPlaybackWorker>())
    }
}
