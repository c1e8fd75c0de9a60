/*
 * Fetches one product by id and posts loading, then success with the product or error, to the
 * given LiveData.
 */
package com.lorsatro.seniorcaresavings.api

import androidx.lifecycle.MutableLiveData
import com.lorsatro.seniorcaresavings.data.ApiPayload
import com.lorsatro.seniorcaresavings.data.Product
import com.lorsatro.seniorcaresavings.utilities.UtilMethods
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.await

suspend fun fetchProduct(
    options: Map<String, String>?,
    repository: APIRepository,
    payloadData: MutableLiveData<ApiPayload<Product>>
) {
    // Null options throws here, outside the try, so nothing is posted; a missing id becomes an
    // empty string.
    val entryId = options!!["intent_id"] ?: ""

    val request = repository.thisApiCorService.fetchProduct(entryId, LinkedHashMap())

    withContext( Dispatchers.Main ) {

        try {

            payloadData.postValue(ApiPayload.loading())

            // Throws on failure; the catch turns it into an error payload.
            val response = request.await()

            payloadData.postValue(ApiPayload.success(response.product))

        } catch (error: Throwable) {

            UtilMethods.printStackTrace(error)

            payloadData.postValue(ApiPayload.error(error))

        }

    }
}
