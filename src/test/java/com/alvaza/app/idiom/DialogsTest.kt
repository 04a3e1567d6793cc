/*
 * Runs AuthDialog, ForceExitDialog and WXEntryActivity in the activity that BackendTest supplies,
 * and checks the backend's recorded requests and Robolectric's toast, intent and process shadows.
 * Cloud settings are saved before a dialog is built. Backend answers are written as JSON files
 * into folder before the click that needs them. Time moves only when the main looper is idled.
 */
package com.alvaza.app.idiom

import android.content.ClipboardManager
import android.os.*
import android.view.View
import com.alvaza.app.idiom.AppDriver.Companion.idleUntil
import com.alvaza.app.idiom.dialog.AuthDialog
import com.alvaza.app.idiom.dialog.ForceExitDialog
import com.model.base.core.BaseModelFactory
import com.model.base.core.config.CloudConfig
import com.quaretor.knowledge.dduo.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DialogsTest : BackendTest() {
    /**
     * Saves raw JSON as the cloud config; a test that never calls it runs with no config saved.
     */
    private fun config(json: String) = BaseModelFactory.sInstance.createInstance(CloudConfig::class.java).saveConfig(json)

    /**
     * Advances the paused main looper by ms and runs, in order, each task that falls due in that
     * span.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Fills both fields with input that the local check accepts, and returns the binding rather
     * than the dialog.
     */
    private fun authDialog(onNext: () -> Unit) = AuthDialog(activity, onNext).apply { show(true, true) }.viewBinding.also {
        it.etName.setText("张三")
        it.etIdcard.setText("11010119900307123X")
    }

    @Test
    fun authDialogChecksInputThenTheRealNameAnswer() {
        config("""{"auth_enabled":true}""")
        var next = 0
        val auth = authDialog { next++ }
        // A Latin name must fail locally: the error toast appears and no request is recorded.
        auth.etName.setText("Tom")
        auth.tvSubmit.performClick()
        assertEquals("个人信息有误", toast())
        assertTrue(backend.requests.isEmpty())
        auth.etName.setText("张三")
        // The rounds are no answer file, then isok false, then isok true. Each round clicks twice,
        // yet only three requests are expected in all, so a repeated click sends nothing more.
        for (answer in listOf(null, """{"error_code":0,"result":{"isok":false}}""", """{"error_code":0,"result":{"isok":true}}""")) {
            answer?.let { File(folder, "real_name.json").writeText(it) }
            val toasts = ShadowToast.shownToastCount()
            auth.tvSubmit.performClick()
            auth.tvSubmit.performClick()
            // The toast count is taken before the clicks, so each round waits for its own answer
            // and not an earlier toast.
            idleUntil { ShadowToast.shownToastCount() > toasts }
        }
        assertEquals(3, backend.requests.size)
        assertEquals("张三", JSONObject(backend.requests[0].params)["name"])
        assertEquals("认证成功", toast())
        assertTrue(AuthDialog.isAuthed())
        assertFalse(auth.root.isAttachedToWindow)
        assertEquals(1, next)
    }

    @Test
    fun authDisabledAcceptsValidInputAtOnce() {
        var next = 0
        authDialog { next++ }.tvSubmit.performClick()
        assertTrue(AuthDialog.isAuthed())
        assertEquals(1, next)
        assertTrue(backend.requests.isEmpty())
    }

    @Test
    fun forceExitCountsDownThenEndsTheProcess() {
        val binding = ForceExitDialog(activity, true).apply { show(true, true) }.viewBinding
        assertEquals("设备存在作弊风险异常\n（请试玩新包）", binding.tvTitle.text)
        assertTrue(binding.tvDeviceId.text.startsWith("设备id: "))
        assertEquals(View.GONE, binding.llTips.visibility)
        // One read per second: the timer shows 4 after 1 s and 0 after 5 s, while the process is
        // still alive.
        assertEquals((4 downTo 0).map { "即将退出:$it" }, (4 downTo 0).map { idle(1000); binding.tvTimer.text.toString() })
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        // The sixth second finishes the activity and kills the process.
        idle(1000)
        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun forceExitOpensTheGroupOrCopiesItAndSureFinishes() {
        config("""{"show_tips":true,"qq":"10000","qq_key":"k1"}""")
        val binding = ForceExitDialog(activity, false).apply { show(true, true) }.viewBinding
        assertEquals("请关闭开发者模式再试", binding.tvTitle.text)
        assertEquals(View.VISIBLE, binding.llTips.visibility)
        binding.ivAdd.performClick()
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("%26k%3Dk1"))
        // From here on, starting an intent that no activity resolves throws, so the next click
        // takes the fallback path: it copies the group number and shows a toast.
        shadowOf(activity.application).checkActivities(true)
        binding.ivAdd.performClick()
        assertEquals("10000", activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("跳转失败，QQ群号已复制", toast())
        // Unlike the countdown, the sure button finishes the activity without ever killing the
        // process.
        binding.tvSure.performClick()
        assertTrue(activity.isFinishing)
        idle(10_000)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun weChatEntryHandsTheAnswerToTheSdkAndFinishes() {
        val app = activity.application
        // Sends a SendAuth response with code c1, plus the token extra, to WXEntryActivity through
        // the SDK's own channel.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            content = "weixin://sendresp"
            bundle = Bundle().also { SendAuth.Resp().apply { code = "c1" }.toBundle(it) }
            bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        })
        // Robolectric records the started intent instead of running it, so the entry activity is
        // built from that intent and taken through setup.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(entry.isFinishing)
    }
}
