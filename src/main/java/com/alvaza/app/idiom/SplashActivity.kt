/*
 * Runs the launch screen, which lets the user in only when GPS is on, permissions are settled, a
 * config request has finished and a login has succeeded, then opens either the Unity player or
 * MainActivity. requestPermission leads to _requestPermission, and the result goes to the
 * inherited onPermissionResult. onSplashPermissionGet prepares the GPS provider, whose success
 * callback calls goToMain. mIsLogin and mCanGoToProgress are set by two separate async paths, the
 * login callback and the config listener, and goMainProgress acts only once both are true. Cloud
 * config flags can show a force-exit, maintenance or auth dialog instead of leaving.
 */
package com.alvaza.app.idiom

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.view.ViewGroup
import android.view.WindowManager
import cm.lib.CMLibFactory
import cm.lib.core.api.LoopTimer
import cm.lib.utils.PermissionRequester
import cm.lib.utils.PrefUtils
import cm.lib.utils.ToastUtils
import cm.logic.LogicFactory
import cm.logic.core.config.api.IConfigMgr
import cm.logic.core.config.api.IConfigMgrListener
import cm.logic.tool.CMSplashActivity
import cm.logic.utils.PermissionUtils
import com.alvaza.app.idiom.core.MyFactory
import com.alvaza.app.idiom.core.gps.GpsDataListener
import com.alvaza.app.idiom.core.gps.GpsDataProvider
import com.alvaza.app.idiom.core.login.LoginRequester
import com.alvaza.app.idiom.dialog.AuthDialog
import com.alvaza.app.idiom.dialog.ForceExitDialog
import com.alvaza.app.idiom.dialog.MaintainDialog
import com.alvaza.app.idiom.dialog.NoNetDialog
import com.alvaza.app.idiom.dialog.OpenGPSDialog
import com.alvaza.app.idiom.log.AppLogger
import com.alvaza.app.idiom.main.MainActivity
import com.alvaza.app.idiom.util.ActivityUtils
import com.alvaza.app.idiom.util.PrivacyHelper
import com.alvaza.app.idiom.view.SplashProgressbar
import com.alvaza.bridge.UtilsUnityLog
import com.alvaza.bridge.UtilsUnityPhone
import com.model.base.core.BaseModelFactory
import com.model.base.core.config.CloudConfig
import com.unity3d.player.UnityPlayerActivity
import com.quaretor.knowledge.dduo.R
import java.io.Serializable

class SplashActivity : CMSplashActivity() {

    /**
     * Preference key that onSplashPermissionGet sets to true.
     */
    private val VALUE_STRING_GET_PERMISSION = "permissioned"

    private var progressBar: SplashProgressbar? = null

    private val mIConfigMgrListener: IConfigMgrListener
    private val mConfigMgr: IConfigMgr
    private var mIsLogin: Boolean = false
    /**
     * Set only by the config listener. goMainProgress needs both this and mIsLogin.
     */
    private var mCanGoToProgress = false
    /**
     * Kept so onStart can check whether GPS was switched on while this dialog is showing.
     */
    private var mLocationDialog: Dialog? = null
    private val mLoopTextList = listOf(
        "正在请求数据...",
        "正在加载答题资源...",
        "正在解析美术资源...",
        "正在加载游戏资源...",
        "正在加载数据..."
    )
    /**
     * Kept so a later startTextLoop or onDestroy can stop the running timer.
     */
    private var mTextLoopTimer: LoopTimer? = null

