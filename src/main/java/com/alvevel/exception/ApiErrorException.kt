/*
 * Exception that carries the integer code of an API error.
 */
package com.alvevel.exception

class ApiErrorException(val code: Int) : Exception()
