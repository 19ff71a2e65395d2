/*
 * Programme title with start and stop times, compared against epoch milliseconds in EpgFragment.
 */
package com.quatetra.bestreamfivezerotvboxapp.model

class EPGProgrammeModel(val title: String?, val start: Long, val stop: Long)
