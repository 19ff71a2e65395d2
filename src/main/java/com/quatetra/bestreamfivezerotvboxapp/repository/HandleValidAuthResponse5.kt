package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import h6.A_2
import h6.y_2

class HandleValidAuthResponse5(
    private val autoId: y_2,
    private val repository: LoginValidationRepository,
    private val playlistModel: MultiUserDBModel,
    private val currentUserDetail: A_2<MultiUserDBModel>
) {
    fun run() {
        autoId.a =
            repository.repo .getLoggedInUserAutoID(playlistModel)
        // This uses the ID fetched above; moving it earlier would look up details with an unset
        // ID.
        currentUserDetail.a = repository.repo .getUserDetails(autoId.a ) ?: MultiUserDBModel() // Return an empty model if not found
    }
}
