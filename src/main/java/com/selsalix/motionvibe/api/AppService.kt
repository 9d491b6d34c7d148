/*
 * Declares the member update and club list requests, paths relative to the base URL, each answered
 * as a single RxJava result.
 */
package com.selsalix.motionvibe.api

import com.selsalix.motionvibe.api.model.IdValueResponse
import com.selsalix.motionvibe.api.model.Organization
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface AppService {
    /**
     * With Gson's default settings a null map value, such as an absent homeClubId, is left out of
     * the JSON body.
     */
    @POST("members/{memberNumber}")
    fun updateInfo(@Path("memberNumber") memberNumber: String, @Body info: HashMap<String, Any?>): Single<List<IdValueResponse>>

    @GET("organizations")
    fun getOrganizations(): Single<List<Organization>>
}
