package app.attribution

import com.adjust.sdk.AdjustAttribution

class AttributionQuery(private val attribution: AdjustAttribution) {
    /**
     * The attribution's fields that are set, with the advertising ID.
     */
    fun build(advertisingId: String) = attribution.toMap() + ("advertisingId" to advertisingId)
}
