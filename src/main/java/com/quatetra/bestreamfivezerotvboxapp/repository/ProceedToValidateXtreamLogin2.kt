/*
 * Suspending step that validates playlistModel's credentials through authRepo and stores the
 * untyped result in response; a null username or password is sent as an empty string.
 */
package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import kotlin.jvm.internal.Ref

class ProceedToValidateXtreamLogin2(
    private val response: Ref.ObjectRef<Any?>,
    private val repository: LoginValidationRepository,
    private val playlistModel: MultiUserDBModel
) {
    suspend fun run() {
        response.element =
            repository.authRepo.validateLogin(playlistModel.username ?: "", playlistModel.password ?: "")

    }
}
