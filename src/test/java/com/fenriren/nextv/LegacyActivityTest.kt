package com.fenriren.nextv

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkManager
import com.fenriren.nextv.navigation.*
import com.fenriren.nextv.scenes.live_tv.top_frame.channels_grid.ChannelsGridFragment
import com.fenriren.nextv.scenes.vod_player.VodPlayerFragment
import com.fenriren.nextv.utils.Updater
import com.fenriren.nextv.utils.work.*
import common.AppConfig
import model.Vod
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import player.ControlsVisibility
import repository.CurrentProfile

@RunWith(RobolectricTestRunner::class)
class LegacyActivityTest {
    @Before
    fun setUp() = writeProfiles(Stub.playlist, Stub.playlist)

    @Test
    fun startsOnStartWithEveryRouteAndRestoresTheProfile() {
        val activity = startActivity().get()
        val navController = activity.navHostFragment.navController
        assertEquals("start", navController.currentDestination?.route)
        assertTrue(activity.navHostFragment.childFragmentManager.fragments.single() is ChannelsGridFragment)
        for (route in Route::class.sealedSubclasses) {
            val path = (route.annotations.first() as MyNavigator.MyNavPath).path
            assertEquals(path, navController.graph.findNode(path)?.route)
        }
        assertEquals("p0", CurrentProfile.value?.uuid)
        navController.navigateTo(Route.Message("a b/c"))
        assertEquals("a b/c", navController.currentBackStackEntry?.arguments?.getString("title"))
    }

    @Test
    fun deepLinksSwitchTheProfileAndOpenVodDetails() {
        fun open(query: String, onNewIntent: Boolean = false): Pair<String?, android.os.Bundle?> {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("nextv://open?profileUUID=p1&$query"))
            val controller = if (onNewIntent) startActivity().newIntent(link) else startActivity(link)
            idleUntil { CurrentProfile.value?.uuid == "p1" }
            CurrentProfile.value = null
            val entry = controller.get().navHostFragment.navController.currentBackStackEntry
            return entry?.destination?.route to entry?.arguments
        }
        val (route, movie) = open("type=movie&movieId=42")
        assertEquals("vod_details/{type}/{vodId}/{withPlayback}", route)
        assertEquals(listOf(Vod.Type.Movies, 42L, true), listOf(movie?.getSerializable("type"), movie?.getLong("vodId"), movie?.getBoolean("withPlayback")))
        val series = open("type=series&episodeId=7", onNewIntent = true).second
        assertEquals(listOf(Vod.Type.Series, 7L), listOf(series?.getSerializable("type"), series?.getLong("vodId")))
        assertEquals("start", open("type=music&movieId=42").first)
        assertEquals("start", open("type=movie").first)
    }

    @Test
    fun newerUpdateShowsTheDialog() {
        lateinit var activity: LegacyActivity
        fun dialog(update: String): AlertDialog? {
            ShadowDialog.reset()
            Stub.post("/update.json", update)
            activity = startActivity().get()
            runCatching { idleUntil { ShadowDialog.getLatestDialog() != null } }
            return ShadowDialog.getLatestDialog() as AlertDialog?
        }
        fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()
        val withChangelog = dialog("""{"versionCode": 2, "changelog": "Fixes", "url": "http://localhost/a.apk"}""")!!
        assertEquals("Changelog:\nFixes", withChangelog.message())
        withChangelog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "http://localhost/a.apk", false), listOf(started.action, started.dataString, withChangelog.isShowing))
        val withoutChangelog = dialog("""{"versionCode": 3, "url": "u"}""")!!
        assertEquals("A new version of the app can be installed.", withoutChangelog.message())
        withoutChangelog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idleUntil { !withoutChangelog.isShowing }
        assertNull(dialog("""{"versionCode": 1, "url": "u"}"""))
        assertNull(Updater(AppConfig(1, "http://localhost:1/update.json", "")).checkForUpdate())
    }

    @Test
    fun keysReachThePlayerAndPendingKeysAreSwallowed() {
        val controller = startActivity()
        val activity = controller.get()
        activity.navHostFragment.navController.navigateTo(Route.VodPlayer(42, Vod.Type.Movies))
        idleUntil { activity.navHostFragment.childFragmentManager.fragments.first() is VodPlayerFragment }
        val player = activity.navHostFragment.childFragmentManager.fragments.first() as VodPlayerFragment
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        assertEquals(ControlsVisibility.Visible, player.viewModel.controlsVisibility.value)
        activity.lastKeyCode = KeyEvent.KEYCODE_DPAD_LEFT
        assertTrue(activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 1)))
        assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, activity.lastKeyCode)
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT)))
        assertNull(activity.lastKeyCode)
        activity.lastKeyCode = KeyEvent.KEYCODE_DPAD_LEFT
        controller.pause()
        assertNull(activity.lastKeyCode)
    }

    @Test
    fun pauseEnqueuesTheUploadsAndMemoryTrimsAreLogged() {
        val activity = startActivity().pause().get()
        for (worker in listOf(UploadPlaylistWorker::class, UploadGroupsWorker::class, UploadPlaybackWorker::class)) {
            assertEquals(1, WorkManager.getInstance(activity).getWorkInfosByTag(worker.java.name).get().size)
        }
        activity.onLowMemory()
        activity.onTrimMemory(20)
        assertEquals(listOf("onLowMemory", "TRIM MEMORY LEVEL 20"), ShadowLog.getLogsForTag("NexTv").map { it.msg })
    }
}
