package app.util

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * A default Gson, as Retrofit's converter uses: the signed body is the body that is sent.
 */
object JsonUtil {
    private val gson = Gson()

    fun toJson(any: Any?): String = gson.toJson(any)

    fun fromJson(json: String, type: Type): Any? = gson.fromJson(json, type)
}
