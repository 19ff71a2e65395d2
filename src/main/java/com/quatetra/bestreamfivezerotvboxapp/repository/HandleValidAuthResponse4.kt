/*
 * Looks up the auto ID stored for an already existing playlist, then its user details, and writes
 * both into the caller's Ref holders.
 */
package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import kotlin.jvm.internal.Ref

class HandleValidAuthResponse4(
    private val autoId: Ref.IntRef,
    private val repository: LoginValidationRepository,
    private val alreadyExistedPlaylist: MultiUserDBModel,
    private val currentUserDetail: Ref.ObjectRef<MultiUserDBModel>
) {
    fun run() {
        autoId.element =
            repository.repo.getLoggedInUserAutoID(alreadyExistedPlaylist)
        // Must follow the autoId assignment, because it reads that value.
        currentUserDetail.element = repository.repo.getUserDetails(autoId.element) ?: MultiUserDBModel() // Return an empty model if not found
    }
}
