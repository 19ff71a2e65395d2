/*
 * Fetches the stored auto ID for playlistModel, then that user's details, and leaves both in Ref
 * holders the caller owns.
 */
package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import kotlin.jvm.internal.Ref

class HandleValidAuthResponse5(
    private val autoId: Ref.IntRef,
    private val repository: LoginValidationRepository,
    private val playlistModel: MultiUserDBModel,
    private val currentUserDetail: Ref.ObjectRef<MultiUserDBModel>
) {
    fun run() {
        autoId.element =
            repository.repo.getLoggedInUserAutoID(playlistModel)
        // Relies on autoId.element being set just above; swapping the two steps would query
        // whatever ID the holder held before.
        currentUserDetail.element = repository.repo.getUserDetails(autoId.element) ?: MultiUserDBModel() // Return an empty model if not found
    }
}
