package com.lorsatro.seniorcaresavings.api

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the Retrofit service of the app's server at baseUrl, which the caller gives
 * (for example "http://127.0.0.1:8080/"). JSON names are the fields' names in snake case.
 */
class APIRepository(baseUrl: String) {

    val thisApiCorService: ApiCorService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            )
        )
        .build()
        .create(ApiCorService::class.java)
}
