/*
 * Runs the login request on a worker thread and hands the outcome to a callback. login gives a
 * LoginTask to the shared ThreadPool. The task's run builds and encodes the parameters, posts
 * them, and reads the response twice: first as a generic BaseBean for ParamEncoder.checkCode, then
 * as BaseBean<LoginResult>. It then stores the token and the force-login and WeChat flags through
 * ResponseUtils, and posts a Message back through the same pool. onComplete turns that Message
 * into the next(code, isSuccess, msg) call, so the callback runs only after run has posted.
 */
package com.alvaza.app.idiom.core.login

import android.os.Message
import android.text.TextUtils
import cm.lib.CMLibFactory
import cm.lib.core.intf.ICMHttp
import cm.lib.core.intf.ThreadPool
import cm.lib.core.intf.ThreadTask
import cm.lib.utils.DeviceUtils
import cm.lib.utils.EventLogger
import cm.lib.utils.JsonUtils
import cm.lib.utils.PrefUtils
import cm.lib.utils.StringUtils
import cm.logic.utils.ShumengUtils
import com.alvaza.app.idiom.api.ApiUrls
import com.alvaza.app.idiom.bean.LoginResult
import com.alvaza.app.idiom.core.MyFactory
import com.alvaza.app.idiom.core.gps.GpsDataProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.model.base.bean.BaseBean
import com.model.base.core.BaseModelFactory
import com.model.base.core.config.CloudConfig
import com.model.base.utils.ChannelUtils
import com.model.base.utils.ParamEncoder
import com.model.base.utils.ResponseUtils
import org.json.JSONObject

/**
 * 登录服务
 */
object LoginRequester {

    /**
     * The pool is kept so that run can post its result Message through the same ThreadPool that
     * executes the task.
     */
    class LoginTask(private val threadPool: ThreadPool, private val next: (code:Int, isSuccess:Boolean, msg:String?)->Unit) : ThreadTask() {
        override fun onComplete(msg: Message?) {
            super.onComplete(msg)
            // Only what == 1 counts as success. Every other code is reported as a failure and
            // passed through as is, including 4000 and the 0 that run sends when the body is empty
            // or unparseable. For example, what=1 and obj="ok" give next(1, true, "ok"), while a
            // null Message gives next(0, false, null).
            when(msg?.what){
                4000->next(4000,false,msg?.obj as String?)
                1->next(1,true,msg?.obj as String?)
                else->next(msg?.what?:0,false,msg?.obj as String?)
            }
        }