    /**
     * The config manager is obtained at construction so onCreate can register the listener built
     * here.
     */
    init {
        mConfigMgr = LogicFactory.getInstance().createInstance(IConfigMgr::class.java)
        mIConfigMgrListener = object : IConfigMgrListener {
            override fun onRequestConfigAsyncComplete(
                valueRequestComplete: Boolean, from: String?
            ) {
                if (!TextUtils.isEmpty(from)) {
                    // Only completions tagged with this origin continue; any other non-empty
                    // origin is ignored.
                    if (from == "permission_after_req_config") {
                        // The fetched config is saved into the CloudConfig model first, because
                        // goMainProgress and jumpMain read their flags from that model.
                        val cloudConfig = mConfigMgr.getConfig()
                        if (cloudConfig != null) {
                            BaseModelFactory.sInstance
                                .createInstance(CloudConfig::class.java).saveConfig(
                                    cloudConfig
                                )
                        }
                        mCanGoToProgress = true
                        UtilsUnityLog.sendLog()
                        goMainProgress()
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)
        AppLogger.instance.init()
        // Registers the listener with this activity as its owner, so config completions reach it.
        mConfigMgr.addListener(this, mIConfigMgrListener)
        progressBar = findViewById(R.id.splash_pb)
        // On success, control enters goToMain. On failure, delayFinish either continues, if fine
        // location is granted, or exits after two seconds.
        MyFactory.sInstance
            .createInstance(GpsDataProvider::class.java).addListener(
                this,
                object : GpsDataListener {
                    override fun onSuccess() {
                        goToMain()
                    }

                    override fun onFailure() {
                        ToastUtils.show("定位失败,请重新进入")
                        delayFinish()
                    }
                })
    }

    override fun requestAd() {

    }

    /**
     * Splash ads are off: no request, no ad, and no delay before continuing.
     */
    override fun canRequestSplashAd(): Boolean {
        return false
    }

    override fun getDelayTime(): Long {
        return 0L
    }

    /**
     * Skips the login when it has already succeeded, which goMainProgress then needs together with
     * the config flag.
     */
    override fun goToMain() {
        if (mIsLogin)
            goMainProgress()
        else
            login()
    }

    override fun getSplashAdKey(): String {
        return "splash_ad"
    }

    fun login() {
        LoginRequester.login { code, success, message ->
            if (!success) {
                // These two codes show the server message, or a fallback text, and go no further:
                // there is no retry and no navigation.
                if (code == 4000 || code == 9000) {
                    ToastUtils.show(message ?: "设备存在作弊异常，已封禁")
                } else {
                    // Any other failure shows the code and opens NoNetDialog, whose retry calls
                    // login again, so this repeats until it succeeds or hits a blocking code.
                    ToastUtils.show("返回错误:$code")
                    checkNet { login() }
                }
            } else {
                mIsLogin = true
                goMainProgress()
            }
        }
    }

    private fun goMainProgress() {
        // If either async path has not finished, this call does nothing; the path that finishes
        // second calls it again and goes ahead.
        if (mCanGoToProgress && mIsLogin) {
            val config = BaseModelFactory.sInstance.createInstance(CloudConfig::class.java)
            // Checks run in order and the first match wins. For example, blocked developer
            // settings that are open force an exit even if maintenance is also on.
            if (config.isDevelopBlocked() && UtilsUnityPhone.isOpenDevelopSetting()) {
                val dialog = ForceExitDialog(this, false)
                dialog.show(true, true)
            } else if (config.isSmBlocked() && !UtilsUnityPhone.isSmEnable()) {
                val dialog = ForceExitDialog(this, true)
                dialog.show(true, true)
            } else if (config.isMaintaining()) {
                val dialog = MaintainDialog(this)
                dialog.show(true, true)
            } else if (config.needAuth() && !AuthDialog.isAuthed()) {
                // The auth dialog continues to jumpMain only through its completion callback.
                AuthDialog(this) { jumpMain() }.show(true, true)
            } else {
                jumpMain()
            }
        }
    }

    private fun jumpMain() {
        val config = BaseModelFactory.sInstance
            .createInstance(CloudConfig::class.java)
        val list = config.getBlockList()
        // With a null or empty block list, the app goes straight to the Unity player with no
        // transition animation; otherwise it opens MainActivity.
        if (list == null || list.isEmpty()) {
            startActivity(Intent(this, UnityPlayerActivity::class.java))
            finish()
            overridePendingTransition(0, 0)
        } else {
            val wifiStatus = intent?.getIntExtra("notification_wifi_status", -1)
            val from = intent?.getStringExtra("from")
            val intent = Intent(this, MainActivity::class.java)
            // -1 is the default for a missing extra, so the status is forwarded only when it was
            // present. A null activity intent also passes and puts a null extra.
            if (wifiStatus == null || wifiStatus != -1) {
                intent.putExtra("notification_wifi_status", wifiStatus as Serializable?)
            }
            if (!ActivityUtils.shouldResetTask()) {
                // Plain assignment replaces any flags. NEW_TASK is added below because CLEAR_TASK
                // only takes effect together with it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            intent.putExtra("from", from)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // Does anything only while the GPS dialog is showing. If GPS is now on, the dialog closes
        // and the permission flow continues; if not, the dialog stays.
        if (mLocationDialog?.isShowing == true) {
            val isGPSOpen =
                MyFactory.sInstance
                    .createInstance(GpsDataProvider::class.java).isGpsOpen()
            if (isGPSOpen) {
                mLocationDialog?.dismiss()
                _requestPermission()
            }
        }
    }

    override fun getPolicyDialogContent(): SpannableString {
        return SplashTexts.policyContent()
    }

    override fun onUserAgreePolicy() {
        PrivacyHelper.instance.agree(HApplication.app.context())
    }

    override fun onUserRefusePolicy() {
        finish()
    }

    override fun getSplashAdContainer(): ViewGroup {
        return findViewById(cm.lib.R.id.fl_ad)
    }

    override fun requestPermission() {
        val isGPSOpen =
            MyFactory.sInstance
                .createInstance(GpsDataProvider::class.java).isGpsOpen()
        // Permissions are requested only once GPS is on. Otherwise the GPS dialog is shown and
        // kept for onStart.
        if (isGPSOpen) {
            _requestPermission()
        } else {
            val dialog = OpenGPSDialog(this)
            dialog.show(true, true)
            mLocationDialog = dialog
        }
    }

    private fun _requestPermission() {
        val mgr = LogicFactory.getInstance().createInstance(IConfigMgr::class.java)
        // When a request is needed, the requester is run and the requesting state is marked.
        // Otherwise the current grant state is checked directly with allGranted.
        if (mgr.needRequestPermission()) {
            setMIsRequestingPermission(true)
            PermissionRequester.request(
                this,
                getPermissions()
            ) { success, grantedList, deniedList ->
                onPermissionResult(
                    success
                )
            }
        } else {
            setMIsRequestingPermission(false)
            onPermissionResult(
                PermissionUtils.allGranted(
                    getPermissions()
                )
            )
        }
    }

    override fun getPermissionDialogContent(): SpannableString {
        return SplashTexts.permissionContent()
    }

    override fun getPermissions(): List<String> {
        return SplashTexts.permissionList()
    }

    /**
     * Both a rationale prompt and a denial go to delayFinish, which still continues if fine
     * location alone is granted.
     */
    override fun onPermissionRation(permission: List<String>?) {
        delayFinish()
    }

    override fun onPermissionDenied(permission: List<String>?) {
        delayFinish()
    }

    private fun delayFinish() {
        // Fine location is the only permission checked here. Other denied permissions do not stop
        // the app from continuing.
        if (PermissionRequester.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            onSplashPermissionGet()
        } else {
            ToastUtils.show("未取得相关授权,将自动退出")
            // Shows the toast, then finishes the activity after a 2000 ms delay.
            CMLibFactory.getInstance().createInstance(LoopTimer::class.java)
                .start(2000, 0) {
                    finish()
                }
        }
    }

    override fun onSplashPermissionGet() {
        PrefUtils.putBoolean(VALUE_STRING_GET_PERMISSION, true)
        val provider =
            MyFactory.sInstance.createInstance(GpsDataProvider::class.java)
        // The outcome comes back through the GpsDataListener registered in onCreate.
        provider.prepare()
        startTextLoop()
    }


    private fun checkNet(retry: () -> Unit) {
        val dialog = NoNetDialog(this) { retry() }
        // The dialog cannot be cancelled or dismissed by touch, so retry is the only way out of
        // it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show(true, true)
    }

    private fun startTextLoop() {
        // Posted to the decor view so the work runs on the UI thread, where findViewById and the
        // view updates belong.
        window.decorView.post {
            val pb = findViewById<SplashProgressbar>(R.id.splash_pb)
            // Stops any earlier loop so that repeated calls never leave two timers writing to the
            // bar.
            mTextLoopTimer?.stop()
            var position = 0
            mTextLoopTimer =
                CMLibFactory.getInstance().createInstance(LoopTimer::class.java)
                    .apply {
                        // Cycles the loading hint every two seconds
                        start(0, 2000) {
                            // position grows by one each tick and the modulo wraps it. For
                            // example, position 7 gives 7 % 5 = 2, which is the third hint.
                            pb.setText(mLoopTextList[position++ % mLoopTextList.size])
                        }
                    }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the text loop so it does not keep updating a destroyed view.
        mTextLoopTimer?.stop()
    }

}
