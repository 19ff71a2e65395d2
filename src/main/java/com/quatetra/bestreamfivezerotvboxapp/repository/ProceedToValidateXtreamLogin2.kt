package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import h6.A_2

class ProceedToValidateXtreamLogin2(
    private val response: A_2<Any?>,
    private val repository: LoginValidationRepository,
    private val playlistModel: MultiUserDBModel
) {
    suspend fun run() {
        // A null username or password is sent as an empty string, so validateLogin never gets
        // null.
        response.a =
            repository.authRepo .validateLogin(playlistModel.username ?: "", playlistModel.password ?: "")

    }
}
