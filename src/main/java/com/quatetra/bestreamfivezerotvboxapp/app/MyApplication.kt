/*
 * Builds the database repository once when the process starts and stores it in Common.repo, so it
 * is set before any activity is created.
 */
package com.quatetra.bestreamfivezerotvboxapp.app

import android.app.Application
import com.quatetra.bestreamfivezerotvboxapp.repository.MyCustomRepositoryClass
import com.quatetra.bestreamfivezerotvboxapp.utils.Common

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Common.repo = MyCustomRepositoryClass(this)
    }
}
