package vng.com.sdk.internal

import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/** The parsed result of a remote call. */
interface ResponseProvider<T>

/** One remote call: the service to build, the request to make with it, and how to read its body. */
abstract class RemoteExecutor<API : Any, T : Any> {
    abstract fun getApiClass(): Class<API>

    abstract suspend fun request(api: API, header: HashMap<String, Any>?, data: List<HashMap<String, Any>>?): Response<T>

    abstract fun parseData(data: T): ResponseProvider<T>

    /** Builds the service against baseUrl, makes the request and parses a successful answer's body. */
    suspend fun execute(baseUrl: String, header: HashMap<String, Any>?, data: List<HashMap<String, Any>>?): ResponseProvider<T> {
        val api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(getApiClass())
        val response = request(api, header, data)
        return parseData(response.body() ?: throw HttpException(response))
    }
}
