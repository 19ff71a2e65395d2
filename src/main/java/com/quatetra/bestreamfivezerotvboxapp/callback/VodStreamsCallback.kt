/*
 * Mutable fields for one movie entry, stored by addAllAvailableMovies without an EPG channel.
 */
package com.quatetra.bestreamfivezerotvboxapp.callback

class VodStreamsCallback(
    var streamId: String? = null, var name: String? = null, var categoryId: String? = null, var added: String? = null
)
