package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.Directory
import com.lorsatro.seniorcaresavings.data.DirectoryResponse
import com.lorsatro.seniorcaresavings.utilities.UtilMethods
import retrofit2.Call
import retrofit2.await

/**
 * Calls setValue without switching dispatcher, so callers must invoke this on the main thread.
 */
internal suspend fun APIRepository.loadDirectories(
    payloadData: MutableLiveData<ApiPayload<List<Directory>>>,
    call: Call<DirectoryResponse>,
) {
    // Network and HTTP failures and a missing list all end as an error payload.
    try {
        payloadData.setValue(ApiPayload.loading())

        val response = call.await()
        // A missing list throws here and is reported as an error
        val data: List<Directory> = response.directoryList!!
        payloadData.setValue(ApiPayload.success(data.toList()))

    } catch (e: Throwable) {
        UtilMethods.printStackTrace(e)
        payloadData.setValue(ApiPayload.error(e))
    }
}
