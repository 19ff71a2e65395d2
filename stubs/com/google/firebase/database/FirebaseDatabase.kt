// Plain stand-in for the cloud database client (not served by any registry): it only hands out
// a reference to the database's root, which the app keeps.
package com.google.firebase.database

/**
 * DatabaseReference has an empty body here, without the Firebase class's child, read and write
 * methods.
 */
class DatabaseReference

class FirebaseDatabase private constructor() {
    val reference = DatabaseReference()

    companion object {
        private val instance = FirebaseDatabase()
        fun getInstance() = instance
    }
}
