package com.lorsatro.seniorcaresavings.api

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.ApiPayload.Status.ERROR
import com.lorsatro.seniorcaresavings.data.ApiPayload.Status.LOADING
import com.lorsatro.seniorcaresavings.data.ApiPayload.Status.SUCCESS
import com.lorsatro.seniorcaresavings.data.Podcast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class ApiJobsTest {

    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val repository = APIRepository(server.url("/").toString())

    @After
    fun stop() = server.shutdown()

    private fun answer(body: String, code: Int = 200) =
        server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /** Runs a job as a caller does: started on Dispatchers.Main, idling the main looper until it is done. */
    private fun runJob(job: suspend () -> Unit) {
        val done = CoroutineScope(Dispatchers.Main).async { job() }
        while (!done.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
        shadowOf(Looper.getMainLooper()).idle()
        runBlocking { done.await() }
    }

    /** A LiveData with the list of payloads that its observer saw. */
    private fun <T> observed(): Pair<MutableLiveData<T>, List<T>> {
        val seen = mutableListOf<T>()
        return MutableLiveData<T>().apply { observeForever { seen += it } } to seen
    }

    private fun request(): RecordedRequest = server.takeRequest()

    @Test
    fun fetchPodcastShowsOnePodcast() {
        answer("""{"podcast":{"id":"p1","title":"Care at home"}}""")
        val (data, seen) = observed<ApiPayload<Podcast>>()
        runJob { fetchPodcast(mapOf("intent_id" to "p1"), repository, data) }
        assertEquals("/podcasts/p1", request().path)
        assertEquals(listOf(ApiPayload.loading(), ApiPayload.success(Podcast("p1", "Care at home"))), seen)
    }
}
