/*
 * Background job that uploads playback data through the inherited syncResolver.
 */
package com.fenriren.nextv.utils.work

import android.content.Context
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UploadPlaybackWorker(
    app: Context,
    params: WorkerParameters,
) :
    CloudSyncWorker(app, params) {

    /**
     * The upload is moved onto Dispatchers.IO, and its Result is returned directly as the work
     * outcome.
     */
    override suspend fun workInternal(): kotlin.Result<Any> = withContext(Dispatchers.IO){
        syncResolver.uploadPlayback()
    }
}
