// Stand-in for the cm.logic SDK (not served by any registry): the splash screen base.
package cm.logic.tool

import android.app.AlertDialog
import android.os.Bundle
import android.text.SpannableString
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import cm.lib.utils.PermissionRequester
import cm.lib.utils.PrefUtils
import cm.logic.LogicFactory
import cm.logic.core.config.api.IConfigMgr
import cm.logic.utils.PermissionUtils

/**
 * The policy dialog (once agreed, later starts skip it), then the permission step: an explaining
 * dialog unless all is granted, then [requestPermission]. [onPermissionResult] asks for the cloud
 * config, tagged "permission_after_req_config", and goes on.
 */
abstract class CMSplashActivity : AppCompatActivity() {
    private var mIsRequestingPermission = false

    fun setMIsRequestingPermission(requesting: Boolean) {
        mIsRequestingPermission = requesting
    }

    abstract fun requestAd()
    abstract fun canRequestSplashAd(): Boolean
    abstract fun getDelayTime(): Long
    abstract fun goToMain()
    abstract fun getSplashAdKey(): String
    abstract fun getSplashAdContainer(): ViewGroup
    abstract fun getPolicyDialogContent(): SpannableString
    abstract fun onUserAgreePolicy()
    abstract fun onUserRefusePolicy()
    abstract fun getPermissionDialogContent(): SpannableString
    abstract fun getPermissions(): List<String>
    abstract fun requestPermission()
    abstract fun onPermissionRation(permission: List<String>?)
    abstract fun onPermissionDenied(permission: List<String>?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (PrefUtils.getBoolean(KEY_POLICY_AGREED)) {
            permissionStep()
        } else {
            AlertDialog.Builder(this).setMessage(getPolicyDialogContent()).setCancelable(false)
                .setPositiveButton("同意") { _, _ ->
                    PrefUtils.putBoolean(KEY_POLICY_AGREED, true)
                    onUserAgreePolicy()
                    permissionStep()
                }
                .setNegativeButton("不同意") { _, _ -> onUserRefusePolicy() }
                .show()
        }
    }

    private fun permissionStep() {
        if (PermissionUtils.allGranted(getPermissions())) {
            requestPermission()
        } else {
            AlertDialog.Builder(this).setMessage(getPermissionDialogContent()).setCancelable(false)
                .setPositiveButton("确定") { _, _ -> requestPermission() }
                .show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (mIsRequestingPermission) {
            mIsRequestingPermission = false
            PermissionRequester.onRequestPermissionsResult(this, requestCode, permissions)
        }
    }

    fun onPermissionResult(success: Boolean) {
        LogicFactory.getInstance().createInstance(IConfigMgr::class.java).requestConfigAsync("permission_after_req_config")
        val denied = getPermissions().filterNot { PermissionRequester.isGranted(this, it) }
        when {
            success -> onSplashPermissionGet()
            denied.any(::shouldShowRequestPermissionRationale) -> onPermissionRation(denied)
            else -> onPermissionDenied(denied)
        }
    }

    /** With the permissions in hand: the splash ad, or the main screen after the delay. */
    open fun onSplashPermissionGet() {
        if (canRequestSplashAd()) requestAd() else window.decorView.postDelayed(::goToMain, getDelayTime())
    }

    private companion object {
        const val KEY_POLICY_AGREED = "policy_agreed"
    }
}
