/*
 * Nested Content holds one movie's id, name, category and added stamp.
 */
package com.quatetra.bestreamfivezerotvboxapp.callback

class VodStreamsCallbackOneStream {
    class Content(var id: String? = null, var name: String? = null, var categoryId: String? = null, var added: String? = null)
}
