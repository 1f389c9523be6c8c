/*
 * Looks up the advertising identifier, stores it on the world object, builds an attribution query
 * from the Adjust attribution and that identifier, serializes it, and passes the result to the
 * repository. It suspends while the identifier is fetched.
 */
package app.attribution

import com.adjust.sdk.AdjustAttribution
import globwo.worldglo.com.GlobalWorld

class AttributionSetupLambda(
    private val world: GlobalWorld,
    private val attribution: AdjustAttribution,
) {
    suspend operator fun invoke() {
        val advertisingId = AdvertisingIdHandler(world.applicationContext).handle()
        world.advertisingId = advertisingId

        val repository = world.repository
        val serialized = repository.serializer.serialize(AttributionQuery(attribution).build(world.advertisingId))
        // The serialized attribution is written to storage only while hasRunBefore is false, and
        // the "hasRunBefore" key is set to true after handling.
        if (!repository.hasRunBefore) {
            repository.storage.put("attribution", serialized)
        }
        repository.handleAttribution(serialized)
        repository.storage.put("hasRunBefore", true)
    }
}
