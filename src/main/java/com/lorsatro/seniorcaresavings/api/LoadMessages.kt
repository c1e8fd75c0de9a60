/*
 * Awaits a caller-built messages call in the caller's coroutine context and posts loading, then
 * success or error, to the given LiveData.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.Message
import com.lorsatro.seniorcaresavings.data.MessagesResponse
import com.lorsatro.seniorcaresavings.utilities.UtilMethods
import retrofit2.Call
import retrofit2.await

suspend fun loadMessages(
    request: Call<MessagesResponse>,
    payloadData: MutableLiveData<ApiPayload<List<Message>>>,
    options: Map<String,String>?
) {
    try {
        payloadData.postValue(ApiPayload.loading())
        val response = request.await()
        // A null list throws here and is posted as an error.
        val list = response.messageList!!
        // Featured messages keep the server order, all others are shuffled
        val messages =
            if (options!!.containsKey("featured")) list else list.shuffled()
        payloadData.postValue(ApiPayload.success(messages))
    } catch (error: Throwable) {
        UtilMethods.printStackTrace(error)
        payloadData.postValue(ApiPayload.error(error))
    }
}
