/*
 * Fetches courses through the API service and reports them into the given LiveData as loading,
 * then success or error. The request is picked from params before switching to the main
 * dispatcher, where the await and all LiveData updates happen.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.Course
import com.lorsatro.seniorcaresavings.data.CoursesResponse
import com.lorsatro.seniorcaresavings.utilities.AppType
import com.lorsatro.seniorcaresavings.utilities.UtilMethods
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.await

internal suspend fun APIRepository.loadCourses(
    params: Map<String, String>,
    payloadData: MutableLiveData<ApiPayload<List<Course>>>,
) {
    val categoryId: String = params["course_category_id"] ?: ""
    // An absent or empty course_category_id queries by app id with every param; otherwise only the
    // category id is sent, so other params are dropped.
    val call = if (categoryId.isEmpty()) {
        thisApiCorService.fetchCourses(AppType.APPSERVER.appId, params)
    } else {
        thisApiCorService.fetchCategoryCourses(categoryId, mutableMapOf())
    }

    withContext(Dispatchers.Main) {
        try {
            payloadData.setValue(ApiPayload.loading())
            val response: CoursesResponse = call.await()
            // A missing list throws here and is reported as an error
            val data: List<Course> = response.courseList!!
            payloadData.setValue(ApiPayload.success(data.toList()))
        } catch (e: Throwable) {
            // Any throwable, from the HTTP call, parsing or the null list, ends as an error
            // payload.
            UtilMethods.printStackTrace(e)
            payloadData.setValue(ApiPayload.error(e))
        }
    }
}
