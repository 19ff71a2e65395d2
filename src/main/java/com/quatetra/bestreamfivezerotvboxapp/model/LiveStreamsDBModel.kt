/*
 * One stored stream's fields; getLastAddedMovies also uses it for movies.
 */
package com.quatetra.bestreamfivezerotvboxapp.model

class LiveStreamsDBModel {
    var name: String? = null
    var streamId: String? = null
    var epgChannelId: String? = null
    var categoryId: String? = null
    var added: String? = null
}
