package com.fenriren.nextv

import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkManager
import com.fenriren.nextv.navigation.MyNavigator
import com.fenriren.nextv.navigation.Route
import com.fenriren.nextv.navigation.navigateTo
import com.fenriren.nextv.scenes.live_tv.top_frame.channels_grid.ChannelsGridFragment
import com.fenriren.nextv.scenes.vod_player.VodPlayerFragment
import com.fenriren.nextv.utils.Updater
import com.fenriren.nextv.utils.work.UploadGroupsWorker
import com.fenriren.nextv.utils.work.UploadPlaybackWorker
import com.fenriren.nextv.utils.work.UploadPlaylistWorker
import common.AppConfig
import model.Vod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
    fun setUp() = writeProfiles(Stub.PLAYLIST, Stub.PLAYLIST)

    private fun link(query: String) = Intent(Intent.ACTION_VIEW, Uri.parse("nextv://open?$query"))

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
            val controller = if (onNewIntent) startActivity().newIntent(link(query)) else startActivity(link(query))
            idleUntil { CurrentProfile.value?.uuid == "p1" }
            val entry = controller.get().navHostFragment.navController.currentBackStackEntry
            CurrentProfile.value = null
            return entry?.destination?.route to entry?.arguments
        }
        val (route, arguments) = open("profileUUID=p1&type=movie&movieId=42")
        assertEquals("vod_details/{type}/{vodId}/{withPlayback}", route)
        assertEquals(Vod.Type.Movies, arguments?.getSerializable("type"))
        assertEquals(42L, arguments?.getLong("vodId"))
        assertTrue(arguments!!.getBoolean("withPlayback"))
        val (_, series) = open("profileUUID=p1&type=series&episodeId=7", onNewIntent = true)
        assertEquals(Vod.Type.Series, series?.getSerializable("type"))
        assertEquals(7L, series?.getLong("vodId"))
        assertEquals("start", open("profileUUID=p1&type=music&movieId=42").first)
        assertEquals("start", open("profileUUID=p1&type=movie").first)
    }

    @Test
    fun newerUpdateShowsTheDialog() {
        fun dialog(update: String): AlertDialog? {
            ShadowDialog.reset()
            Stub.post("/update.json", update)
            val activity = startActivity().get()
            runCatching { idleUntil { ShadowDialog.getLatestDialog() != null } }
            return (ShadowDialog.getLatestDialog() as AlertDialog?)?.also { it.window!!.decorView.tag = activity }
        }
        val withChangelog = dialog("""{"versionCode": 2, "changelog": "Fixes", "url": "http://localhost:8765/a.apk"}""")!!
        assertEquals("Changelog:\nFixes", withChangelog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        withChangelog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val started = shadowOf(withChangelog.window!!.decorView.tag as LegacyActivity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "http://localhost:8765/a.apk", started.action to started.dataString)
        assertFalse(withChangelog.isShowing)
        val withoutChangelog = dialog("""{"versionCode": 3, "url": "u"}""")!!
        assertEquals("A new version of the app can be installed.", withoutChangelog.findViewById<TextView>(android.R.id.message)!!.text.toString())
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
        idleUntil { activity.navHostFragment.childFragmentManager.fragments.firstOrNull() is VodPlayerFragment }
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
