/*
 * Nested Content describes one live channel; addAllAvailableChannelOneStreamAPI stores its id as
 * stream_id.
 */
package com.quatetra.bestreamfivezerotvboxapp.callback

class LiveStreamsCallbackOneStreamAPI {
    class Content(
        var id: String? = null, var name: String? = null, var categoryId: String? = null, var added: String? = null,
        var epgChannelId: String? = null
    )
}
