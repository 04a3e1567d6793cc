/*
 * Parsed answer of the auth request: an error_code, and a result that may be null.
 */
package com.alvaza.app.idiom.bean

/**
 * 实名认证接口的返回
 */
class AuthResult(val error_code: Int, val result: Result?) {
    class Result(val isok: Boolean)
}
