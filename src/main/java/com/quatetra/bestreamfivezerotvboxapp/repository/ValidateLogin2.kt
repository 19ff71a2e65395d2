package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import h6.A_2

class ValidateLogin2(
    private val response: A_2<Any?>,
    private val repository: LoginValidationRepository,
    private val playlistModel: MultiUserDBModel?
) {
    suspend fun run() {
        // Unlike ProceedToValidateXtreamLogin2, playlistModel may be null here; missing fields
        // become empty strings.
        response.a =
            repository.authRepo .validateLogin(playlistModel?.username ?: "", playlistModel?.password ?: "")

    }
}
