package com.quatetra.bestreamfivezerotvboxapp.repository

import kotlin.jvm.internal.Ref
import org.json.JSONObject

class FetchDNSFromSBPPanel2(
    private val repository: LoginValidationRepository,
    private val response: Ref.ObjectRef<Any?>,
    private val jsonObject: JSONObject?
) {
    suspend fun run() {
        // Must run inside a coroutine; jsonObject may be null and is passed through unchanged.
        response.element = repository.authRepo.getDNSFromPanel(jsonObject)

    }
}
