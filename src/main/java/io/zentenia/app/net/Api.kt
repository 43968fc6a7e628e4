package io.zentenia.app.net

import io.reactivex.rxjava3.core.Observable
import io.zentenia.app.bean.LoginRequestBean
import io.zentenia.app.bean.LoginResponseBean
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The console server's API.
 */
interface Api {
    @POST("api/web/login")
    fun login(@Body bean: LoginRequestBean): Observable<LoginResponseBean>
}

/**
 * The console root: the system property zentenia.server, read on each use.
 */
fun consoleRoot(): String = System.getProperty("zentenia.server", "https://console.service.example/")

/**
 * The console at consoleRoot().
 */
val sApi: Api
    get() = Retrofit.Builder()
            .baseUrl(consoleRoot())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(Api::class.java)
