/*
 * One row of the users table; id stays 0 until it is read from the database.
 */
package com.quatetra.bestreamfivezerotvboxapp.model

class MultiUserDBModel {
    var id: Int = 0
    var name: String? = null
    var username: String? = null
    var password: String? = null
    var serverUrl: String? = null
    var type: String? = null
}
