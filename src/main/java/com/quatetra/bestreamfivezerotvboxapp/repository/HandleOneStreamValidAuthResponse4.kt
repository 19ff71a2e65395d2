/*
 * Looks up the playlist's stored auto ID, then that user's details, and writes both into Ref
 * holders the caller supplies.
 */
package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import kotlin.jvm.internal.Ref

class HandleOneStreamValidAuthResponse4(
    private val autoId: Ref.IntRef,
    private val repository: LoginValidationRepository,
    private val playlistModel: MultiUserDBModel,
    private val currentUserDetail: Ref.ObjectRef<MultiUserDBModel>
) {
    fun run() {
        autoId.element =
            repository.repo.getLoggedInUserAutoID(playlistModel)
        // Reads the ID written just above, so these two steps must keep this order.
        currentUserDetail.element = repository.repo.getUserDetails(autoId.element) ?: MultiUserDBModel() // Return an empty model if not found
    }

}
