/*
 * A dialog that cannot be cancelled: it explains why the app is closing, shows the device id, and
 * counts down before finishing the activity and killing the process. isShumeng selects the title,
 * either a device-risk message or a developer-mode message. The countdown runs on a LoopTimer held
 * in mTimer. The confirm button stops the timer and finishes the activity at once. The add button
 * opens a group-join link built from cloud config and falls back to copying the group number.
 */
package com.alvaza.app.idiom.dialog

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import cm.lib.CMLibFactory
import cm.lib.core.api.LoopTimer
import cm.lib.utils.DeviceUtils
import cm.lib.utils.ViewUtils
import com.DefaultCompany.UnityIdiom.databinding.DialogForceExitBinding
import com.model.base.base.BaseDialog
import com.model.base.core.BaseModelFactory
import com.model.base.core.config.CloudConfig
import com.toast.safe.util.SafeToast

class ForceExitDialog(val activity: Activity,val isShumeng:Boolean) : BaseDialog<DialogForceExitBinding>(activity) {
    override fun getViewBinding(inflater: LayoutInflater): DialogForceExitBinding {
        return DialogForceExitBinding.inflate(inflater)
    }

    /**
     * Seconds left. Each tick decrements mSec and then shows it, so ticks show 4, 3, 2, 1, 0, and
     * the sixth tick exits.
     */
    private var mSec = 5
    private var mTimer: LoopTimer? = null

    override fun init() {
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.or(View.SYSTEM_UI_FLAG_FULLSCREEN)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val binding = viewBinding
        binding.tvTitle.text = if(isShumeng)"设备存在作弊风险异常\n（请试玩新包）"else "请关闭开发者模式再试"
        binding.tvDeviceId.text = "设备id: ${DeviceUtils.getDeviceId(CMLibFactory.getApplication())}"
        // The countdown is stopped first, so this path finishes the activity without reaching
        // killProcess.
        binding.tvSure.setOnClickListener {
            mTimer?.stop()
            activity.finish()
        }
        // The tips row, including the add button, is shown only when cloud config enables it.
        ViewUtils.setVisible(binding.llTips, BaseModelFactory.sInstance.createInstance(CloudConfig::class.java).isShowTips())
        binding.ivAdd.setOnClickListener {
            joinQQGroup(
                BaseModelFactory.sInstance.createInstance(CloudConfig::class.java).qq,
                BaseModelFactory.sInstance.createInstance(CloudConfig::class.java).qqKey
            )
        }
        mTimer = CMLibFactory.getInstance().createInstance(LoopTimer::class.java)
        mTimer?.start(1000L, 1000L) {
            if (mSec > 0) {
                mSec--
                binding.tvTimer.text = "即将退出:" + mSec
            } else {
                mTimer?.stop()
                activity.finish()
                // Finishing the activity alone would leave the process running; this ends the
                // whole process.
                Process.killProcess(Process.myPid())
            }
        }
    }

    fun joinQQGroup(qq: String, key: String) {
        val intent = Intent()
        // The cloud-config key is appended to the already-encoded link as is.
        intent.data = Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key")
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            // startActivity throws when no installed app handles the link, so the group number is
            // copied instead. The toast is shown whether or not the copy succeeded.
            copyStr(qq)
            SafeToast.show(Toast.makeText(activity, "跳转失败，QQ群号已复制", Toast.LENGTH_LONG))
            // 未安装手Q或安装的版本不支持
        }
    }

    /**
     * Uses the text as both the clip label and its content, and returns false if any step throws.
     */
    private fun copyStr(copyStr: String): Boolean {
        return try {
            //获取剪贴板管理器：
            val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText(copyStr, copyStr)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            true
        } catch (e: Exception) {
            false
        }
    }
}
