/*
 * Hosts a navigation host fragment whose graph is built in code from each route's MyNavPath
 * annotation, and forwards key events to the visible fragment. Deep-link intents naming a profile
 * and a movie or series become a VodDetails route, which getStartRoute produces when the activity
 * resumes and again on each new intent. On creation it also records the display mode once, and
 * checks for an update off the main thread, offering to install it in a dialog. Lifecycle
 * callbacks pause and resume the session manager and release Glide memory under pressure.
 */
package com.fenriren.nextv

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.hardware.display.DisplayManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.createGraph
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.DialogFragmentNavigatorDestinationBuilder
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.FragmentNavigatorDestinationBuilder
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.get
import androidx.recyclerview.widget.RecyclerView
import com.atvapps.goflix.R
import com.fenriren.nextv.navigation.MyNavigator
import com.fenriren.nextv.navigation.Route
import com.fenriren.nextv.navigation.navigateTo
import com.fenriren.nextv.utils.Updater
import com.fenriren.nextv.utils.withMainContext
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import common.AppConfig
import common.Logger
import common.SessionManager
import di.injection
import display.DisplayModeSwitcher
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Vod
import org.kodein.di.instance
import repository.CurrentProfile
import repository.ProfileResolver

class LegacyActivity : AppCompatActivity(R.layout.activity_legacy) {
    var job: Job? = null
    /**
     * Kept for the activity's lifetime and emptied in onDestroy.
     */
    val recycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * Looked up on every access rather than cached; the cast throws if nav_host holds no
     * NavHostFragment.
     */
    val navHostFragment: NavHostFragment
        get() = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment

    /**
     * While non-null, dispatchKeyEvent swallows further presses and the next release of this key;
     * onPause clears it.
     */
    var lastKeyCode: Int? = null

    /**
     * Every failure becomes null through runCatching: no data, an unknown type, or a missing or
     * non-numeric id. For example, ?type=series&episodeId=42 yields VodDetails(Series, 42, true).
     */
    suspend fun getStartRoute(intent: Intent?): Route? = runCatching {
        val data =
            intent?.data ?: throw Exception("null data")

        val profileResolver: ProfileResolver by injection.di.instance()

        // Clearing the data consumes the link, so later calls on the same intent (each resume in
        // onCreate's loop) return null and do not navigate again. It happens before validation, so
        // an invalid link is also consumed.
        intent.data = null

        val profileUUID = data.getQueryParameter("profileUUID")
        // A profileUUID that is absent or matches no profile leaves profile null.
        val profile = profileResolver.getProfiles().firstOrNull { it.uuid == profileUUID }
        // The current profile is written before the type is validated, so a link with a bad type
        // still changes it.
        withMainContext { CurrentProfile.value = profile }

        val type = when (data.getQueryParameter("type")) {
            "movie" -> Vod.Type.Movies
            "series" -> Vod.Type.Series
            else -> error("Invalid data")
        }
        // Series links take their id from episodeId, not a series id; !! and toLong throw on a
        // missing or malformed value, which runCatching turns into null.
        val id = when (data.getQueryParameter("type")) {
            "movie" -> data.getQueryParameter("movieId")!!.toLong()
            "series" -> data.getQueryParameter("episodeId")!!.toLong()
            else -> error("Invalid data")
        }
        Route.VodDetails(type, id, true)
    }.getOrNull()

