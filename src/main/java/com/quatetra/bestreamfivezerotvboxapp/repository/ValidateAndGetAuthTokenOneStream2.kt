package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import h6.A_2

class ValidateAndGetAuthTokenOneStream2(
    private val response: A_2<Any?>,
    private val repository: LoginValidationRepository,
    private val playlistModel: MultiUserDBModel?
) {
    suspend fun run() {
        // A null playlistModel, username or password each fall back to an empty string before the
        // call.
        response.a =
            repository.authRepo .validateAndGetAuthTokenOneStream(playlistModel?.username ?: "", playlistModel?.password ?: "")

    }
}
