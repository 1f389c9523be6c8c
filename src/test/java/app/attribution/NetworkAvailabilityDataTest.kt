/*
 * Robolectric test showing that NetworkAvailabilityData posts 1 when a network becomes available
 * and -1 when it is lost. Its connectivity callbacks exist only while it has an observer.
 */
package app.attribution

import android.net.ConnectivityManager
import android.os.Looper
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class NetworkAvailabilityDataTest {
    @Test
    fun postsAvailabilityWhileObserved() {
        val app = RuntimeEnvironment.getApplication()
        val callbacks = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        val values = mutableListOf<Int>()
        val observer = Observer<Int> { values += it }
        // The !! relies on the application's onCreate having set the shared instance before the
        // test runs.
        NetworkAvailabilityData.instance!!.observeForever(observer)

        val network = ShadowNetwork.newInstance(1)
        callbacks.forEach { it.onAvailable(network) }
        // Drains the main looper so the posted 1 is delivered before the loss is posted; otherwise
        // only the -1 might arrive.
        shadowOf(Looper.getMainLooper()).idle()
        callbacks.forEach { it.onLost(network) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, -1), values)

        NetworkAvailabilityData.instance!!.removeObserver(observer)
        // Removing the last observer must unregister every callback that observing registered.
        assertTrue(callbacks.isEmpty())
    }
}
