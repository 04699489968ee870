/*
 * Callback for a result that carries a request code, an action and a non-null Intent.
 */
package com.base.fragments

import android.content.Intent

interface OnFragmentResultListener {
    fun onFragmentResult(requestCode: Int, action: Int, extraData: Intent)
}
