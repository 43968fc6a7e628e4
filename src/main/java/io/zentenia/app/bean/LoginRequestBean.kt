/*
 * Carries the account and password that Api.login sends as its JSON body.
 */
package io.zentenia.app.bean

data class LoginRequestBean(val account: String, val password: String)
