/*
 * A real-name check dialog that cannot be cancelled. It stays open until the name and ID number
 * pass local format checks and, when cloud config enables it, a remote check through
 * AuthUtils.requestAuth. On success it stores has_authed, which isAuthed reads, then dismisses and
 * runs onNext. isAuthing ignores taps while a request is outstanding.
 */
package com.alvaza.app.idiom.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import cm.lib.utils.PrefUtils
import cm.lib.utils.ToastUtils
import com.DefaultCompany.UnityIdiom.R
import com.DefaultCompany.UnityIdiom.databinding.DialogAuthBinding
import com.alvaza.app.idiom.bean.AuthResult
import com.alvaza.app.idiom.util.AuthUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.model.base.base.BaseDialog
import com.model.base.core.BaseModelFactory
import com.model.base.core.config.CloudConfig

class AuthDialog(val activity: Activity, val onNext:() ->Unit = {}) : BaseDialog<DialogAuthBinding>(activity) {

    companion object {
        /**
         * Returns false until some submit has succeeded, whether remotely or with auth disabled.
         */
        fun isAuthed():Boolean{
            return PrefUtils.getBoolean("has_authed")
        }
    }

    override fun getViewBinding(inflater: LayoutInflater): DialogAuthBinding {
        return DialogAuthBinding.inflate(inflater)
    }

    // Set just before the request starts and cleared on the UI thread when the callback arrives.
    var isAuthing = false

    override fun init() {
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.or(View.SYSTEM_UI_FLAG_FULLSCREEN)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        viewBinding.tvSubmit.setOnClickListener {
            if(isAuthing){
                return@setOnClickListener
            }
            // The format checks come before isAuthing is set, so bad input can be corrected and
            // submitted again.
            val name = findViewById<EditText>(R.id.et_name).text.toString()
            if(isRightName(name).not()){
                ToastUtils.show("个人信息有误")
                return@setOnClickListener
            }
            val idcard = findViewById<EditText>(R.id.et_idcard).text.toString()
            if(isIDNO(idcard).not()){
                ToastUtils.show("个人信息有误")
                return@setOnClickListener
            }
            isAuthing = true
            // With auth disabled in cloud config, passing the local format checks alone marks the
            // user as authed.
            if(!BaseModelFactory.sInstance.createInstance(CloudConfig::class.java).isAuthEnabled()){
                PrefUtils.putBoolean("has_authed",true)
                dismiss()
                onNext()
                return@setOnClickListener
            }
            AuthUtils.requestAuth(name,idcard) {
                // Switches to the UI thread before touching the flag, the dialog or toasts.
                activity.runOnUiThread {
                    isAuthing = false
                    var result: AuthResult? = null
                    try {
                        // A null or empty response, or invalid JSON, leaves result null and shows
                        // the failure toast.
                        if (it?.isNotEmpty() == true) {
                            val type = object : TypeToken<AuthResult>() {}.type
                            result = Gson().fromJson<AuthResult>(it, type)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if(result == null){
                        ToastUtils.show("验证失败")
                        return@runOnUiThread
                    }
                    // Success needs both error_code 0 and isok true.
                    if(result.error_code == 0 && result.result?.isok == true){
                        PrefUtils.putBoolean("has_authed",true)
                        dismiss()
                        onNext()
                        ToastUtils.show("认证成功")
                    }else{
                        ToastUtils.show("验证失败")
                    }
                }
            }
        }
    }

    // Accepts only ideographs in U+4E00–U+9FA5, optionally split by exactly one "·" or "•" with
    // ideographs on both sides. "张三" and "阿卜·杜拉" pass, while "张·三·丰" fails.
    private fun isRightName(name: String): Boolean {
        if (name.contains("·") || name.contains("•")) {
            val regex = Regex("^[\\u4e00-\\u9fa5]+[\\·\\•][\\u4e00-\\u9fa5]+$")
            return regex.matches(name)
        } else {
            return Regex("^[\\u4e00-\\u9fa5]+$").matches(name)
        }
    }

    // Checks 18 characters: a two-digit region prefix from the listed ranges, four digits, a year
    // 19xx or 20xx, month 01–12, day 01–31, three digits, and a final digit or X/x. Only the
    // format is checked, so "110101199001011234" passes, and so does a date such as 19900231.
    fun isIDNO(idno: String): Boolean {
        val regex = ("((1[1-5]|2[1-3]|3[1-7]|4[1-6]|5[0-4]|6[1-5]|8[1-3])\\d{4})" +
                "((19|20)\\d{2})(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])(\\d{3}([0-9xX]))")
        return idno.matches(regex.toRegex())
    }
}
