/*
 * Robolectric tests of GlobalWorld. They check that it registers as Adjust's attribution listener
 * and that each attribution yields a JSON payload carrying the network and the advertising ID.
 * They also check that only the first payload is stored and marks the app as having run.
 */
package globwo.worldglo.com

import android.Manifest
import android.os.Looper
import android.provider.Settings
import androidx.test.platform.app.InstrumentationRegistry
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustInstance
import com.adjust.sdk.IActivityHandler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

// Android grants INTERNET on install, Robolectric doesn't: granted before the app starts.
@LazyApplication(LazyLoad.ON)
@RunWith(RobolectricTestRunner::class)
class GlobalWorldTest {
    private lateinit var app: GlobalWorld
    /**
     * Every payload posted to the repository's attribution LiveData, in arrival order.
     */
    private val payloads = mutableListOf<String>()

    @Before
    fun start() {
        InstrumentationRegistry.getInstrumentation().uiAutomation
            .grantRuntimePermission("globwo.worldglo.com", Manifest.permission.INTERNET)
        app = RuntimeEnvironment.getApplication() as GlobalWorld
        // observeForever needs no lifecycle owner, so every post is recorded for the whole test.
        app.repository.attribution.observeForever { payloads += it }
    }

    // Reports an attribution as Adjust would and waits for its setup to end.
    private fun attribute(network: String): JSONObject {
        val count = payloads.size
        app.onAttributionChanged(AdjustAttribution().apply { this.network = network })
        // The loop never breaks, but once a new payload has arrived and hasRunBefore is true, each
        // remaining pass does nothing. So the wait is at most 1000 × 10 ms, about 10 seconds.
        repeat(1000) {
            if (payloads.size == count || !app.repository.hasRunBefore) {
                Thread.sleep(10)
                // Posted LiveData values reach the observer only when the main looper runs.
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // If no payload ever arrived, last() throws NoSuchElementException and the test fails.
        return JSONObject(payloads.last())
    }

    private fun stored() = app.repository.storage.preferences.getString("attribution", null)

    @Test
    fun startMakesTheAppAdjustsListener() {
        // Reads Adjust's private activityHandler field by reflection, because the configured
        // listener is not exposed publicly.
        val field = AdjustInstance::class.java.getDeclaredField("activityHandler").apply { isAccessible = true }
        val handler = field.get(Adjust.getDefaultInstance()) as IActivityHandler
        assertTrue(handler.adjustConfig.onAttributionChangedListener is GlobalWorld)
    }

    @Test
    fun firstAttributionIsStoredAndEachIsHandedOn() {
        // Sets the secure setting that the AdvertisingIdClient stub reads as the ID.
        Settings.Secure.putString(app.contentResolver, "advertising_id", "ad-1")
        val first = attribute("first")
        assertEquals("first", first.getString("network"))
        assertEquals("ad-1", first.getString("advertisingId"))
        assertEquals(payloads.last(), stored())
        assertTrue(app.repository.hasRunBefore)

        assertEquals("second", attribute("second").getString("network"))
        // After the second attribution, storage still holds the first payload, so later
        // attributions are passed on but not stored.
        assertEquals(payloads.first(), stored())
    }

    @Test
    fun withNoAdvertisingIdThePayloadCarriesEmpty() {
        // No advertising_id setting is made here, so the stub yields null and the payload carries
        // the empty string.
        assertEquals("", attribute("first").getString("advertisingId"))
    }
}
