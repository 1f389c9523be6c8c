/*
 * Reads the device advertising identifier on the IO dispatcher and, when it returns, yields a
 * String, with an empty one as the fallback.
 */
package app.attribution

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import services.ServiceException

class AdvertisingIdHandler(
    private val context: Context,
) {
    suspend fun handle() = withContext(Dispatchers.IO) {
        return@withContext try {
            // The elvis fallback after the try covers the whole expression, so a null id or a null
            // exception message both become "".
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (error: ServiceException) {
            error.localizedMessage
        } catch (error: IOException) {
            error.localizedMessage
        } catch (error: NullPointerException) {
            error.localizedMessage
        } ?: ""
    }
}
