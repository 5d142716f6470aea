/*
 * Retrofit client that posts a caller-built body to the geo endpoint and parses a
 * GeoLocationResponse.
 */
package com.cylara.model.api

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface GeoLocationApi {
    /**
     * Returning Response keeps HTTP error statuses as values, while network failures still throw.
     * The url defaults to geoLocationApiEndpoint.
     */
    @POST
    @Headers("Accept: application/media.geo-v2+json")
    suspend fun getGeoLocation(@Body request: RequestBody, @Url url:String = geoLocationApiEndpoint): Response<GeoLocationResponse>

    companion object {
        // Built from the shared retrofit on first access, then reused.
        val service: GeoLocationApi by lazy {
            retrofit.create(GeoLocationApi::class.java)
        }
    }
}
