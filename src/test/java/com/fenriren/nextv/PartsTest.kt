/*
 * Robolectric checks of single parts: the upload workers against Stub, the fading categories
 * background, and TileRow's initial state.
 */
package com.fenriren.nextv

import android.graphics.*
import android.view.View.MeasureSpec
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import app.widgets.TileRow
import com.fenriren.nextv.scenes.vod_list.CategoriesBackgroundView
import com.fenriren.nextv.utils.work.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.GraphicsMode
import repository.*

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    // Builds worker W for the test app and runs doWork directly, blocking until it finishes.
    private inline fun <reified W : CloudSyncWorker> work() = runBlocking { TestListenableWorkerBuilder<W>(app).build().doWork() }

    @Test
    fun workersPostUnderTheProfileOrRetry() {
        writeProfiles(Stub.playlist)
        // writeProfiles leaves no profile current, so p0 is set by hand.
        CurrentProfile.value = ProfileResolver(app).getProfiles().first()
        // commit writes synchronously, so the playback upload sees the value.
        app.playbackPositions().edit().putLong("Movies/42", 1234).commit()
        assertEquals(listOf(Result.success(), Result.success(), Result.success()), listOf(work<UploadPlaylistWorker>(), work<UploadGroupsWorker>(), work<UploadPlaybackWorker>()))
        // The playlist body carries movie 42 with its type written as Movies.
        assertTrue(Stub.get("/sync/p0/playlist").contains("""{"id":42,"type":"Movies","name":"The Long Road","""))
        assertEquals("""["News","Sports"]""", Stub.get("/sync/p0/groups"))
        // Reading the same path back from Stub returns the posted JSON, in which JSONObject
        // escaped the slash of the key.
        assertEquals("""{"Movies\/42":1234}""", Stub.get("/sync/p0/playback"))
        CurrentProfile.value = null
        // With no current profile every post fails, so every worker asks for a retry.
        assertEquals(listOf(Result.retry(), Result.retry(), Result.retry()), listOf(work<UploadPlaylistWorker>(), work<UploadGroupsWorker>(), work<UploadPlaybackWorker>()))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun categoriesBackgroundFadesTowardsTheBottom() {
        val view = CategoriesBackgroundView(app, Robolectric.buildAttributeSet().build())
        view.addView(android.view.View(app).apply { setBackgroundColor(Color.BLUE) })
        // Measured and laid out at 100 by 100 over a blue child, so there is something for the
        // mask to fade.
        view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY))
        view.layout(0, 0, 100, 100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Near the top the drawn alpha must stay above 240, and near the bottom it must fall below
        // 15.
        assertTrue(Color.alpha(bitmap.getPixel(50, 2)) > 240 && Color.alpha(bitmap.getPixel(50, 97)) < 15)
    }

    @Test
    fun tileRowStartsWithOneTile() {
        val row = TileRow(app)
        // Measure specs of 0 mean UNSPECIFIED with size 0.
        row.measure(0, 0)
        assertEquals(listOf(row.getChildAt(0)), row.entries)
        assertEquals(row.entries, row.entryViews)
        // Expects one child, currentIndex 1, a measured size of 0 by 0, and hide_in_inspector_tag
        // set to true.
        assertEquals(listOf(1, 1, 0, 0, true), listOf(row.childCount, row.currentIndex, row.measuredWidth, row.measuredHeight, row.getTag(R.id.hide_in_inspector_tag)))
    }
}
