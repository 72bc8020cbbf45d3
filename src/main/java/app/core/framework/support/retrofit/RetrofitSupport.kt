package app.core.framework.support.retrofit

import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

/**
 * How the app's Retrofit services read and write bodies: JSON through Gson.
 */
object RetrofitSupport {
    @JvmStatic
    fun createFactory(): Converter.Factory = GsonConverterFactory.create()
}
