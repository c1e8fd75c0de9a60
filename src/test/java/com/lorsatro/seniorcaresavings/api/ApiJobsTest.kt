/*
 * Runs the API jobs against a local MockWebServer under Robolectric. For each job it checks the
 * request that reaches the server and the payloads that a LiveData observer sees. A test queues a
 * canned reply with answer, starts the job through seenBy, which registers an observer and drives
 * the main looper via runJob, and then reads the recorded request with sent. JUnit creates a new
 * instance for each test, so every test gets its own server, repository and service, and stop
 * shuts the server down afterwards.
 */
package com.lorsatro.seniorcaresavings.api

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.ApiPayload.Status.ERROR
import com.lorsatro.seniorcaresavings.data.ApiPayload.Status.LOADING
import com.lorsatro.seniorcaresavings.data.Course
import com.lorsatro.seniorcaresavings.data.CourseLesson
import com.lorsatro.seniorcaresavings.data.Directory
import com.lorsatro.seniorcaresavings.data.Document
import com.lorsatro.seniorcaresavings.data.Message
import com.lorsatro.seniorcaresavings.data.Podcast
import com.lorsatro.seniorcaresavings.data.PostResponse
import com.lorsatro.seniorcaresavings.data.Product
import com.lorsatro.seniorcaresavings.data.Tag
import com.lorsatro.seniorcaresavings.utilities.AppType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

