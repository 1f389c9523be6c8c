/*
 * Repository bundles the app's JSON serializer, private SharedPreferences storage and a LiveData
 * of serialized attribution payloads. Readers observe the LiveData and check whether the app has
 * run before through a stored flag.
 */
package globwo.worldglo.com

import android.content.Context
import androidx.lifecycle.MutableLiveData
import org.json.JSONObject

class Repository(context: Context) {
    val serializer = Serializer()
    val storage = Storage(context)
    val attribution = MutableLiveData<String>()

    /**
     * Reads the flag from the same preferences that Storage writes to, and is false until
     * something stores true.
     */
    val hasRunBefore get() = storage.preferences.getBoolean("hasRunBefore", false)

    /**
     * postValue may be called from any thread and delivers on the main thread; several posts
     * before delivery leave only the last.
     */
    fun handleAttribution(serialized: String) = attribution.postValue(serialized)
}

class Serializer {
    fun serialize(query: Map<String, String>) = JSONObject(query).toString()
}

class Storage(context: Context) {
    val preferences = context.getSharedPreferences("storage", Context.MODE_PRIVATE)

    /**
     * apply() commits to memory at once and writes to disk in the background, with no result to
     * report failure.
     */
    fun put(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun put(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
