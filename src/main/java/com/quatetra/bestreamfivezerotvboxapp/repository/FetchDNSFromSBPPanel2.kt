package com.quatetra.bestreamfivezerotvboxapp.repository

import h6.A_2
import I3.i_2

class FetchDNSFromSBPPanel2(
    private val repository: LoginValidationRepository,
    private val response: A_2<Any?>,
    private val jsobObject: i_2?
) {
    suspend fun run() {
        // Must run inside a coroutine; jsobObject may be null and is passed through unchanged.
        response.a = repository.authRepo .getDNSFromPanel(jsobObject)

    }
}
