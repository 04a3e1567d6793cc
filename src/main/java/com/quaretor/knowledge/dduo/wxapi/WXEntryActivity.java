package com.quaretor.knowledge.dduo.wxapi;

import com.alvaza.module.wechat.ui.wx.WXCallbackActivity;

/**
 * 微信回调入口
 */
public class WXEntryActivity extends WXCallbackActivity {
}
