/*
 * Background job that uploads a playlist through the inherited syncResolver.
 */
package com.fenriren.nextv.utils.work

import android.content.Context
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UploadPlaylistWorker(
    app: Context,
    params: WorkerParameters,
) :
    CloudSyncWorker(app, params) {

    /**
     * Both loadPlaylist and the upload run on Dispatchers.IO, with the playlist loaded first; the
     * upload's Result is what this worker returns.
     */
    override suspend fun workInternal(): kotlin.Result<Any> = withContext(Dispatchers.IO){
        syncResolver.uploadPlaylist(loadPlaylist())
    }
}
