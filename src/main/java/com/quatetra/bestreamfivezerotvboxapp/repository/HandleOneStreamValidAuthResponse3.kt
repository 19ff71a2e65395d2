/*
 * Looks up the stored auto ID for an already existing playlist, then loads that user's details,
 * leaving both in Ref holders the caller owns and reads after run returns.
 */
package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import kotlin.jvm.internal.Ref

class HandleOneStreamValidAuthResponse3(
    private val autoId: Ref.IntRef,
    private val repository: LoginValidationRepository,
    private val alreadyExistedPlaylist: MultiUserDBModel,
    private val currentUserDetail: Ref.ObjectRef<MultiUserDBModel>
) {
    fun run() {
        autoId.element =
            repository.repo.getLoggedInUserAutoID(alreadyExistedPlaylist)
        // Reads autoId.element, so it must stay after the assignment above.
        currentUserDetail.element = repository.repo.getUserDetails(autoId.element) ?: MultiUserDBModel() // Return an empty model if not found
    }
}
