/*
 * Robolectric tests that run the whole app against a local HTTP server on port 8765. They cover
 * start and navigation, deep links, the update dialog, the channels grid and the VOD player.
 * Helpers write profiles, start LegacyActivity and wait on the main looper until a condition
 * holds. Stub starts the server only when none answers.
 */
package com.fenriren.nextv

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.*
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.*
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.fenriren.nextv.navigation.*
import com.fenriren.nextv.scenes.live_tv.top_frame.channels_grid.*
import com.fenriren.nextv.scenes.vod_player.*
import com.fenriren.nextv.utils.Updater
import com.fenriren.nextv.utils.work.*
import common.AppConfig
import java.io.File
import java.net.*
import java.time.Duration
import kotlin.time.Duration.Companion.seconds
import model.Vod
import org.json.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import repository.*

/** stubs/server.py on the settings' port, started unless it runs. */
object Stub {
    // The default playlist that every profile points at unless a test passes others.
    val playlist = "http://localhost:8765/playlist.m3u"

    init {
        // A failed GET of /update.json is taken to mean no server is running.
        if (runCatching { get("/update.json") }.isFailure) {
            // Output is merged and discarded, so the child process never blocks on a full pipe.
            val process = ProcessBuilder("python3", "stubs/server.py", "8765").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            // The server is killed when the JVM exits.
            Runtime.getRuntime().addShutdownHook(Thread(process::destroy))
            // Waits up to about 10 s, in 100 rounds of 100 ms. Once a probe succeeds, the
            // remaining rounds just probe again without sleeping; if none succeeds, later requests
            // fail instead.
            repeat(100) { if (runCatching { get("/update.json") }.isFailure) Thread.sleep(100) }
        }
    }

    // readText throws on connection errors and on error statuses.
    fun get(path: String) = URL("http://localhost:8765$path").readText()

    // Posts the body and returns the status code; the tests use it to set what later GETs of that
    // path return.
    fun post(path: String, body: String) = (URL("http://localhost:8765$path").openConnection() as HttpURLConnection).run {
        doOutput = true
        outputStream.use { it.write(body.toByteArray()) }
        responseCode
    }
}

/** Profiles p0, p1, ... of the playlists; none current. */
fun writeProfiles(vararg urls: String) {
    val app = RuntimeEnvironment.getApplication()
    // Each call resets WorkManager to a fresh test instance, so enqueued work counts start at
    // zero.
    androidx.work.testing.WorkManagerTestInitHelper.initializeTestWorkManager(app)
    // Profile i gets uuid p<i> and name P<i>; for example, two URLs give p0 and p1.
    val profiles = urls.mapIndexed { i, url -> JSONObject(mapOf("uuid" to "p$i", "name" to "P$i", "url" to url)) }
    File(app.filesDir, "profiles.json").writeText(JSONArray(profiles).toString())
    // Cleared so that the next start must choose a profile again.
    CurrentProfile.value = null
}

/**
 * Builds LegacyActivity with the optional intent and drives it through setup: create, start,
 * post-create, resume and visible.
 */
fun startActivity(intent: Intent? = null) = Robolectric.buildActivity(LegacyActivity::class.java, intent).setup()

fun idleUntil(condition: () -> Boolean) {
    // Up to 200 rounds of idling the main looper, checking, and sleeping 25 ms, about 5 s of real
    // time, before failing with IllegalStateException.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    error("Condition not met")
}

