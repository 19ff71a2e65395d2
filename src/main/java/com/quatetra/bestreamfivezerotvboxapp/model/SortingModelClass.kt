/*
 * Sorting entry: category id, content type and position, defaulting to 0.
 */
package com.quatetra.bestreamfivezerotvboxapp.model

class SortingModelClass(var categoryId: String? = null, var type: String? = null, var position: Int = 0)
