/*
 * Fetches course lessons through the API service and reports them into the given LiveData as
 * loading, then success or error. The call is built from params first, and awaiting it plus every
 * LiveData update then run on the main dispatcher.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.CourseLesson
import com.lorsatro.seniorcaresavings.data.CourseLessonResponse
import com.lorsatro.seniorcaresavings.utilities.AppType
import com.lorsatro.seniorcaresavings.utilities.UtilMethods
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.await

internal suspend fun APIRepository.loadCourseLessons(
    params: Map<String, String>,
    payloadData: MutableLiveData<ApiPayload<List<CourseLesson>>>,
) {
    val courseId: String = params["course_id"] ?: ""
    // An absent or empty course_id queries by app id with all params; otherwise only the id is
    // sent, so {course_id=7, page=2} drops page.
    val call = if (courseId.isEmpty()) {
        thisApiCorService.fetchCourseLessons(AppType.APPSERVER.appId, params)
    } else {
        thisApiCorService.fetchCourseIdLessons(courseId, mutableMapOf())
    }

    // setValue needs the main thread, hence this context.
    withContext(Dispatchers.Main) {
        try {
            payloadData.setValue(ApiPayload.loading())
            val response: CourseLessonResponse = call.await()
            // A missing list throws here and is reported as an error
            val data: List<CourseLesson> = response.courseLessonList!!
            payloadData.setValue(ApiPayload.success(data))
        } catch (e: Throwable) {
            UtilMethods.printStackTrace(e)
            payloadData.setValue(ApiPayload.error(e))
        }
    }
}
