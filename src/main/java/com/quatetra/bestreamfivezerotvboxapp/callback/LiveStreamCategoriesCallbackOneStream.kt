/*
 * Nested Content holds a category id and name and serves live, movie and series categories alike.
 */
package com.quatetra.bestreamfivezerotvboxapp.callback

class LiveStreamCategoriesCallbackOneStream {
    class Content(var id: String? = null, var name: String? = null)
}
