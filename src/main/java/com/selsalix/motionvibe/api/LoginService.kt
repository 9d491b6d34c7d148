/*
 * Looks up a member by number, with the last name as a query parameter, and parses the reply as a
 * User.
 */
package com.selsalix.motionvibe.api

import com.selsalix.motionvibe.api.model.User
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface LoginService {
    @GET("members/{memberNumber}")
    fun signup(@Path("memberNumber") memberNumber: String, @Query("lastName") lastName: String): Single<User>
}
