/*
 * Nested Content holds one series entry's id, name, category and added stamp.
 */
package com.quatetra.bestreamfivezerotvboxapp.callback

class GetSeriesStreamCallbackOneStream {
    class Content(var id: String? = null, var name: String? = null, var categoryId: String? = null, var added: String? = null)
}
