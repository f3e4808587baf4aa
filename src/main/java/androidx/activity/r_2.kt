package androidx.activity

import kotlinx.coroutines.delay

object r_2 {
    /** Waits ms milliseconds. */
    suspend fun B(ms: Long) = delay(ms)
}
