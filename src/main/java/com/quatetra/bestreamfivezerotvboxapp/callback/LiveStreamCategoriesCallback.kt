/*
 * Mutable live category id and name, stored by addLiveCategories.
 */
package com.quatetra.bestreamfivezerotvboxapp.callback

class LiveStreamCategoriesCallback {
    var categoryId: String? = null
    var categoryName: String? = null
}
