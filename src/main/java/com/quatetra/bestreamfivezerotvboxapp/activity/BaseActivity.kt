/*
 * Open FragmentActivity subclass that adds no members of its own.
 */
package com.quatetra.bestreamfivezerotvboxapp.activity

import androidx.fragment.app.FragmentActivity

open class BaseActivity : FragmentActivity()
