package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import h6.A_2
import h6.y_2

class HandleOneStreamValidAuthResponse4(
    private val autoId: y_2,
    private val repository: LoginValidationRepository,
    private val playlistModel: MultiUserDBModel,
    private val currentUserDetail: A_2<MultiUserDBModel>
) {
    fun run() {
        autoId.a =
            repository.repo .getLoggedInUserAutoID(playlistModel)
        // This depends on the ID assigned just before it; swapping the two statements would read a
        // stale ID.
        currentUserDetail.a = repository.repo .getUserDetails(autoId.a ) ?: MultiUserDBModel() // Return an empty model if not found
    }

}
