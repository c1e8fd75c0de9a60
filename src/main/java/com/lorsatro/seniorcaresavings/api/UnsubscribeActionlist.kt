/*
 * Reads the id field, builds the unsubscribe call from it and a new empty map, and on the main
 * dispatcher passes the call to unsubscribeActionlistResult to run and publish.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import okhttp3.ResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun APIRepository.unsubscribeActionlist(
    fields: Map<String, String>,
    payloadData: MutableLiveData<ApiPayload<ResponseBody?>?>
) {
    // A missing id is sent as an empty string.
    val id = fields["id"] ?: ""
    val request = thisApiCorService.unsubscribeActionlist(id, LinkedHashMap())
    withContext(Dispatchers.Main) {
        unsubscribeActionlistResult(payloadData, request)
    }
}
