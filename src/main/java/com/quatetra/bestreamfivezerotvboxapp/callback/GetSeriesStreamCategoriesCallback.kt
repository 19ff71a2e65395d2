/*
 * Mutable pair of a series category's id and name, both nullable.
 */
package com.quatetra.bestreamfivezerotvboxapp.callback

class GetSeriesStreamCategoriesCallback(var categoryId: String? = null, var categoryName: String? = null)
