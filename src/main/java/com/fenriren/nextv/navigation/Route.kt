/*
 * The app's screens as a closed set of routes. Each path is both the destination's route in the
 * navigation graph and the template that navigateTo fills, so placeholder names must equal the
 * property names.
 */
package com.fenriren.nextv.navigation

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.fenriren.nextv.navigation.MyNavigator.MyNavPath
import com.fenriren.nextv.scenes.live_tv.top_frame.channels_grid.ChannelsGridFragment
import com.fenriren.nextv.scenes.vod_player.VodPlayerFragment
import model.Vod

/** Screens outside this code name androidx's Fragment. */
sealed class Route {
    /**
     * Start and LiveTv name the same fragment under different paths.
     */
    @MyNavPath("start", ChannelsGridFragment::class) object Start : Route()
    @MyNavPath("home", Fragment::class) object Home : Route()
    /**
     * The third argument marks a dialog destination; only ChannelOptions and Message set it.
     */
    @MyNavPath("channel_options/{channelId}", DialogFragment::class, true) data class ChannelOptions(val channelId: Long) : Route()
    @MyNavPath("profiles", Fragment::class) object Profiles : Route()
    @MyNavPath("settings", Fragment::class) object Settings : Route()
    @MyNavPath("search", Fragment::class) object Search : Route()
    @MyNavPath("favorites", Fragment::class) object Favorites : Route()
    @MyNavPath("movies", Fragment::class) object Movies : Route()
    @MyNavPath("series", Fragment::class) object Series : Route()
    @MyNavPath("live_tv", ChannelsGridFragment::class) object LiveTv : Route()
    @MyNavPath("history", Fragment::class) object History : Route()
    @MyNavPath("login", Fragment::class) object Login : Route()
    @MyNavPath("about", Fragment::class) object About : Route()
    /**
     * The title is URI-encoded when navigating, so spaces and slashes in it survive the path: "a
     * b/c" comes back intact as the title argument.
     */
    @MyNavPath("message/{title}", DialogFragment::class, true) data class Message(val title: String) : Route()
    @MyNavPath("group_channels/{channelId}/{groupId}", Fragment::class) data class GroupChannels(val channelId: Long, val groupId: Long) : Route()
    /**
     * Booleans go into the path through toString, as "true" or "false".
     */
    @MyNavPath("live_player/{resumeLatestChannel}/{channelId}/{categoryId}/{profileId}", Fragment::class)
    data class LivePlayer(val resumeLatestChannel: Boolean, val channelId: Long, val categoryId: Long, val profileId: Long) : Route()
    /**
     * VodDetails and VodPlayer both open VodPlayerFragment, whose view model reads the type and
     * vodId arguments by name, so their different placeholder order does not matter.
     */
    @MyNavPath("vod_details/{type}/{vodId}/{withPlayback}", VodPlayerFragment::class)
    data class VodDetails(val type: Vod.Type, val vodId: Long, val withPlayback: Boolean) : Route()
    @MyNavPath("actor/{actorId}", Fragment::class) data class Actor(val actorId: Long) : Route()
    /**
     * The dialog placeholder is an ordinary argument here, separate from MyNavPath's dialog flag,
     * which stays false.
     */
    @MyNavPath("profile_editor/{type}/{profileUUID}/{dialog}", Fragment::class)
    data class ProfileEditor(val type: String, val profileUUID: String, val dialog: Boolean) : Route()
    @MyNavPath("epg/{channelId}", Fragment::class) data class Epg(val channelId: Long) : Route()
    @MyNavPath("group/{groupId}/{type}", Fragment::class) data class Group(val groupId: Long, val type: String) : Route()
    @MyNavPath("catchup/{channelId}", Fragment::class) data class Catchup(val channelId: Long) : Route()
    /**
     * The type enters the path through toString, as "Movies" or "Series".
     */
    @MyNavPath("vod_player/{vodId}/{type}", VodPlayerFragment::class) data class VodPlayer(val vodId: Long, val type: Vod.Type) : Route()
    @MyNavPath("episode_player/{episodeId}", Fragment::class) data class EpisodePlayer(val episodeId: Long) : Route()
    @MyNavPath("trailer/{vodId}/{type}", Fragment::class) data class Trailer(val vodId: Long, val type: Vod.Type) : Route()
    @MyNavPath("channel_editor/{channelId}", Fragment::class) data class ChannelEditor(val channelId: Long) : Route()
    @MyNavPath("group_editor/{groupId}", Fragment::class) data class GroupEditor(val groupId: Long) : Route()
}
