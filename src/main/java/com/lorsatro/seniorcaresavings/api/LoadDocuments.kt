/*
 * Fetches documents through the API service and reports them into the given LiveData as loading,
 * then success or error. The call is chosen from params first; the await and each LiveData update
 * then run on the main dispatcher.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.Document
import com.lorsatro.seniorcaresavings.data.DocumentsResponse
import com.lorsatro.seniorcaresavings.utilities.AppType
import com.lorsatro.seniorcaresavings.utilities.UtilMethods
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.await

internal suspend fun APIRepository.loadDocuments(
    params: Map<String, String>,
    payloadData: MutableLiveData<ApiPayload<List<Document>>>,
) {
    val topicId: String = params["topic_id"] ?: ""
    // An absent or empty topic_id queries by app id with all params; otherwise only the topic id
    // goes out, so {topic_id=3, page=2} drops page.
    val call = if (topicId.isEmpty()) {
        thisApiCorService.fetchDocuments(AppType.APPSERVER.appId, params)
    } else {
        thisApiCorService.fetchTopicDocuments(topicId, mutableMapOf())
    }

    withContext(Dispatchers.Main) {
        try {
            // Loading is set before the suspend, so observers see it while the request runs.
            payloadData.setValue(ApiPayload.loading())
            val response: DocumentsResponse = call.await()
            // A missing list throws here and is reported as an error
            val data: List<Document> = response.documentList!!
            payloadData.setValue(ApiPayload.success(data.toList()))
        } catch (e: Throwable) {
            UtilMethods.printStackTrace(e)
            payloadData.setValue(ApiPayload.error(e))
        }
    }
}