    /**
     * Trace with lastKeyCode set to K: repeated DOWN events of K return true and leave the filter
     * in place. The UP of K clears it and is also swallowed. Any other event clears it and is
     * dispatched normally.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = lastKeyCode
        if (keyCode != null && event.keyCode == keyCode && event.action == KeyEvent.ACTION_DOWN) {
            return true
        }

        lastKeyCode = null

        if (keyCode != null && event.keyCode == keyCode && event.action == KeyEvent.ACTION_UP) {
            return true
        }

        // Only the first child fragment implementing View.OnKeyListener is asked, with a null
        // view; if none exists or it returns false, the activity's default dispatch runs.
        val handled = navHostFragment.childFragmentManager.fragments.find {
            it is View.OnKeyListener
        }.let {
            if (it is View.OnKeyListener) {
                it.onKey(null, event.keyCode, event)
            } else false
        }

        return if (handled) {
            true
        } else super.dispatchKeyEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fails early when the application is not a NexTvApplication
        this.application as NexTvApplication

        // Recorded at most once, since later activities find the value already set;
        // Display.getMode needs API 23, hence the version check.
        if (DisplayModeSwitcher.originalModeId == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val displays = DisplayManagerCompat.getInstance(this).displays
            DisplayModeSwitcher.originalModeId = displays.firstOrNull()?.mode?.modeId
        }

        super.onCreate(savedInstanceState)

        // requireViewById throws if the layout lacks nav_host.
        val navController = ActivityCompat.requireViewById<FragmentContainerView>(this, R.id.nav_host)
            .getFragment<NavHostFragment>().navController
        // Relies on the first annotation of Route.Start being MyNavPath; any other first
        // annotation throws a ClassCastException.
        val startDestination = (Route.Start::class.annotations.first() as MyNavigator.MyNavPath).path
        // Each map declares the NavType for an argument name, which Navigation uses to parse that
        // value; Vod.Type arguments use an enum type.
        navController.graph = navController.createGraph(startDestination) {
            addDestination<Route.Start>()
            addDestination<Route.Home>()
            addDestination<Route.ChannelOptions>(mapOf("channelId" to { type = NavType.LongType }))
            addDestination<Route.Profiles>()
            addDestination<Route.Settings>()
            addDestination<Route.Search>()
            addDestination<Route.Favorites>()
            addDestination<Route.Movies>()
            addDestination<Route.Series>()
            addDestination<Route.LiveTv>()
            addDestination<Route.History>()
            addDestination<Route.Login>()
            addDestination<Route.About>()
            addDestination<Route.Message>(mapOf("title" to { type = NavType.StringType }))
            addDestination<Route.GroupChannels>(
                mapOf(
                    "channelId" to { type = NavType.LongType },
                    "groupId" to { type = NavType.LongType }
                )
            )
            addDestination<Route.LivePlayer>(
                mapOf(
                    "resumeLatestChannel" to { type = NavType.BoolType },
                    "channelId" to { type = NavType.LongType },
                    "categoryId" to { type = NavType.LongType },
                    "profileId" to { type = NavType.LongType }
                )
            )
            addDestination<Route.VodDetails>(
                mapOf(
                    "type" to { type = NavType.EnumType(Vod.Type::class.java) },
                    "vodId" to { type = NavType.LongType },
                    "withPlayback" to { type = NavType.BoolType }
                )
            )
            addDestination<Route.Actor>(mapOf("actorId" to { type = NavType.LongType }))
            addDestination<Route.ProfileEditor>(
                mapOf(
                    "type" to { type = NavType.StringType },
                    "profileUUID" to { type = NavType.StringType },
                    "dialog" to { type = NavType.BoolType }
                )
            )
            addDestination<Route.Epg>(mapOf("channelId" to { type = NavType.LongType }))
            addDestination<Route.Group>(
                mapOf(
                    "groupId" to { type = NavType.LongType },
                    "type" to { type = NavType.StringType }
                )
            )
            addDestination<Route.Catchup>(mapOf("channelId" to { type = NavType.LongType }))
            addDestination<Route.VodPlayer>(
                mapOf(
                    "vodId" to { type = NavType.LongType },
                    "type" to { type = NavType.EnumType(Vod.Type::class.java) }
                )
            )
            addDestination<Route.EpisodePlayer>(mapOf("episodeId" to { type = NavType.LongType }))
            addDestination<Route.Trailer>(
                mapOf(
                    "vodId" to { type = NavType.LongType },
                    "type" to { type = NavType.EnumType(Vod.Type::class.java) }
                )
            )
            addDestination<Route.ChannelEditor>(mapOf("channelId" to { type = NavType.LongType }))
            addDestination<Route.GroupEditor>(mapOf("groupId" to { type = NavType.LongType }))
        }

        lifecycleScope.launch {
            // The block restarts on every resume, but after the first run clears intent.data,
            // later runs find no route until a new link arrives.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                getStartRoute(intent)?.let { route -> navHostFragment.navController.navigateTo(route) }
            }
        }

        // The check runs on the IO dispatcher; a null result ends the coroutine, and the dialog
        // appears only when the remote versionCode is strictly greater than the installed one.
        lifecycleScope.launch(Dispatchers.Main) {
            val updater: Updater by injection.di.instance()
            val appConfig: AppConfig by injection.di.instance()
            val update = withContext(Dispatchers.IO) { updater.checkForUpdate() } ?: return@launch
            if (update.versionCode > appConfig.versionCode) {
                val context = this@LegacyActivity
                // The empty positive listener only creates the button; its real click handler is
                // attached in the show listener below, because the dialog's buttons can only be
                // fetched after it is shown.
                val dialog = MaterialAlertDialogBuilder(context, R.style.MaterialAlertDialog_Material3)
                    .setTitle(R.string.an_update_is_available)
                    .setMessage(
                        update.changelog?.let { "Changelog:\n$it" }
                            ?: context.getString(R.string.update_message)
                    )
                    .setPositiveButton(R.string.ok) { _, _ -> }
                    .setNegativeButton(R.string.later) { dialog, _ -> dialog.dismiss() }
                    .setCancelable(false)
                    .setOnCancelListener { it.dismiss() }
                    .create()
                // This handler replaces the dialog's own positive-button behaviour, so install
                // runs first and the dismiss is explicit.
                dialog.setOnShowListener {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                        updater.install(this@LegacyActivity, update)
                        dialog.dismiss()
                    }
                }
                dialog.show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pooled views held by this activity.
        recycledViewPool.clear()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Only Glide's in-memory cache is cleared; its disk cache is left alone.
        Glide.get(this).clearMemory()
        Logger.log("onLowMemory")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // The new intent is passed directly instead of stored with setIntent, so the RESUMED loop
        // keeps reading the original intent.
        lifecycleScope.launch {
            val route = getStartRoute(intent) ?: return@launch
            withMainContext { navHostFragment.navController.navigateTo(route) }
        }
    }

    override fun onPause() {
        // Prevents a pending key filter from swallowing the first key press after the activity
        // returns.
        lastKeyCode = null
        val manager: SessionManager by injection.di.instance()
        // The session is paused before super.onPause and resumed before super.onResume.
        manager.pause()
        super.onPause()
    }

    override fun onResume() {
        val manager: SessionManager by injection.di.instance()
        manager.resume()
        super.onResume()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Glide.get(this).clearMemory()
        // Clears Glide's memory first, then lets it trim to the given level.
        Glide.get(this).onTrimMemory(level)
        Logger.log("TRIM MEMORY LEVEL $level")
    }

    // Adds the destination described by the route's MyNavPath annotation
    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : Route> NavGraphBuilder.addDestination(
        arguments: Map<String, NavArgumentBuilder.() -> Unit> = emptyMap()
    ) {
        // The route class's first annotation must be MyNavPath; its path string becomes the
        // destination route.
        val navPath = T::class.annotations.first() as MyNavigator.MyNavPath
        // When dialog is set, the fragment class is cast unchecked to a DialogFragment class, so a
        // plain Fragment there fails at runtime.
        val builder = if (navPath.dialog) {
            DialogFragmentNavigatorDestinationBuilder(
                provider[DialogFragmentNavigator::class],
                navPath.path,
                navPath.fragment as KClass<out DialogFragment>
            )
        } else {
            FragmentNavigatorDestinationBuilder(
                provider[FragmentNavigator::class],
                navPath.path,
                navPath.fragment
            )
        }
        // Every argument block is applied to the builder before the destination joins the graph.
        for ((name, argument) in arguments) {
            builder.argument(name, argument)
        }
        destination(builder)
    }

}
