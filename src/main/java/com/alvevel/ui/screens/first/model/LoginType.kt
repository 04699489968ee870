/*
 * Names the three login methods: Facebook, mocom and famu.
 */
package com.alvevel.ui.screens.first.model

enum class LoginType {
    LOGIN_FACEBOOK,
    LOGIN_MOCOM,
    LOGIN_FAMU
}
