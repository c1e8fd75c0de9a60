package com.lorsatro.seniorcaresavings.api

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.Course
import com.lorsatro.seniorcaresavings.data.CourseLesson
import com.lorsatro.seniorcaresavings.data.Podcast
import com.lorsatro.seniorcaresavings.data.PostResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * An example caller, not a test: runs jobs from the main thread against the server at the
 * setting server.url (stubs/server.py, started first) and prints each payload that arrives.
 * The default test run leaves it out; the README gives its command.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    private fun <T> printed() = MutableLiveData<T>().apply { observeForever { println(it) } }

    @Test
    fun run() {
        val repository = APIRepository(System.getProperty("server.url"))
        val podcasts = printed<ApiPayload<List<Podcast>>>()
        val unlocked = printed<ApiPayload<Course?>?>()
        val updated = printed<ApiPayload<PostResponse?>?>()
        val lessons = printed<ApiPayload<List<CourseLesson>>>()
        val jobs = CoroutineScope(Dispatchers.Main).launch {
            fetchPodcasts(mapOf("featured" to "true"), repository, podcasts)
            repository.unlockCourse(mapOf("item_number" to "1001"), unlocked)
            repository.updateCourseLesson(mapOf("id" to "l1", "is_completed" to "true"), updated)
            repository.loadCourseLessons(mapOf("course_id" to "c1"), lessons)
        }
        while (!jobs.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
