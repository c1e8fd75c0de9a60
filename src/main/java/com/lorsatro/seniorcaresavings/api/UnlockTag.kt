/*
 * Works the same way as the course unlock but for tags: it wraps item_number in a
 * PostTrackItemRequest, gets the call with the APPSERVER app id, and on the main dispatcher lets
 * unlockTagResult run it and fill the LiveData.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.ItemNumberData
import com.lorsatro.seniorcaresavings.data.PostTrackItemRequest
import com.lorsatro.seniorcaresavings.data.Tag
import com.lorsatro.seniorcaresavings.utilities.AppType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun APIRepository.unlockTag(
    options: Map<String, String>?,
    payloadData: MutableLiveData<ApiPayload<Tag?>?>
) {
    // If the options are null or item_number is missing, an empty string is sent.
    val itemNumber = options?.get("item_number") ?: ""
    val unlockRequest = PostTrackItemRequest(ItemNumberData(itemNumber))
    val request = thisApiCorService.unlockTag(AppType.APPSERVER.appId, unlockRequest)
    withContext(Dispatchers.Main) {
        unlockTagResult(payloadData, request)
    }
}
