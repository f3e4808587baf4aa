package com.fenriren.nextv

import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.fenriren.nextv.scenes.live_tv.LiveTvViewModel
import com.fenriren.nextv.scenes.live_tv.top_frame.channels_grid.GridAdapter
import java.time.Duration
import model.GridItem
import model.Vod
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import repository.PlaylistResolver

@RunWith(RobolectricTestRunner::class)
class ChannelsGridTest {
    private fun showGrid(vararg playlists: String): View {
        writeProfiles(*playlists)
        val activity = startActivity().get()
        idleUntil { ViewModelProvider(activity)[LiveTvViewModel::class.java].gridItems.value.isNotEmpty() || "file:" in playlists[0] }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return activity.findViewById<View>(R.id.grid).rootView
    }

    private val View.gridNames get() = (findViewById<RecyclerView>(R.id.grid).adapter as GridAdapter).items.map { it.name }

    @Test
    fun showsTheChannelsCentredAfterABurst() {
        writeProfiles(Stub.playlist)
        val activity = startActivity().get()
        val grid = activity.findViewById<RecyclerView>(R.id.grid)
        idleUntil { ViewModelProvider(activity)[LiveTvViewModel::class.java].gridItems.value.isNotEmpty() }
        assertEquals(0, grid.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("World News", "City News", "Sports One"), grid.rootView.gridNames)
        idleUntil { grid.translationY == (activity.resources.displayMetrics.heightPixels - grid.height) / 2f && grid.height > 0 }
        assertEquals(emptyList<String>(), showGrid("file:///missing.m3u").gridNames)
    }

    @Test
    fun hidesCategoriesAndProfilesAboveThree() {
        Stub.post("/groups.m3u", (1..4).joinToString("\n") { "#EXTINF:-1 group-title=\"G$it\",C$it\nhttp://h/live/$it.ts" })
        val manyGroups = Stub.playlist.replace("playlist", "groups")
        fun visible(root: View) = listOf(R.id.categories, R.id.profiles, R.id.divider).map { root.findViewById<View>(it).visibility == View.VISIBLE }
        assertEquals(listOf(false, true, true), visible(showGrid(manyGroups)))
        assertEquals(listOf(false, false, false), visible(showGrid(manyGroups, manyGroups, manyGroups, manyGroups)))
        assertEquals(listOf(true, true, true), visible(showGrid(Stub.playlist, Stub.playlist, Stub.playlist)))
    }

    @Test
    fun readsChannelsAndVodsFromM3u() {
        val playlist = PlaylistResolver().parse(
            """
            #EXTM3U
            #EXTINF:-1 tvg-name="a,b" group-title="News",One, Two
            http://h/live/u/p/101.ts
            #EXTINF:-1,Film
            http://h/movie/u/p/42.mp4
            #EXTINF:-1 group-title="Drama",Show
            http://h/series/u/p/7.mkv
            http://h/live/no/extinf/5.ts
            """.trimIndent()
        )
        assertEquals(listOf(GridItem(101, "Two", "News", "http://h/live/u/p/101.ts")), playlist.channels)
        assertEquals(listOf(Vod(42, Vod.Type.Movies, "Film", "http://h/movie/u/p/42.mp4"), Vod(7, Vod.Type.Series, "Show", "http://h/series/u/p/7.mkv")), playlist.vods)
    }
}
