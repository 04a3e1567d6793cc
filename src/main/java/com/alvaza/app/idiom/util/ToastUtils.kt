package com.alvaza.app.idiom.util

typealias ToastUtils = cm.lib.utils.ToastHelper
