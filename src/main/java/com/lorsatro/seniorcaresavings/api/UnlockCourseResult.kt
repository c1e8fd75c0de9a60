/*
 * Runs an unlock-course Call and reports it through LiveData: first loading, then success or
 * error.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.Course
import com.lorsatro.seniorcaresavings.data.CourseResponse
import com.lorsatro.seniorcaresavings.utilities.UtilMethods
import retrofit2.Call
import retrofit2.await

internal suspend fun unlockCourseResult(
    payloadData: MutableLiveData<ApiPayload<Course?>?>,
    request: Call<CourseResponse>
) {
    // Any failure, whether an HTTP error status or a parse failure, becomes an ERROR payload
    // instead of propagating.
    try {
        // Uses postValue, so the job need not run on the main thread.
        payloadData.postValue(ApiPayload.loading())
        val response = request.await()
        // Success may carry a null course.
        payloadData.postValue(ApiPayload.success(response.course))
    } catch (t: Throwable) {
        UtilMethods.printStackTrace(t)
        payloadData.postValue(ApiPayload.error(t))
    }
}
