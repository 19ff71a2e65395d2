/*
 * Declares three suspending calls: an account check, a token request, and a DNS lookup that takes
 * an optional JSON request.
 */
package com.quatetra.bestreamfivezerotvboxapp.interfaces

import org.json.JSONObject

/** The panel's login calls; each answers with the panel's JSON, or null when it can't be reached. */
interface AuthRepositoryInterface {
    suspend fun validateLogin(username: String, password: String): JSONObject?
    suspend fun validateAndGetAuthTokenOneStream(username: String, password: String): JSONObject?
    suspend fun getDNSFromPanel(jsonObject: JSONObject?): JSONObject?
}
