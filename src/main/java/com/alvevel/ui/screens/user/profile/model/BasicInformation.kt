/*
 * Holds a user's editable profile fields as mutable properties; extending UserProfile lets it pass
 * wherever that base type is accepted.
 */
package com.alvevel.ui.screens.user.profile.model

class BasicInformation(
    var userID: String,
    var name: String,
    var age: Int,
    var job: Int,
    var address: String,
    var about: String,
    var gender: Int,
    var charmPoint: String,
    var joinHour: Int,
    var typeOfMen: String,
    var loveAffair: Int,
    var worries: String,
    var expertise: String,
    var introduction: String
) : UserProfile()
