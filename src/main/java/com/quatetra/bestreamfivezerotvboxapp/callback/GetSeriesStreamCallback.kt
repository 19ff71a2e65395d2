/*
 * Mutable holder for one series entry: id, name, category and modification stamp.
 */
package com.quatetra.bestreamfivezerotvboxapp.callback

class GetSeriesStreamCallback(
    var seriesId: String? = null, var name: String? = null, var categoryId: String? = null, var lastModified: String? = null
)
