/*
 * Runs a tag call and reports its progress through the LiveData: first a loading payload, then
 * either a success carrying the response's tag or an error carrying whatever was thrown.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.Tag
import com.lorsatro.seniorcaresavings.data.TagResponse
import com.lorsatro.seniorcaresavings.utilities.UtilMethods
import retrofit2.Call
import retrofit2.await

internal suspend fun unlockTagResult(
    payloadData: MutableLiveData<ApiPayload<Tag?>?>,
    request: Call<TagResponse>
) {
    try {
        payloadData.postValue(ApiPayload.loading())
        // await suspends until the call finishes and throws on a non-2xx status or a network
        // failure, so both cases reach the catch below.
        val response = request.await()
        payloadData.postValue(ApiPayload.success(response.tag))
    } catch (t: Throwable) {
        UtilMethods.printStackTrace(t)
        payloadData.postValue(ApiPayload.error(t))
    }
}
