/*
 * Application class that starts the app's shared services and reacts to Adjust attribution
 * changes. At startup it creates the shared NetworkAvailabilityData instance, then initializes
 * Adjust with itself as the attribution listener. Each attribution change runs
 * AttributionSetupLambda off the main thread. The repository is built lazily on first access and
 * is shared by everything that reads it.
 */
package globwo.worldglo.com

import android.app.Application
import app.attribution.AttributionSetupLambda
import app.attribution.NetworkAvailabilityData
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.OnAttributionChangedListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GlobalWorld : Application(), OnAttributionChangedListener {

    companion object {
        // A placeholder for the app's token from Adjust
        const val ADJUST_APP_TOKEN = "000000000000"
    }

    var advertisingId = ""

    val repository by lazy { Repository(this) }

    override fun onCreate() {
        super.onCreate()
        // Set before Adjust starts, so the instance already exists when any attribution callback
        // runs.
        NetworkAvailabilityData.instance = NetworkAvailabilityData(this)
        val config = AdjustConfig(this, ADJUST_APP_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION)
        config.setOnAttributionChangedListener(this)
        Adjust.initSdk(config)
    }

    // Adjust calls back on the main thread
    override fun onAttributionChanged(attribution: AdjustAttribution) {
        // Each change gets its own scope that nothing holds or cancels, so two quick changes run
        // two independent setups.
        CoroutineScope(Dispatchers.Default).launch {
            AttributionSetupLambda(this@GlobalWorld, attribution)()
        }
    }
}
