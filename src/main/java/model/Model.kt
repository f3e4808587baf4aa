/*
 * Plain data types: profiles name a playlist source, which parses into channel grid items and
 * movie or series VODs.
 */
package model

/** A playlist source: url is an M3U playlist (http or file). */
data class Profile(val uuid: String, val name: String, val url: String)

data class GridItem(val id: Long, val name: String, val group: String, val url: String)

data class Vod(val id: Long, val type: Type, val name: String, val url: String) {
    enum class Type { Movies, Series }
}

data class Playlist(val channels: List<GridItem>, val vods: List<Vod>)
