/*
 * Fetches one podcast by id and posts loading, then success with the podcast or error, to the
 * given LiveData.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.Podcast
import com.lorsatro.seniorcaresavings.utilities.UtilMethods
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.await

suspend fun fetchPodcast(
    options: Map<String, String>?,
    repository: APIRepository,
    payloadData: MutableLiveData<ApiPayload<Podcast>>
) {
    // Null options throws here, outside the try, so nothing is posted; a missing id becomes an
    // empty string.
    val entryId = options!!["intent_id"] ?: ""

    val request = repository.thisApiCorService.fetchPodcast(entryId, LinkedHashMap())

    withContext( Dispatchers.Main ) {

        try {

            payloadData.postValue(ApiPayload.loading())

            // await suspends until the call finishes and throws on failure, which the catch turns
            // into an error payload.
            val response = request.await()

            payloadData.postValue(ApiPayload.success(response.podcast))

        } catch (error: Throwable) {

            UtilMethods.printStackTrace(error)

            payloadData.postValue(ApiPayload.error(error))

        }

    }
}
