/*
 * Builds a course unlock request from the item_number option, gets its call from thisApiCorService
 * with the APPSERVER app id, then switches to the main dispatcher and hands the call and the
 * LiveData to unlockCourseResult.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.Course
import com.lorsatro.seniorcaresavings.data.ItemNumberData
import com.lorsatro.seniorcaresavings.data.PostTrackItemRequest
import com.lorsatro.seniorcaresavings.utilities.AppType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun APIRepository.unlockCourse(
    options: Map<String, String>?,
    payloadData: MutableLiveData<ApiPayload<Course?>?>
) {
    // If the options map is null or has no item_number, an empty item number is sent instead of
    // failing.
    val itemNumber = options?.get("item_number") ?: ""
    val unlockRequest = PostTrackItemRequest(ItemNumberData(itemNumber))
    val request = thisApiCorService.unlockCourse(AppType.APPSERVER.appId, unlockRequest)
    withContext(Dispatchers.Main) {
        unlockCourseResult(payloadData, request)
    }
}
