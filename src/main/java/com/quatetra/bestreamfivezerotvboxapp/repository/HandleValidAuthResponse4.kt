package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import h6.A_2
import h6.y_2

class HandleValidAuthResponse4(
    private val autoId: y_2,
    private val repository: LoginValidationRepository,
    private val alreadyExistedPlaylist: MultiUserDBModel,
    private val currentUserDetail: A_2<MultiUserDBModel>
) {
    fun run() {
        autoId.a =
            repository.repo .getLoggedInUserAutoID(alreadyExistedPlaylist)
        // This reads the ID set by the previous statement, so the ID lookup must always come
        // first.
        currentUserDetail.a = repository.repo .getUserDetails(autoId.a ) ?: MultiUserDBModel() // Return an empty model if not found
    }
}
