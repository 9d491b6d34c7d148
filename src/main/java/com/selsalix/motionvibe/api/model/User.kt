/*
 * Represents the member who is signing up and wraps the calls made on their behalf. signup is the
 * entry point and yields the User whose memberNumber later keys updateInfo; save keeps that user
 * as JSON in private preferences. Every call returns an unsubscribed Single, so threading and
 * progress are left to the caller.
 */
package com.selsalix.motionvibe.api.model

import android.content.Context
import com.google.gson.Gson
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.api.LoginService
import io.reactivex.Single
import io.reactivex.functions.Function
import retrofit2.HttpException

class User(val memberNumber: String, val firstName: String, val userName: String) {

    /** Blank values and a null club leave the server's current ones in place. */
    fun updateInfo(appService: AppService, newUserName: String, newPassword: String, newHomeClubId: Int? = null) =
        appService.updateInfo(memberNumber, hashMapOf("userName" to newUserName, "password" to newPassword, "homeClubId" to newHomeClubId))

    fun getOrganizations(appService: AppService) = appService.getOrganizations()

    fun save(context: Context) {
        // Gson writes the three fields, so the stored string holds memberNumber, firstName and
        // userName; apply writes to disk in the background.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_USER, Gson().toJson(this)).apply()
    }

    companion object {
        /**
         * The preferences file and the key inside it share the same name.
         */
        const val PREFERENCES = "user"
        const val KEY_USER = "user"

        /** The server answers 404 for an unknown number and 403 for a last name that doesn't match. */
        fun signup(loginService: LoginService, context: Context, memberNumber: String, lastName: String): Single<User> =
            loginService.signup(memberNumber, lastName).onErrorResumeNext(Function {
                // A non-HTTP failure, such as a refused connection, makes the cast give null and
                // falls to else, so the original error passes through; a 500 passes through
                // unchanged too.
                Single.error(when ((it as? HttpException)?.code()) {
                    404 -> Exception(context.getString(R.string.error_memberNumberNotFound))
                    403 -> Exception(context.getString(R.string.error_lastNameDoesNotMatch))
                    else -> it
                })
            })
    }
}
