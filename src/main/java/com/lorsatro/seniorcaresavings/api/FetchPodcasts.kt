/*
 * Fetches a podcast list, either all podcasts for the app or those of one topic, and posts
 * loading, then success or error, to the given LiveData.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.Podcast
import com.lorsatro.seniorcaresavings.utilities.AppType
import com.lorsatro.seniorcaresavings.utilities.UtilMethods
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.await

suspend fun fetchPodcasts(
    options: Map<String, String>?,
    repository: APIRepository,
    payloadData: MutableLiveData<ApiPayload<List<Podcast>>>
) {
    val topicSlug = options!!["topic_id"] ?: ""
    // An empty or missing topic_id picks the app-wide endpoint, which receives the whole options
    // map; otherwise the topic endpoint gets an empty map, so other options are not sent.
    val request =
        if (topicSlug.isEmpty()) repository.thisApiCorService.fetchPodcasts(
            AppType.APPSERVER.appId, options
        )
        else repository.thisApiCorService.fetchTopicPodcasts(topicSlug, LinkedHashMap())

    withContext( Dispatchers.Main ) {

        try {

            payloadData.postValue(ApiPayload.loading())

            val response = request.await()

            // A null list throws here and is posted as an error.
            val list = response.podcastList!!

            // Featured podcasts keep the server order, all others are shuffled
            val podcasts =
                if (options.containsKey("featured")) list else list.shuffled()

            payloadData.postValue(ApiPayload.success(podcasts))

        } catch (error: Throwable) {

            UtilMethods.printStackTrace(error)

            payloadData.postValue(ApiPayload.error(error))

        }

    }
}
