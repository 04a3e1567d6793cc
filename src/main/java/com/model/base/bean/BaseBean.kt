package com.model.base.bean

/**
 * 接口返回的通用结构
 */
class BaseBean<T>(val code: Int, val msg: String?, val data: T?)
