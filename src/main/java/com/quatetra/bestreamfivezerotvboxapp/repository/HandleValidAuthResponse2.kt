package com.quatetra.bestreamfivezerotvboxapp.repository

import com.quatetra.bestreamfivezerotvboxapp.model.MultiUserDBModel
import h6.x_2

class HandleValidAuthResponse2(
    private val alreadyExists: x_2,
    private val repository: LoginValidationRepository,
    private val playlist: MultiUserDBModel
) {
    /**
     * Only checkRegistration is called here; its result is stored in alreadyExists for the caller.
     */
    fun run() {
        alreadyExists.a = repository.repo .checkRegistration(playlist)
    }

}
