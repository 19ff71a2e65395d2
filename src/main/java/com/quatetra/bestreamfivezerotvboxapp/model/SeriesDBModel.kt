/*
 * Read-only series row returned by getLastAddedSeries.
 */
package com.quatetra.bestreamfivezerotvboxapp.model

class SeriesDBModel(val seriesId: String?, val name: String?, val categoryId: String?, val lastModified: String?)
