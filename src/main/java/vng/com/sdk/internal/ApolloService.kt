package vng.com.sdk.internal

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Apollo, the tracking server: takes a list of events. */
interface ApolloService {
    /**
     * data is the list of events. It is declared as Any: Java sees a List<HashMap> parameter as
     * List<? extends HashMap>, a wildcard type that Retrofit refuses.
     */
    @POST("apollo/events")
    suspend fun send(@Body data: Any?): Response<String>
}
