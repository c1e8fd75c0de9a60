/*
 * Turns the id and is_completed fields into a lesson patch, gets the matching call from
 * thisApiCorService and, on the main dispatcher, lets updateCourseLessonResult run it and publish
 * the outcome.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.PatchCourseLessonData
import com.lorsatro.seniorcaresavings.data.PatchCourseLessonRequest
import com.lorsatro.seniorcaresavings.data.PostResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun APIRepository.updateCourseLesson(
    fields: Map<String, String>,
    payloadData: MutableLiveData<ApiPayload<PostResponse?>?>,
) {
    // A missing id is sent as an empty string.
    val id = fields["id"] ?: ""
    // toBoolean is true only for "true" in any letter case. "True" gives true, while "1", "yes" or
    // a missing key give false.
    val patchRequest = PatchCourseLessonRequest(
        PatchCourseLessonData(
            fields["is_completed"].toBoolean()
        )
    )
    val request = thisApiCorService.updateCourseLessons(id, patchRequest)
    withContext(Dispatchers.Main) {
        updateCourseLessonResult(payloadData, request)
    }
}
