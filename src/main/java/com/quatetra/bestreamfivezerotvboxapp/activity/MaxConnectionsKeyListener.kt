/*
 * Handles dialog keys: Back dismisses the dialog and is consumed, while other keys return false so
 * default handling continues.
 */
package com.quatetra.bestreamfivezerotvboxapp.activity

import android.content.DialogInterface
import android.view.KeyEvent

class MaxConnectionsKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A null dialog skips dismissal, yet Back is still reported as handled.
            dialog?.dismiss()
            return true
        }
        return false
    }
}
