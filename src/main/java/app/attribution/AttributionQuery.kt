/*
 * Merges the attribution's map with the advertising ID, which overrides any same-named key.
 */
package app.attribution

import com.adjust.sdk.AdjustAttribution

class AttributionQuery(private val attribution: AdjustAttribution) {
    fun build(advertisingId: String) = attribution.toMap() + ("advertisingId" to advertisingId)
}
