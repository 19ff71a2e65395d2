/*
 * Entry for the recent table: stream id, name and content type.
 */
package com.quatetra.bestreamfivezerotvboxapp.model

class RecentMoviesInfoModel(var streamId: String? = null, var name: String? = null, var type: String? = null)
