/*
 * Read-only series row returned by getLastAddedSeriesOneStream.
 */
package com.quatetra.bestreamfivezerotvboxapp.model

class SeriesDBModelOneStream(val id: String?, val name: String?, val categoryId: String?, val added: String?)
