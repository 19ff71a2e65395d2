package com.quatetra.bestreamfivezerotvboxapp.repository

import kotlin.jvm.internal.Ref
import I3.i_2

class FetchDNSFromSBPPanel2(
    private val repository: LoginValidationRepository,
    private val response: Ref.ObjectRef<Any?>,
    private val jsobObject: i_2?
) {
    suspend fun run() {
        // Must run inside a coroutine; jsobObject may be null and is passed through unchanged.
        response.element = repository.authRepo .getDNSFromPanel(jsobObject)

    }
}
