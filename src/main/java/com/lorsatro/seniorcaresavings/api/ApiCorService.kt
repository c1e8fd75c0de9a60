/*
 * Declares the app server's Retrofit endpoints. Each method puts its path arguments into the URL
 * and returns a Call, which sends nothing until it is executed or awaited. GET and DELETE methods
 * pass extra parameters through a QueryMap, so the caller's keys reach the server unchanged. PATCH
 * and POST methods send a body that the Gson converter in APIRepository writes with snake-case
 * field names. App-wide lists are keyed by an appId path segment, and the per-item and per-topic
 * variants take an id or slug instead.
 */
package com.lorsatro.seniorcaresavings.api

import com.lorsatro.seniorcaresavings.data.CourseLessonResponse
import com.lorsatro.seniorcaresavings.data.CourseResponse
import com.lorsatro.seniorcaresavings.data.CoursesResponse
import com.lorsatro.seniorcaresavings.data.DirectoryResponse
import com.lorsatro.seniorcaresavings.data.DocumentsResponse
import com.lorsatro.seniorcaresavings.data.MessagesResponse
import com.lorsatro.seniorcaresavings.data.PatchCourseLessonRequest
import com.lorsatro.seniorcaresavings.data.PodcastResponse
import com.lorsatro.seniorcaresavings.data.PodcastsResponse
import com.lorsatro.seniorcaresavings.data.PostResponse
import com.lorsatro.seniorcaresavings.data.PostTrackItemRequest
import com.lorsatro.seniorcaresavings.data.ProductResponse
import com.lorsatro.seniorcaresavings.data.TagResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

/** The app server's API; each QueryMap goes to the server as query parameters. */
interface ApiCorService {

    /**
     * Retrofit puts the id into the path as given, so an empty id gives the request GET
     * /podcasts/.
     */
    @GET("podcasts/{id}")
    fun fetchPodcast(@Path("id") id: String, @QueryMap options: Map<String, String>): Call<PodcastResponse>

    @GET("apps/{appId}/podcasts")
    fun fetchPodcasts(@Path("appId") appId: String, @QueryMap options: Map<String, String>): Call<PodcastsResponse>

    /**
     * Keyed by a topic slug instead of the app, and returns the same PodcastsResponse shape as the
     * app-wide list.
     */
    @GET("topics/{slug}/podcasts")
    fun fetchTopicPodcasts(@Path("slug") slug: String, @QueryMap options: Map<String, String>): Call<PodcastsResponse>

    @GET("products/{id}")
    fun fetchProduct(@Path("id") id: String, @QueryMap options: Map<String, String>): Call<ProductResponse>

    @GET("apps/{appId}/courses")
    fun fetchCourses(@Path("appId") appId: String, @QueryMap params: Map<String, String>): Call<CoursesResponse>

    @GET("course_categories/{id}/courses")
    fun fetchCategoryCourses(@Path("id") id: String, @QueryMap params: Map<String, String>): Call<CoursesResponse>

    @GET("apps/{appId}/course_lessons")
    fun fetchCourseLessons(@Path("appId") appId: String, @QueryMap params: Map<String, String>): Call<CourseLessonResponse>

    @GET("courses/{courseId}/course_lessons")
    fun fetchCourseIdLessons(@Path("courseId") courseId: String, @QueryMap params: Map<String, String>): Call<CourseLessonResponse>

    /**
     * The body is written as {"data":{"is_completed":...}}, because the snake-case naming policy
     * turns isCompleted into is_completed.
     */
    @PATCH("course_lessons/{id}")
    fun updateCourseLessons(@Path("id") id: String, @Body request: PatchCourseLessonRequest): Call<PostResponse>

    @GET("apps/{appId}/documents")
    fun fetchDocuments(@Path("appId") appId: String, @QueryMap params: Map<String, String>): Call<DocumentsResponse>

    @GET("topics/{topicId}/documents")
    fun fetchTopicDocuments(@Path("topicId") topicId: String, @QueryMap params: Map<String, String>): Call<DocumentsResponse>

    /**
     * Both unlock calls post the item number inside a data object, for example
     * {"data":{"item_number":"1001"}}.
     */
    @POST("apps/{appId}/courses/unlock")
    fun unlockCourse(@Path("appId") appId: String, @Body request: PostTrackItemRequest): Call<CourseResponse>

    @POST("apps/{appId}/tags/unlock")
    fun unlockTag(@Path("appId") appId: String, @Body request: PostTrackItemRequest): Call<TagResponse>

    /**
     * Returns the raw ResponseBody, so the caller gets the server's text unparsed; an OkHttp
     * ResponseBody can be read only once.
     */
    @DELETE("action_lists/{id}/subscription")
    fun unsubscribeActionlist(@Path("id") id: String, @QueryMap options: Map<String, String>): Call<ResponseBody>

    /**
     * Has no QueryMap, so this request never carries query parameters.
     */
    @GET("apps/{appId}/directories")
    fun fetchDirectories(@Path("appId") appId: String): Call<DirectoryResponse>

    @GET("apps/{appId}/messages")
    fun fetchMessages(@Path("appId") appId: String, @QueryMap options: Map<String, String>): Call<MessagesResponse>

    /**
     * The map itself is the body, so its keys go out exactly as given, for example
     * {"first_name":"Bo"}; the naming policy applies to class fields, not to map keys.
     */
    @PATCH("members/{id}")
    fun updateMember(@Path("id") id: String, @Body fields: Map<String, String>): Call<PostResponse>
}
