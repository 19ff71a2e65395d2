/*
 * Movie category id and name, plus a parentId that defaults to zero.
 */
package com.quatetra.bestreamfivezerotvboxapp.callback

class VodCategoriesCallback(var categoryId: String? = null, var categoryName: String? = null, var parentId: Int = 0)