/** The start: LegacyActivity built as Android does, with the deep link -Dlink; prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    /**
     * Depth-first list of the texts of shown TextViews; a hidden view hides its whole subtree.
     */
    private fun texts(view: View): List<Any> = if (!view.isShown) emptyList() else if (view is TextView) listOf(view.text)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } }.orEmpty()

    @Test
    fun start() {
        // -Dplaylist overrides the playlist of the single profile p0.
        writeProfiles(System.getProperty("playlist", Stub.playlist))
        val activity = startActivity(System.getProperty("link")?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }).get()
        // Thirty rounds of 100 ms looper time and 50 ms real time let background loads post their
        // results.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        println("Route: ${activity.navHostFragment.navController.currentDestination?.route}")
        println("Screen: ${texts(activity.window.decorView)}")
        // A dialog is printed only while it is showing.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("Dialog: ${texts(it.window!!.decorView)}") }
    }
}

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * By default two profiles, p0 and p1, both on the Stub playlist.
     */
    private fun start(vararg playlists: String = arrayOf(Stub.playlist, Stub.playlist), intent: Intent? = null) =
        writeProfiles(*playlists).let { startActivity(intent) }

    /**
     * The screen currently hosted by the navigation host, or null.
     */
    private val LegacyActivity.screen get() = navHostFragment.childFragmentManager.fragments.firstOrNull()

    @Test
    fun startsOnStartWithEveryRouteRestoresTheProfileAndPausesWithUploads() {
        val controller = start()
        val activity = controller.get()
        val navController = activity.navHostFragment.navController
        // With no saved profile and no deep link, the app opens on start.
        assertEquals("start", navController.currentDestination?.route)
        // Every Route path must exist as a node of the graph under the same route string.
        for (route in Route::class.sealedSubclasses) {
            val path = (route.annotations.first() as MyNavigator.MyNavPath).path
            assertEquals(path, navController.graph.findNode(path)?.route)
        }
        // resume found no saved uuid and fell back to the first profile.
        assertEquals("p0", CurrentProfile.value?.uuid)
        navController.navigateTo(Route.Message("a b/c"))
        // The encoded title comes back decoded as the argument.
        assertEquals("a b/c", navController.currentBackStackEntry?.arguments?.getString("title"))
        controller.pause()
        for (worker in listOf(UploadPlaylistWorker::class, UploadGroupsWorker::class, UploadPlaybackWorker::class)) {
            // pause queued exactly one request per worker, found by the worker class name tag.
            assertEquals(1, WorkManager.getInstance(activity).getWorkInfosByTag(worker.java.name).get().size)
        }
        activity.onLowMemory()
        activity.onTrimMemory(20)
        // LegacyActivity is expected to log these two lines under the NexTv tag.
        assertEquals(listOf("onLowMemory", "TRIM MEMORY LEVEL 20"), ShadowLog.getLogsForTag("NexTv").map { it.msg })
    }

    @Test
    fun deepLinksSwitchTheProfileAndOpenVodDetails() {
        // Opens a deep link that selects p1, either at launch or, with onNewIntent, delivered to a
        // running activity. It returns the route and arguments of the top back stack entry.
        fun open(query: String, onNewIntent: Boolean = false): List<Any?> {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("nextv://open?profileUUID=p1&$query"))
            val activity = (if (onNewIntent) start().newIntent(link) else start(intent = link)).get()
            // The profile switch lands asynchronously, so wait for p1 before reading the back
            // stack.
            idleUntil { CurrentProfile.value?.uuid == "p1" }
            val entry = activity.navHostFragment.navController.currentBackStackEntry!!
            return listOf(entry.destination.route, entry.arguments?.getSerializable("type"), entry.arguments?.getLong("vodId"), entry.arguments?.getBoolean("withPlayback"))
        }
        val details = "vod_details/{type}/{vodId}/{withPlayback}"
        // type=movie with movieId opens VOD details of a movie with playback on.
        assertEquals(listOf(details, Vod.Type.Movies, 42L, true), open("type=movie&movieId=42"))
        // type=series reads episodeId instead, and also works through onNewIntent.
        assertEquals(listOf(details, Vod.Type.Series, 7L, true), open("type=series&episodeId=7", true))
        // An unknown type or a missing id leaves the app on start.
        assertEquals("start", open("type=music&movieId=42")[0])
        assertEquals("start", open("type=movie")[0])
    }

    @Test
    fun newerUpdateShowsTheDialog() {
        lateinit var activity: LegacyActivity
        // Serves the given update JSON, starts the app, and returns the dialog that appears, or
        // null when none appears within idleUntil's wait.
        fun dialog(update: String): AlertDialog? {
            ShadowDialog.reset()
            Stub.post("/update.json", """{"url": "http://localhost/a.apk", $update}""")
            activity = start().get()
            // runCatching swallows the timeout for the case where no dialog is expected.
            runCatching { idleUntil { ShadowDialog.getLatestDialog() != null } }
            return ShadowDialog.getLatestDialog() as AlertDialog?
        }
        fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()
        val withChangelog = dialog(""""versionCode": 2, "changelog": "Fixes"""")!!
        // A changelog is shown after a "Changelog:" line.
        assertEquals("Changelog:\nFixes", withChangelog.message())
        withChangelog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button opens the update URL and closes the dialog.
        assertEquals("http://localhost/a.apk", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(withChangelog.isShowing)
        val withoutChangelog = dialog(""""versionCode": 3""")!!
        // Without a changelog, a fixed message is shown instead.
        assertEquals("A new version of the app can be installed.", withoutChangelog.message())
        withoutChangelog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idleUntil { !withoutChangelog.isShowing }
        // versionCode 1 brings no dialog, while 2 and 3 do.
        assertNull(dialog(""""versionCode": 1"""))
        // Nothing listens on port 1, so the check yields null rather than throwing.
        assertNull(Updater(AppConfig(1, "http://localhost:1/update.json", "")).checkForUpdate())
    }

    @Test
    fun gridShowsTheChannelsCentredAfterABurstAndHidesPanelsAboveThree() {
        val activity = start().get()
        val grid = activity.findViewById<RecyclerView>(R.id.grid)
        // Waits for the items of the view model, obtained from the activity's ViewModelProvider.
        idleUntil { androidx.lifecycle.ViewModelProvider(activity)[com.fenriren.nextv.scenes.live_tv.LiveTvViewModel::class.java].gridItems.value.isNotEmpty() }
        // The grid is still empty once the items are loaded, because it updates only after a
        // delay.
        assertEquals(0, grid.adapter!!.itemCount)
        looper.idleFor(Duration.ofMillis(500))
        // After 500 ms of looper time, the grid shows the Stub playlist's three channels in file
        // order.
        assertEquals(listOf("World News", "City News", "Sports One"), (grid.adapter as GridAdapter).items.map { it.name })
        // The grid is moved down to sit centred in the screen height; for example, a 1920 px
        // screen and a 600 px grid give translationY 660.
        idleUntil { grid.height > 0 && grid.translationY == (activity.resources.displayMetrics.heightPixels - grid.height) / 2f }
        val unreadable = start("file:///missing.m3u").get().findViewById<RecyclerView>(R.id.grid)
        looper.idleFor(Duration.ofSeconds(1))
        // An unreadable playlist leaves the grid empty.
        assertEquals(0, unreadable.adapter!!.itemCount)
        // Serves a playlist of four channels, C1 to C4, each in its own group, G1 to G4.
        Stub.post("/groups.m3u", (1..4).joinToString("\n") { "#EXTINF:-1 group-title=\"G$it\",C$it\nhttp://h/live/$it.ts" })
        // Same server, path /groups.m3u.
        val groups = Stub.playlist.replace("playlist", "groups")
        // Starts the app with the given profiles and returns whether the categories, profiles and
        // divider views are shown.
        fun shown(vararg playlists: String): List<Boolean> {
            val root = start(*playlists).get().window.decorView
            idleUntil { looper.idleFor(Duration.ofMillis(100)); root.findViewById<RecyclerView>(R.id.grid).adapter!!.itemCount > 0 }
            return listOf(R.id.categories, R.id.profiles, R.id.divider).map { root.findViewById<View>(it).isShown }
        }
        // One profile with four groups: categories hidden, profiles and divider shown.
        assertEquals(listOf(false, true, true), shown(groups))
        // Four profiles with four groups each: all three hidden.
        assertEquals(listOf(false, false, false), shown(groups, groups, groups, groups))
        // Three profiles with two groups each: all shown, so three of either is still within the
        // limit.
        assertEquals(listOf(true, true, true), shown(Stub.playlist, Stub.playlist, Stub.playlist))
    }

    @Test
    fun playerPlaysFromTheSavedPositionTakesKeysAndRestartsAfterErrors() {
        val controller = start()
        val activity = controller.get()
        // A saved position of 5000 ms for movie 42, stored before the player opens.
        activity.playbackPositions().edit().putLong("Movies/42", 5000).commit()
        activity.navHostFragment.navController.navigateTo(Route.VodPlayer(42, Vod.Type.Movies))
        idleUntil { activity.screen is VodPlayerFragment }
        val fragment = activity.screen as VodPlayerFragment
        val player = fragment.viewModel.playback.player
        var prepared = 0
        player.addListener(object : Player.Listener {
            // Counts every later media item transition, so a restart after an error shows up as
            // one.
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) { prepared++ }
        })
        idleUntil { player.currentMediaItem != null }
        // The movie's URL from the playlist plays from the saved 5000 ms.
        assertEquals("http://localhost:8765/movie/user/pass/42.mp4" to 5000L, player.currentMediaItem?.localConfiguration?.uri.toString() to player.currentPosition)
        // Waits, with 100 ms of looper time per round, for the player to report an error.
        idleUntil { looper.idleFor(Duration.ofMillis(100)); player.playerError != null }
        looper.idleFor(Duration.ofMillis(1800))
        // No restart 1.8 s after the error was seen.
        assertEquals(0, prepared)
        looper.idleFor(Duration.ofMillis(300))
        // One restart within roughly a further 300 ms.
        idleUntil { prepared == 1 }

        val binding = fragment.binding!!
        // Pairs the action icon's resource id with its label.
        fun action() = shadowOf(binding.action.binding.icon.drawable).createdFromResId to binding.action.binding.label.text
        // While playing, the action offers Pause; a click toggles playWhenReady and it then offers
        // Play.
        idleUntil { action() == (R.drawable.ic_pause to "Pause") }
        binding.action.performClick()
        idleUntil { action() == (R.drawable.ic_play to "Play") }
        ProgressTextUpdater(75.seconds, fragment, StringBuilder()).run()
        // 75 s shows as 01:15 and moves the slider position to 75 s.
        assertEquals("01:15" to 75.seconds, binding.elapsedText.text to binding.progressSlider.position)

        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        looper.idleFor(Duration.ofSeconds(1))
        // A key shows the controls, which stand at alpha 0.8 after a second.
        assertEquals(0.8f, binding.controls.alpha)
        binding.progressSlider.isInteracting = true
        looper.idleFor(Duration.ofSeconds(5))
        // After five more seconds the controls fade to alpha 0, and the slider's interaction flag
        // is reset even though it was set.
        assertEquals(0f to false, binding.controls.alpha to binding.progressSlider.isInteracting)

        activity.lastKeyCode = KeyEvent.KEYCODE_DPAD_LEFT
        // A repeated key-down of the last key, with repeat count 1, is consumed and keeps
        // lastKeyCode.
        assertTrue(activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 1)))
        assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, activity.lastKeyCode)
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT)))
        // The key-up is consumed too and clears lastKeyCode.
        assertNull(activity.lastKeyCode)

        activity.playbackPositions().edit().clear().commit()
        // Popping the player clears its view model, which saves the player's position under
        // Movies/42 in the freshly cleared preferences.
        activity.navHostFragment.navController.popBackStack()
        activity.navHostFragment.navController.navigateTo(Route.VodDetails(Vod.Type.Series, 7, true))
        idleUntil { activity.playbackPositions().getLong("Movies/42", -1) == player.currentPosition }
        // VOD details with playback plays series 7, whose URL ends in 7.mkv.
        idleUntil { (activity.screen as VodPlayerFragment).viewModel.playback.player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("7.mkv") }
        activity.lastKeyCode = KeyEvent.KEYCODE_DPAD_LEFT
        controller.pause()
        // Pausing the activity clears lastKeyCode.
        assertNull(activity.lastKeyCode)
    }
}
