/*
 * Category row from cats, with the stream count filled in by the repository query.
 */
package com.quatetra.bestreamfivezerotvboxapp.model

class LiveStreamCategoryIdDBModel {
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    var liveStreamCounter: Int = 0
}
