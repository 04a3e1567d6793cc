/*
 * Drives the launch flow through AppDriver, with one driver per test and backend answers taken
 * from JSON files in the driver's response folder. start lets a test change driver settings such
 * as agree, grant, giveFix or location before launch. It also keeps the driver so that finish
 * releases it after every test. Each test then steps the main looper, or drives until a condition
 * holds, and checks the last started activity, toasts, dialogs or recorded requests.
 */
package com.alvaza.app.idiom

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.AlertDialog
import android.location.LocationManager.GPS_PROVIDER
import android.os.Bundle
import android.provider.Settings
import android.widget.TextView
import cm.lib.utils.DeviceUtils
import cm.lib.utils.PrefUtils
import com.alvaza.app.idiom.AppDriver.Companion.responses
import com.alvaza.app.idiom.dialog.*
import com.alvaza.app.idiom.main.MainActivity
import com.alvaza.app.idiom.view.SplashProgressbar
import com.model.base.utils.ResponseUtils
import com.quaretor.knowledge.dduo.R
import com.unity3d.player.UnityPlayerActivity
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private lateinit var driver: AppDriver

    @After
    fun finish() = driver.finish()

    /**
     * setup runs before launch, so its settings already hold at the splash's first step; extras go
     * into the launch itself.
     */
    private fun start(folder: File = responses(), extras: Bundle = Bundle(), setup: AppDriver.() -> Unit = {}) =
        AppDriver(folder).apply(setup).also { driver = it }.launch(extras)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun dialog() = ShadowDialog.getLatestDialog()

    private fun ended() = driver.started?.component?.className

    private fun finishing() = driver.splash.get().isFinishing

    private val unity = UnityPlayerActivity::class.java.name

    @Test
    fun sampleLaunchLogsInAndOpensUnity() {
        start(File("stubs/backend/sample")).drive()
        // single fails unless exactly one login request went out.
        val login = JSONObject(driver.backend.requests.single { it.path.endsWith("/login") }.params)
        listOf("referrer_source", "login_time", "shumeng_id", "edition", "chance_plan").forEach { assertTrue(it, login.has(it)) }
        assertEquals("120.16,30.25", login["gps_data"])
        assertEquals("sample-token", ResponseUtils.getToken())
        assertEquals(unity, ended())
        assertTrue(finishing())
    }

    @Test
    fun blockListOpensMainWithExtrasGivenAtLaunch() {
        start(responses("""{"block_list":["x"]}"""), Bundle().apply { putString("from", "push"); putInt("notification_wifi_status", 3) }).drive()
        assertEquals(MainActivity::class.java.name, ended())
        assertEquals("push", driver.started!!.getStringExtra("from"))
        assertEquals(3, driver.started!!.getIntExtra("notification_wifi_status", -1))
        // Clears the recorded intents and relaunches without extras, so notification_wifi_status
        // from the first launch must not reach the second.
        driver.intents.clear()
        driver.launch().drive()
        assertFalse(driver.started!!.hasExtra("notification_wifi_status"))
    }

    @Test
    fun policyRefusalFinishesAndAgreementIsKept() {
        // With agree false, the policy AlertDialog is expected, and its text must match
        // SplashTexts.policyContent().
        start { agree = false }.step(10)
        val policy = dialog() as AlertDialog
        assertEquals(SplashTexts.policyContent().toString(), shadowOf(policy).message.toString())
        policy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        driver.step(10)
        assertTrue(finishing())
        // A refusal stores nothing, so the relaunch asks again. Accepting stores agreed_at, and
        // the third launch moves on to the permission text.
        driver.launch().step(10)
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.step(10)
        assertTrue(driver.app.getSharedPreferences("privacy", 0).contains("agreed_at"))
        driver.launch().step(10)
        assertEquals(SplashTexts.permissionContent().toString(), shadowOf(dialog() as AlertDialog).message.toString())
    }

    @Test
    fun deniedLocationFinishesTwoSecondsAfterTheToast() {
        start { grant = emptyList() }.drive { toast() == "未取得相关授权,将自动退出" }
        // The exit is timed from the toast: the splash is not finished at 1.9 s but is finished by
        // 2.1 s.
        driver.step(1900)
        assertFalse(finishing())
        driver.step(200)
        assertTrue(finishing())
    }

    @Test
    fun fineLocationAloneGoesOnWithoutAsking() {
        // With need_request_permission false and fine location already granted, no permission
        // request may reach the system.
        PrefUtils.putBoolean("need_request_permission", false)
        start { shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION) }.drive()
        assertNull(shadowOf(driver.splash.get()).lastRequestedPermission)
        assertEquals(unity, ended())
    }

    @Test
    fun gpsOffOpensSettingsAndGoesOnWhenBack() {
        start { location.setProviderEnabled(GPS_PROVIDER, false) }.drive()
        assertTrue(driver.intents.any { it.action == Settings.ACTION_LOCATION_SOURCE_SETTINGS })
        // Exactly one OpenGPSDialog is expected, already dismissed, and the flow then goes on to
        // Unity.
        val gpsDialogs = ShadowDialog.getShownDialogs().filterIsInstance<OpenGPSDialog>()
        assertEquals(1, gpsDialogs.size)
        assertFalse(gpsDialogs[0].isShowing)
        assertEquals(unity, ended())
    }

    @Test
    fun hintsCycleAndAMissingFixPreparesAgain() {
        // No fix is given, so the test drives until the splash listens for GPS updates.
        start { giveFix = false }.drive { driver.location.getLocationUpdateListeners(GPS_PROVIDER).isNotEmpty() }
        driver.step(10)
        // The hint text is the second child of the progress bar.
        val hint = driver.splash.get().findViewById<SplashProgressbar>(R.id.splash_pb).getChildAt(1) as TextView
        val hints = listOf("正在请求数据...", "正在加载答题资源...", "正在解析美术资源...", "正在加载游戏资源...", "正在加载数据...", "正在请求数据...")
        // Reads at 0, 2, 4, 6, 8 and 10 s, which give five hints and then the first one again: a
        // two-second cycle.
        assertEquals(hints, hints.indices.map { if (it > 0) driver.step(2000); hint.text.toString() })
        // At 16 s the wait for a fix ends with a failure toast, while GPS is still listened to and
        // the splash stays open.
        driver.step(6000)
        assertEquals("定位失败,请重新进入", toast())
        assertTrue(driver.location.getLocationUpdateListeners(GPS_PROVIDER).isNotEmpty())
        assertFalse(finishing())
    }

    @Test
    fun bannedLoginStopsWithItsMessage() {
        start(responses(login = """{"code":4000,"msg":"账号已封禁"}""")).drive { toast() == "账号已封禁" }
        // A second direct login() call gets code 9000, which shows a fixed cheat message rather
        // than text from the server.
        File(driver.responses, "login.json").writeText("""{"code":9000}""")
        driver.splash.get().login()
        driver.drive { toast() == "设备存在作弊异常，已封禁" }
        // Half a second later there is no other toast, no network dialog and no started activity:
        // a ban stops the flow.
        driver.step(500)
        assertEquals("设备存在作弊异常，已封禁", toast())
        assertTrue(ShadowDialog.getShownDialogs().none { it is NoNetDialog })
        assertNull(driver.started)
    }

    @Test
    fun failedLoginRetriesFromTheNetworkDialogAfterTheConfig() {
        start(responses(login = """{"code":500}""")).drive { dialog() is NoNetDialog }
        // Code 500 appears in the toast, and NoNetDialog comes up.
        assertEquals("返回错误:500", toast())
        driver.step(500)
        assertNull(driver.started)
        // Retrying after the answer file is rewritten stores t2 under access_token_key and reaches
        // Unity.
        File(driver.responses, "login.json").writeText("""{"code":1,"data":{"access_token":"t2"}}""")
        (dialog() as NoNetDialog).viewBinding.tvRetry.performClick()
        driver.drive()
        assertEquals("t2", PrefUtils.getString("access_token_key"))
        assertEquals(unity, ended())
    }

    @Test
    fun loginBeforeTheConfigWaitsForIt() {
        // With agree and giveFix false, the flow is held while login() runs directly. Its token
        // gets saved, but nothing opens until agreement.
        start { agree = false; giveFix = false }.splash.get().login()
        driver.drive { PrefUtils.getString("access_token_key") != null }
        driver.step(500)
        assertNull(driver.started)
        driver.agree = true
        driver.drive()
        assertEquals(unity, ended())
    }

    @Test
    fun checksStopTheFlowInOrder() {
        val config = File(start(responses("""{"develop_blocked":true,"sm_blocked":true,"maintaining":true,"need_auth":true}""")) {
            Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        }.responses, "config_data.json")
        // Developer mode is checked first, so its ForceExitDialog title wins even though every
        // flag is set.
        driver.drive { dialog() is ForceExitDialog }
        assertEquals("请关闭开发者模式再试", (dialog() as ForceExitDialog).viewBinding.tvTitle.text)
        Settings.Global.putInt(driver.app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0)
        PrefUtils.putString(DeviceUtils.KEY_SHUMENG_ID, "0000")
        // ShadowDialog keeps every dialog ever shown, so the test waits for a second
        // ForceExitDialog rather than matching the first one.
        driver.launch().drive { ShadowDialog.getShownDialogs().count { it is ForceExitDialog } == 2 }
        assertEquals("设备存在作弊风险异常\n（请试玩新包）", (dialog() as ForceExitDialog).viewBinding.tvTitle.text)
        // Dropping the flags one at a time brings the maintenance dialog next, then the auth
        // dialog, with no activity started.
        config.writeText("""{"code":1,"data":{"maintaining":true,"need_auth":true}}""")
        driver.launch().drive { dialog() is MaintainDialog }
        config.writeText("""{"code":1,"data":{"need_auth":true}}""")
        driver.launch().drive { dialog() is AuthDialog }
        assertNull(driver.started)
        val auth = dialog() as AuthDialog
        auth.viewBinding.etName.setText("张三")
        auth.viewBinding.etIdcard.setText("11010119900307123X")
        auth.viewBinding.tvSubmit.performClick()
        driver.step(10)
        assertEquals(unity, ended())
    }
}
