/*
 * Login answer: a token that may be null, and wechat_bind as an Int.
 */
package com.alvaza.app.idiom.bean

class LoginResult(val access_token: String?, val wechat_bind: Int)
