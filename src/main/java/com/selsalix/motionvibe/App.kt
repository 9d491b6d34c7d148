/*
 * Builds one Retrofit client on first use, from the server_url string resource, with Gson for
 * bodies and RxJava 2 Single for results, and makes both API interfaces from it.
 */
package com.selsalix.motionvibe

import android.app.Application
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.api.LoginService
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class App : Application() {

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(getString(R.string.server_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
    /**
     * Both services come from the same Retrofit instance, so they share its base URL and
     * converters.
     */
    val loginService: LoginService by lazy { retrofit.create(LoginService::class.java) }
    val appService: AppService by lazy { retrofit.create(AppService::class.java) }
}
