/*
 * Suspending step that validates credentials through authRepo and puts the untyped result in
 * response; a null model, username or password becomes an empty string.
 */
package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import kotlin.jvm.internal.Ref

class ValidateLogin2(
    private val response: Ref.ObjectRef<Any?>,
    private val repository: LoginValidationRepository,
    private val playlistModel: MultiUserDBModel?
) {
    suspend fun run() {
        response.element =
            repository.authRepo.validateLogin(playlistModel?.username ?: "", playlistModel?.password ?: "")

    }
}
