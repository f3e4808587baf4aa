/*
 * Reads an M3U playlist and splits its entries into live channels and VODs, pairing each URL line
 * with the #EXTINF line before it.
 */
package repository

import java.net.URI
import java.net.URL
import model.GridItem
import model.Playlist
import model.Profile
import model.Vod

class PlaylistResolver {
    /**
     * Reads the whole URL body on the calling thread; read errors and parse errors go to the
     * caller.
     */
    fun load(profile: Profile): Playlist = parse(URL(profile.url).readText())

    /** An entry is a Vod when its url has a movie or series segment, else a channel; its id is the last segment's number. */
    fun parse(m3u: String): Playlist {
        val channels = mutableListOf<GridItem>()
        val vods = mutableListOf<Vod>()
        var info: String? = null
        for (line in m3u.lines().map { it.trim() }) {
            if (line.startsWith("#EXTINF")) info = line
            if (line.isEmpty() || line.startsWith("#")) continue
            // A URL line counts only right after an #EXTINF line. The info is consumed so a later
            // URL cannot reuse it.
            val extinf = info ?: continue
            info = null
            val segments = URI(line).path.split('/')
            // For example, a path ending /live/12.ts gives id 12. A last segment with no digits
            // skips the entry, and digits too long for a Long throw.
            val id = Regex("\\d+").find(segments.last())?.value?.toLong() ?: continue
            val name = extinf.substringAfterLast(',').trim()
            // A movie or series path segment makes a VOD. Anything else is a channel whose group
            // is its group-title, or the empty string without one.
            when {
                "movie" in segments -> vods += Vod(id, Vod.Type.Movies, name, line)
                "series" in segments -> vods += Vod(id, Vod.Type.Series, name, line)
                else -> channels += GridItem(id, name, Regex("group-title=\"([^\"]*)\"").find(extinf)?.groupValues?.get(1) ?: "", line)
            }
        }
        return Playlist(channels, vods)
    }
}