/**
 * Robolectric supplies the Android main Looper that Dispatchers.Main and LiveData need on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ApiJobsTest {

    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val repository = APIRepository(server.url("/").toString())
    private val service = repository.thisApiCorService
    private val app = AppType.APPSERVER.appId

    @After
    fun stop() = server.shutdown()

    /**
     * Queued answers are served first in, first out, one per request; the default code 200 makes a
     * reply succeed unless a test passes 404.
     */
    private fun answer(body: String, code: Int = 200) =
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /** Runs a job as a caller does: started on Dispatchers.Main, idling the main looper until it is done. */
    private fun runJob(job: suspend () -> Unit) {
        // Uses async rather than launch so that the job's exception is kept, and await below can
        // rethrow it into the test.
        val done = CoroutineScope(Dispatchers.Main).async { job() }
        // Dispatchers.Main resumes the job, and LiveData delivers postValue, only when the main
        // looper runs; postValue also keeps only the latest pending value. The loop therefore
        // idles the looper repeatedly while the network call finishes elsewhere, and the short
        // sleep stops it from spinning.
        while (!done.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
        // One more idle after the job completes delivers a value posted just before the end, such
        // as the final success or error.
        shadowOf(Looper.getMainLooper()).idle()
        // The job is already complete, so await returns at once, or rethrows the job's exception;
        // the null-options test relies on this.
        runBlocking { done.await() }
    }

    /** Runs a job on a new LiveData and returns the payloads that its observer saw. */
    private fun <T> seenBy(job: suspend (MutableLiveData<T>) -> Unit): List<T> {
        val seen = mutableListOf<T>()
        // observeForever needs no lifecycle owner, so every value that is dispatched is recorded
        // in order.
        val data = MutableLiveData<T>().apply { observeForever { seen += it } }
        runJob { job(data) }
        return seen
    }

    /**
     * The payload list a successful job should produce: LOADING, then SUCCESS carrying the data.
     */
    private fun <T> succeeded(data: T) = listOf(ApiPayload.loading(), ApiPayload.success(data))

    /**
     * The body is empty for GET and DELETE, so trim removes the trailing space, giving for example
     * "GET /podcasts/p1".
     */
    private fun sent(): String = server.takeRequest().run { "$method $path ${body.readUtf8()}".trim() }

    /**
     * Builds a body whose list under key holds six items with ids "1" to "6", for example
     * {"podcast_list":[{"id":"1"},...,{"id":"6"}]}.
     */
    private fun listOf6(key: String) = """{"$key":[${(1..6).joinToString(",") { """{"id":"$it"}""" }}]}"""

    @Test
    fun fetchPodcastShowsOnePodcast() {
        answer("""{"podcast":{"id":"p1","title":"Care at home"}}""")
        // The intent_id option supplies the id in the path, and no query string is expected.
        val seen = seenBy<ApiPayload<Podcast>> { fetchPodcast(mapOf("intent_id" to "p1"), repository, it) }
        assertEquals("GET /podcasts/p1", sent())
        assertEquals(succeeded(Podcast("p1", "Care at home")), seen)
    }

    @Test
    fun fetchPodcastsPassesOptionsOnAndKeepsTheFeaturedOrder() {
        answer(listOf6("podcast_list"))
        val seen = seenBy<ApiPayload<List<Podcast>>> {
            fetchPodcasts(mapOf("featured" to "1", "page" to "2"), repository, it)
        }
        // The options are expected as query parameters in map order, and the six items must come
        // back in the server's order.
        assertEquals("GET /apps/$app/podcasts?featured=1&page=2", sent())
        assertEquals(succeeded((1..6).map { Podcast("$it", null) }), seen)
    }

    @Test
    fun fetchProductShowsOneProduct() {
        answer("""{"product":{"id":"pr1","name":"Guide"}}""")
        val seen = seenBy<ApiPayload<Product>> { fetchProduct(mapOf("intent_id" to "pr1"), repository, it) }
        assertEquals("GET /products/pr1", sent())
        assertEquals(succeeded(Product("pr1", "Guide")), seen)
    }

    @Test
    fun loadCoursesOfOneCategoryDropsTheOtherParams() {
        answer("""{"course_list":[{"id":"c1","title":"Budgeting"}]}""")
        val seen = seenBy<ApiPayload<List<Course>>> {
            // With course_category_id set, the category endpoint is expected, and page is dropped.
            repository.loadCourses(mapOf("course_category_id" to "cc1", "page" to "2"), it)
        }
        assertEquals("GET /course_categories/cc1/courses", sent())
        assertEquals(succeeded(listOf(Course("c1", "Budgeting"))), seen)
    }

    @Test
    fun loadCourseLessonsOfOneCourseDropsTheOtherParams() {
        answer("""{"course_lesson_list":[{"id":"l1","title":"Costs","is_completed":true}]}""")
        val seen = seenBy<ApiPayload<List<CourseLesson>>> {
            repository.loadCourseLessons(mapOf("course_id" to "c1", "page" to "2"), it)
        }
        assertEquals("GET /courses/c1/course_lessons", sent())
        assertEquals(succeeded(listOf(CourseLesson("l1", "Costs", true))), seen)
    }

    @Test
    fun updateCourseLessonMarksItCompleted() {
        answer("""{"id":"l1","success":true}""")
        val seen = seenBy<ApiPayload<PostResponse?>?> {
            // The string "TRUE" is expected to become the boolean true, while the last test
            // expects "1" to give false.
            repository.updateCourseLesson(mapOf("id" to "l1", "is_completed" to "TRUE"), it)
        }
        assertEquals("""PATCH /course_lessons/l1 {"data":{"is_completed":true}}""", sent())
        assertEquals(succeeded(PostResponse("l1", true)), seen)
    }

    @Test
    fun loadDocumentsOfOneTopicDropsTheOtherParams() {
        answer("""{"document_list":[{"id":"d1","title":"Checklist"}]}""")
        val seen = seenBy<ApiPayload<List<Document>>> {
            repository.loadDocuments(mapOf("topic_id" to "t1", "page" to "2"), it)
        }
        assertEquals("GET /topics/t1/documents", sent())
        assertEquals(succeeded(listOf(Document("d1", "Checklist"))), seen)
    }

    @Test
    fun loadDirectoriesListsTheAppsDirectories() {
        answer("""{"directory_list":[{"id":"dir1","name":"Agencies"}]}""")
        // loadDirectories takes a Call that is already built, so the test builds it from the
        // service and the app id.
        val seen = seenBy<ApiPayload<List<Directory>>> { repository.loadDirectories(it, service.fetchDirectories(app)) }
        assertEquals("GET /apps/$app/directories", sent())
        assertEquals(succeeded(listOf(Directory("dir1", "Agencies"))), seen)
    }

    @Test
    fun loadMessagesKeepsTheFeaturedOrder() {
        answer(listOf6("message_list"))
        val options = mapOf("featured" to "1")
        // loadMessages receives the options a second time, separately from the Call built with
        // them.
        val seen = seenBy<ApiPayload<List<Message>>> { loadMessages(service.fetchMessages(app, options), it, options) }
        assertEquals("GET /apps/$app/messages?featured=1", sent())
        assertEquals(succeeded((1..6).map { Message("$it", null) }), seen)
    }

    @Test
    fun unlockCourseByItsItemNumber() {
        answer("""{"course":{"id":"c1","title":"Budgeting"}}""")
        // The item_number value is sent as a JSON string inside data, not as a number.
        val seen = seenBy<ApiPayload<Course?>?> { repository.unlockCourse(mapOf("item_number" to "1001"), it) }
        assertEquals("""POST /apps/$app/courses/unlock {"data":{"item_number":"1001"}}""", sent())
        assertEquals(succeeded(Course("c1", "Budgeting")), seen)
    }

    @Test
    fun unlockTagByItsItemNumber() {
        answer("""{"tag":{"id":"tag1","name":"Premium"}}""")
        val seen = seenBy<ApiPayload<Tag?>?> { repository.unlockTag(mapOf("item_number" to "2001"), it) }
        assertEquals("""POST /apps/$app/tags/unlock {"data":{"item_number":"2001"}}""", sent())
        assertEquals(succeeded(Tag("tag1", "Premium")), seen)
    }

    @Test
    fun unsubscribeActionlistPassesTheRawBodyOn() {
        answer("""{"id":"a1","success":true}""")
        val seen = seenBy<ApiPayload<ResponseBody?>?> { repository.unsubscribeActionlist(mapOf("id" to "a1"), it) }
        assertEquals("DELETE /action_lists/a1/subscription", sent())
        // Only the statuses are compared, because a ResponseBody has no value equality; the last
        // body is then read once to check that it holds the server's text unchanged.
        assertEquals(listOf(LOADING, ApiPayload.Status.SUCCESS), seen.map { it?.status })
        assertEquals("""{"id":"a1","success":true}""", seen.last()?.data?.string())
    }

    @Test
    fun updateMemberResultSendsTheFields() {
        answer("""{"id":"u1","success":true}""")
        val seen = seenBy<ApiPayload<PostResponse?>?> {
            // updateMemberResult takes the LiveData first and the Call second, the reverse order
            // of loadMessages.
            updateMemberResult(it, service.updateMember("u1", mapOf("first_name" to "Bo")))
        }
        assertEquals("""PATCH /members/u1 {"first_name":"Bo"}""", sent())
        assertEquals(succeeded(PostResponse("u1", true)), seen)
    }

    @Test
    fun nullOptionsThrowToTheCallerButArriveAsAnErrorInLoadMessages() {
        val seen = mutableListOf<ApiPayload<*>>()
        // These three jobs are expected to throw, and runJob's await rethrows the exception here.
        assertThrows(NullPointerException::class.java) {
            runJob { fetchPodcast(null, repository, MutableLiveData<ApiPayload<Podcast>>().apply { observeForever { seen += it } }) }
        }
        assertThrows(NullPointerException::class.java) { runJob { fetchPodcasts(null, repository, MutableLiveData()) } }
        assertThrows(NullPointerException::class.java) { runJob { fetchProduct(null, repository, MutableLiveData()) } }
        // The observer on the first job's LiveData saw nothing, not even LOADING.
        assertEquals(emptyList<ApiPayload<*>>(), seen)
        // A request count of zero shows that none of the throwing jobs reached the server.
        assertEquals(0, server.requestCount)

        answer(listOf6("message_list"))
        // Passing null options to loadMessages instead yields LOADING and then an ERROR payload
        // that holds the NullPointerException.
        val messages = seenBy<ApiPayload<List<Message>>> { loadMessages(service.fetchMessages(app, emptyMap()), it, null) }
        assertEquals(listOf(LOADING, ERROR), messages.map { it.status })
        assertEquals(NullPointerException::class.java, messages.last().error!!.javaClass)
    }

    @Test
    fun anEmptyIdCountsAsAbsentAndTheAppsRequestGetsAllParams() {
        // An empty id counts as absent, so each job is expected to use the app-wide path and to
        // send every parameter, including the empty one, in map order.
        val params = mapOf("page" to "2")
        answer(listOf6("podcast_list"))
        seenBy<ApiPayload<List<Podcast>>> { fetchPodcasts(params + ("topic_id" to ""), repository, it) }
        assertEquals("GET /apps/$app/podcasts?page=2&topic_id=", sent())
        answer(listOf6("course_list"))
        seenBy<ApiPayload<List<Course>>> { repository.loadCourses(params + ("course_category_id" to ""), it) }
        assertEquals("GET /apps/$app/courses?page=2&course_category_id=", sent())
        answer(listOf6("course_lesson_list"))
        seenBy<ApiPayload<List<CourseLesson>>> { repository.loadCourseLessons(params + ("course_id" to ""), it) }
        assertEquals("GET /apps/$app/course_lessons?page=2&course_id=", sent())
        answer(listOf6("document_list"))
        seenBy<ApiPayload<List<Document>>> { repository.loadDocuments(params + ("topic_id" to ""), it) }
        assertEquals("GET /apps/$app/documents?page=2&topic_id=", sent())
    }

    @Test
    fun topicPodcastsDropTheOptions() {
        answer(listOf6("podcast_list"))
        // With topic_id set, the topic endpoint is expected, and page is not sent.
        seenBy<ApiPayload<List<Podcast>>> { fetchPodcasts(mapOf("topic_id" to "t1", "page" to "2"), repository, it) }
        assertEquals("GET /topics/t1/podcasts", sent())
    }

    @Test
    fun aListThatTheServerLeavesOutEndsAsAnError() {
        // Each reply lacks the job's list key, so the list arrives null, and every job is expected
        // to end in ERROR after LOADING.
        val jobs = listOf<() -> List<ApiPayload<*>>>(
            { seenBy<ApiPayload<List<Podcast>>> { fetchPodcasts(emptyMap(), repository, it) } },
            { seenBy<ApiPayload<List<Course>>> { repository.loadCourses(emptyMap(), it) } },
            { seenBy<ApiPayload<List<CourseLesson>>> { repository.loadCourseLessons(emptyMap(), it) } },
            { seenBy<ApiPayload<List<Document>>> { repository.loadDocuments(emptyMap(), it) } },
            { seenBy<ApiPayload<List<Directory>>> { repository.loadDirectories(it, service.fetchDirectories(app)) } },
            { seenBy<ApiPayload<List<Message>>> { loadMessages(service.fetchMessages(app, emptyMap()), it, emptyMap()) } },
        )
        // One answer is queued just before each job runs, so each job consumes its own reply.
        for (job in jobs) {
            answer("{}")
            assertEquals(listOf(LOADING, ERROR), job().map { it.status })
        }
    }

    @Test
    fun anHttpErrorEndsAsAnError() {
        val jobs = listOf<() -> List<ApiPayload<*>?>>(
            { seenBy<ApiPayload<Podcast>> { fetchPodcast(emptyMap(), repository, it) } },
            { seenBy<ApiPayload<Product>> { fetchProduct(emptyMap(), repository, it) } },
            { seenBy<ApiPayload<PostResponse?>?> { repository.updateCourseLesson(emptyMap(), it) } },
            { seenBy<ApiPayload<Course?>?> { repository.unlockCourse(emptyMap(), it) } },
            { seenBy<ApiPayload<Tag?>?> { repository.unlockTag(emptyMap(), it) } },
            { seenBy<ApiPayload<ResponseBody?>?> { repository.unsubscribeActionlist(emptyMap(), it) } },
            { seenBy<ApiPayload<PostResponse?>?> { updateMemberResult(it, service.updateMember("u9", emptyMap())) } },
        )
        for (job in jobs) {
            // A 404 status makes Retrofit's await throw an HttpException, which every job is
            // expected to turn into ERROR after LOADING.
            answer("""{"error":"not found"}""", 404)
            assertEquals(listOf(LOADING, ERROR), job().map { it?.status })
        }
    }

    @Test
    fun aMissingIdOrItemNumberIsSentEmptyAndOnlyTrueMarksALessonCompleted() {
        // Five 404 answers cover the five requests below; only the request that each job sends is
        // checked.
        repeat(5) { answer("{}", 404) }
        seenBy<ApiPayload<Podcast>> { fetchPodcast(emptyMap(), repository, it) }
        assertEquals("GET /podcasts/", sent())
        // Null params still send an unlock request, with an empty item number.
        seenBy<ApiPayload<Course?>?> { repository.unlockCourse(null, it) }
        assertEquals("""POST /apps/$app/courses/unlock {"data":{"item_number":""}}""", sent())
        seenBy<ApiPayload<Tag?>?> { repository.unlockTag(null, it) }
        assertEquals("""POST /apps/$app/tags/unlock {"data":{"item_number":""}}""", sent())
        seenBy<ApiPayload<ResponseBody?>?> { repository.unsubscribeActionlist(emptyMap(), it) }
        // An absent id leaves an empty path segment, which gives the double slash.
        assertEquals("DELETE /action_lists//subscription", sent())
        // Any value other than true, here "1", is expected to mark the lesson as not completed,
        // and the absent id is sent empty.
        seenBy<ApiPayload<PostResponse?>?> { repository.updateCourseLesson(mapOf("is_completed" to "1"), it) }
        assertEquals("""PATCH /course_lessons/ {"data":{"is_completed":false}}""", sent())
    }
}
