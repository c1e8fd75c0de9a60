/*
 * Runs a member update call and publishes loading to the given LiveData, then the PostResponse or
 * the caught error. The caller chooses the dispatcher.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.PostResponse
import com.lorsatro.seniorcaresavings.utilities.UtilMethods
import retrofit2.Call
import retrofit2.await

internal suspend fun updateMemberResult(
    payloadData: MutableLiveData<ApiPayload<PostResponse?>?>,
    request: Call<PostResponse>
) {
    try {
        payloadData.postValue(ApiPayload.loading())
        // await resumes with the response body and throws on a non-success status or a missing
        // body, which sends control to the catch.
        val response = request.await()
        payloadData.postValue(ApiPayload.success(response))
    } catch (t: Throwable) {
        UtilMethods.printStackTrace(t)
        payloadData.postValue(ApiPayload.error(t))
    }
}
