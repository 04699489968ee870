package com.base.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The e-mail check of the change e-mail screen (ChangePasswordViewHandler.validNewEmail).
 */
class ValidateUtilTest {

    @Test
    fun acceptsAnAddressWithNameDomainAndTopLevelDomain() {
        assertTrue(ValidateUtil.isValidEmail("hanako.yamada@mail.example.com"))
        assertTrue(ValidateUtil.isValidEmail("hanako+news@example.com"))
    }

    @Test
    fun rejectsAddressesWithoutAtSignDomainOrTopLevelDomain() {
        assertFalse(ValidateUtil.isValidEmail("hanako.example.com"))
        assertFalse(ValidateUtil.isValidEmail("hanako@"))
        assertFalse(ValidateUtil.isValidEmail("hanako@example"))
        assertFalse(ValidateUtil.isValidEmail("hanako yamada@example.com"))
        assertFalse(ValidateUtil.isValidEmail(null))
    }

    @Test
    fun rejectsAnAddressLongerThanTheMaximumLength() {
        val domain = "@example.com"
        assertTrue(ValidateUtil.isValidEmail("a".repeat(150 - domain.length) + domain))
        assertFalse(ValidateUtil.isValidEmail("a".repeat(151 - domain.length) + domain))
    }
}
