/*
 * One API object serves every intent the activity receives, and the activity finishes on the first
 * request or response that the SDK reports back.
 */
package com.alvaza.module.wechat.ui.wx

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat's entry: hands each intent that WeChat sends to the OpenSDK, and finishes on its answer.
 */
open class WXCallbackActivity : Activity(), IWXAPIEventHandler {

    /**
     * Created lazily, on first use in onCreate, with a null app id.
     */
    private val api by lazy { WXAPIFactory.createWXAPI(this, null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() in step with the intent being handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        finish()
    }
}
