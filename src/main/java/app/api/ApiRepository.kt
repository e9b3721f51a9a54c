package app.api

import com.tellevik.onindo.model.Instruction
import com.tellevik.onindo.model.InstructionStatus
import com.tellevik.onindo.model.Key
import com.tellevik.onindo.model.ResponseBody
import com.tellevik.onindo.model.Whitelist
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The plug-in's backend requests; each reply is a ResponseBody with its payload under "data".
 */
interface ApiService {
    /**
     * Every call is declared nullable, so callers unwrap it with !! before handing it to execute.
     */
    @GET("whitelist")
    fun checkWhitelist(
        @Query("app_id") appId: String,
        @Query("package_name") packageName: String
    ): Call<ResponseBody<Whitelist>>?

    @GET("key")
    fun getKey(@Query("name") name: String): Call<ResponseBody<Key>>?

    @FormUrlEncoded
    @POST("instructions/unlock")
    fun requestRemoteUnlock(@Field("name") name: String): Call<ResponseBody<Instruction>>?

    @FormUrlEncoded
    @POST("instructions/pin")
    fun requestCreatePin(
        @Field("name") name: String,
        @Field("pin") pin: String,
        @Field("one_time") oneTime: Int,
        @Field("start_time") startTime: String,
        @Field("end_time") endTime: String
    ): Call<ResponseBody<Instruction>>?

    @FormUrlEncoded
    @POST("instructions/pin/cancel")
    fun requestCancelPin(
        @Field("name") name: String,
        @Field("id") id: Int,
        @Field("pin") pin: String
    ): Call<ResponseBody<Instruction>>?

    @GET("instructions/{id}/status")
    fun getInstructionStatus(@Path("id") id: String): Call<ResponseBody<InstructionStatus>>?
}

/**
 * The backend client. Its base address (ending in "/") is the system property onindo.backend.url,
 * read each time the service is taken.
 */
object ApiRepository {
    /**
     * One OkHttpClient is shared by every service built from api, so all of them use the same
     * connection pool.
     */
    private val client = OkHttpClient()

    /**
     * The !! throws NullPointerException when the property is unset, and Retrofit throws
     * IllegalArgumentException for a base address without the trailing "/".
     */
    val api: ApiService
        get() = Retrofit.Builder()
            .baseUrl(System.getProperty("onindo.backend.url")!!)
            .client(client)
            // Replies reach the callbacks on the main thread, as Retrofit does on a device.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)

    /**
     * Enqueues the call; a 2xx reply goes to onResponse (its body may be null), an HTTP error
     * status or a transport failure to onFailure with a message.
     */
    fun <T> execute(call: Call<ResponseBody<T>>, callback: ApiCallback<T>) {
        call.enqueue(object : Callback<ResponseBody<T>> {
            override fun onResponse(call: Call<ResponseBody<T>>, response: Response<ResponseBody<T>>) {
                if (response.isSuccessful) {
                    callback.onResponse(response)
                } else {
                    // An error body is not parsed; only the status code and reason phrase reach
                    // the caller, e.g. "HTTP 404 Not Found".
                    callback.onFailure("HTTP ${response.code()} ${response.message()}")
                }
            }

            override fun onFailure(call: Call<ResponseBody<T>>, t: Throwable) {
                // A throwable with no message falls back to toString, so onFailure never gets
                // null.
                callback.onFailure(t.message ?: t.toString())
            }
        })
    }
}
