/*
 * Builds the process-wide ServiceApi once, when RequestClient is first used. Retrofit gets an
 * OkHttp client whose interceptor logs each response. Bodies are converted by Gson, and calls are
 * returned as RxJava 2 types through the call adapter.
 */
package com.quavetia.welfare.network

import app.util.LogUtil

import com.quavetia.welfare.network.service.ServiceApi

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody

import java.io.IOException

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RequestClient {
    private const val TAG = "RequestClient"

    val serviceApi: ServiceApi

    init {
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.addInterceptor(LogInterceptor())
        val client = clientBuilder.build()
        val retrofit = Retrofit.Builder()
        // The base URL comes from the welfare.api.url system property, or the built-in default if
        // it is unset. Retrofit rejects a base URL that doesn't end with a slash.
        retrofit.baseUrl(System.getProperty("welfare.api.url", "https://api.service.example/v1/")!!)
        retrofit.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        retrofit.addConverterFactory(GsonConverterFactory.create())
        retrofit.client(client)
        serviceApi = retrofit.build().create(ServiceApi::class.java)
    }

    private class LogInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            // string() reads the whole body stream, so the original body can't be read again. A
            // new body is built from this text below, keeping the same content type.
            val string = response.body()?.string()
            val contentType = response.body()?.contentType()
            val url = chain.request().url()

            LogUtil.debug(TAG, "url : $url")
            LogUtil.debug(TAG, "content : $string")
            //constructs a new response for the response string in place of its own
            val builder = response.newBuilder()
            builder.body(ResponseBody.create(contentType, string))
            return builder.build()
        }
    }
}
