/*
 * Asks repository.repo whether the playlist is already registered and leaves the Boolean answer in
 * alreadyExists for the caller.
 */
package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import kotlin.jvm.internal.Ref

class HandleValidAuthResponse2(
    private val alreadyExists: Ref.BooleanRef,
    private val repository: LoginValidationRepository,
    private val playlist: MultiUserDBModel
) {
    fun run() {
        alreadyExists.element = repository.repo.checkRegistration(playlist)
    }

}
