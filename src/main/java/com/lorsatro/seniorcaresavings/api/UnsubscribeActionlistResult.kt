/*
 * Runs the unsubscribe call and publishes loading to the LiveData, then either the raw response
 * body or the caught error.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.utilities.UtilMethods
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.await

internal suspend fun unsubscribeActionlistResult(
    payloadData: MutableLiveData<ApiPayload<ResponseBody?>?>,
    request: Call<ResponseBody>
) {
    try {
        // postValue hands values to the main thread asynchronously. If loading and the result are
        // both posted before the main thread runs, observers see only the result.
        payloadData.postValue(ApiPayload.loading())
        val response = request.await()
        payloadData.postValue(ApiPayload.success(response))
    } catch (t: Throwable) {
        UtilMethods.printStackTrace(t)
        payloadData.postValue(ApiPayload.error(t))
    }
}
