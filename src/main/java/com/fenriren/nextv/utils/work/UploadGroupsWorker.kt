/*
 * Background job that uploads groups through the syncResolver inherited from CloudSyncWorker.
 */
package com.fenriren.nextv.utils.work

import android.content.Context
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UploadGroupsWorker(
    app: Context,
    params: WorkerParameters,
) :
    CloudSyncWorker(app, params) {

    /**
     * The upload runs on Dispatchers.IO, and the resolver's Result becomes this worker's result as
     * is.
     */
    override suspend fun workInternal(): kotlin.Result<Any> = withContext(Dispatchers.IO){
        syncResolver.uploadGroups()
    }
}
