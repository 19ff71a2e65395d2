/*
 * Read-only movie row returned by getLastAddedMoviesOneStreamAPI.
 */
package com.quatetra.bestreamfivezerotvboxapp.model

class VodStreamDBModelOneStream(val id: String?, val name: String?, val categoryId: String?, val added: String?)