        override fun run() {
            val params = mutableMapOf<String, String>()
            val referral = ChannelUtils.getAppChannel(CMLibFactory.getApplication())
            params["referrer_source"] = referral
            params["login_time"] = System.currentTimeMillis().toString()

            var shumengID = DeviceUtils.getShumengId()
            // The id is fetched again when it is empty or made only of zeros: "0000" filters down
            // to "", so the library is initialised if needed and asked for a fresh id.
            if (shumengID.isNullOrEmpty() || shumengID.filter { it != '0' }.isNullOrEmpty()) {
                if(!ShumengUtils.isInitialized()){
                    ShumengUtils.init(MyFactory.application)
                }
                shumengID = ShumengUtils.getShumengId(MyFactory.application)
            }
            params["shumeng_id"] = shumengID
            // shumeng_data is sent only when cloud config enables it; otherwise the "param" entry
            // logged below is null.
            if (BaseModelFactory.sInstance.createInstance(CloudConfig::class.java).isShumengDataEnabled()) {
                params["shumeng_data"] = ShumengUtils.getShumengData("login")
            }
            params["edition"] = "1"
            params["chance_plan"] = BaseModelFactory.sInstance.createInstance(CloudConfig::class.java).getChancePlan().toString()
            params["gps_data"] = MyFactory.sInstance.createInstance(GpsDataProvider::class.java).getGpsData()
            var jsonObject = JSONObject()
            JsonUtils.put(jsonObject, "param", params["shumeng_data"])
            EventLogger.log("login", "para", jsonObject)
            val url = ApiUrls.getLoginUrl(ApiUrls.getBaseUrl())
            // The encoded map, not the raw params, is both logged and posted.
            val enCodeParams = ParamEncoder.encode(params)
            var jb1 = JSONObject()
            JsonUtils.put(jb1, "url", url)
            JsonUtils.put(jb1, "data", enCodeParams.toString())
            EventLogger.log("requestData","request",jb1)
            // Both timeouts are 12000 ms.
            var result = CMLibFactory.getInstance().createInstance(ICMHttp::class.java)
                .post(url, enCodeParams, null, 12000, 12000, true, false)
            // This first parse only supplies the code for checkCode. If the body is empty or the
            // JSON is invalid, baseResult stays null and 0 is passed on.
            var baseResult: BaseBean<Any>? = null
            try {
                val body = ResponseUtils.getBody(result)
                if (body.isNotEmpty()) {
                    val type = object : TypeToken<BaseBean<Any>>() {}.type
                    baseResult = Gson().fromJson<BaseBean<Any>>(body, type)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ParamEncoder.checkCode(baseResult?.code ?: 0)
            // The response log uses the raw content when getBody returns nothing.
            val enBody = if (StringUtils.isNotEmpty(ResponseUtils.getBody(result))) ResponseUtils.getBody(result) else result.getContent()
            var jb = JSONObject()
            JsonUtils.put(jb, "url", url)
            JsonUtils.put(jb, "data", ParamEncoder.decode(enBody).toString())
            EventLogger.log("requestData","response",jb)
            ResponseUtils.checkBody(ResponseUtils.getBody(result))
            // The body is read again after checkBody, so the LoginResult parse uses whatever
            // getBody returns at that point.
            val deBody = ResponseUtils.getBody(result)
            var loginResult: BaseBean<LoginResult>? = null
            // code stays 0 when the body is empty or fails to parse, which onComplete reports as a
            // failure.
            var code = 0
            try {
                if (deBody.isNotEmpty()) {
                    val type = object : TypeToken<BaseBean<LoginResult>>() {}.type
                    loginResult = Gson().fromJson<BaseBean<LoginResult>>(deBody, type)
                    code = loginResult?.code ?: 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (code == 1) {
                var jsonObject = JSONObject()
                JsonUtils.put(jsonObject, "msg", code.toString())
                EventLogger.log("login", "success", jsonObject)
            } else {
                var jsonObject = JSONObject()
                JsonUtils.put(jsonObject, "msg", code.toString())
                EventLogger.log("login", "failed", jsonObject)
            }
            val accessToken = loginResult?.data?.access_token ?: ""
            // 日志中不输出token明文
            EventLogger.log("login", "token::" + (if (accessToken.isEmpty()) "" else "***"), null)
            EventLogger.log("login", "wechat_bind::" + loginResult?.data?.wechat_bind, null)
            // 保存接口token
            if (!TextUtils.isEmpty(loginResult?.data?.access_token)) {
                PrefUtils.putString("access_token_key", loginResult?.data?.access_token)
                ResponseUtils.saveToken(loginResult?.data?.access_token)
            }
            // 被强制登录的账号
            ResponseUtils.setForceLogin(code == 4000)
            // 是否绑定了微信
            ResponseUtils.setWechatBound(loginResult?.data?.wechat_bind == 1)
            // The Message carries the response code in what and the server's msg in obj;
            // onComplete unpacks both.
            threadPool.postMessage(this, Message().apply { what=code ; obj=loginResult?.msg })
        }
    }

    /**
     *  登录
     */
    fun login(next: (code:Int, isSuccess:Boolean, msg:String?)->Unit) {
        EventLogger.log( "login","request",null)
        // The task is executed on the pool that CMLibFactory supplies.
        val threadPool = CMLibFactory.getInstance().createInstance(ThreadPool::class.java)
        threadPool.execute(LoginTask(threadPool,next))
    }

}
