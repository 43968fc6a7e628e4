/*
 * Holds a login reply; the login screen treats only code 200 as success.
 */
package io.zentenia.app.bean

data class LoginResponseBean(val code: Int?, val message: String?)
