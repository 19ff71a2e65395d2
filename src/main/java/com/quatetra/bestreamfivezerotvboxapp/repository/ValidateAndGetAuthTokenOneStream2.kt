/*
 * Suspending step that calls authRepo's OneStream validation and auth-token request and stores the
 * untyped result in response; a null model, username or password is sent as an empty string.
 */
package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import kotlin.jvm.internal.Ref

class ValidateAndGetAuthTokenOneStream2(
    private val response: Ref.ObjectRef<Any?>,
    private val repository: LoginValidationRepository,
    private val playlistModel: MultiUserDBModel?
) {
    suspend fun run() {
        response.element =
            repository.authRepo.validateAndGetAuthTokenOneStream(playlistModel?.username ?: "", playlistModel?.password ?: "")

    }
}
