/*
 * Holds one feed entry's identifiers; isGem is true only when gemId is positive.
 */
package com.dorvira.model.data.vo

class FeedItemVO : BaseVO() {

    var id: Long = 0

    var following: List<Long>? = null

    var latestRecordingId: Long = 0

    var murgeId: Long = 0

    var gemId: Long = 0

    var gemVO: GemVO? = null

    inline val isGem: Boolean
        get() = gemId > 0

}
