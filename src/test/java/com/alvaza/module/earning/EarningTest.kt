/*
 * Checks the earning module's award request, award dialog and rewarded-ad callbacks under
 * Robolectric, against the backend that BackendTest supplies. Award answers come from
 * receive_award.json in folder. answer writes that file, and tests delete it to leave a request
 * unanswered. Event reports are read back from ShadowLog under the EventReporter tag, where each
 * event is logged as its name followed by its values, joined by spaces.
 */
package com.alvaza.module.earning

import android.os.Looper
import android.view.View
import cm.lib.utils.MediationUtils
import cm.mediation.china.core.mediation.`in`.AdInfo
import com.alvaza.app.idiom.BackendTest
import com.alvaza.app.idiom.AppDriver.Companion.idleUntil
import com.alvaza.module.earning.bean.ReceiveAwardBean
import com.alvaza.module.earning.bean.RewardType
import com.alvaza.module.earning.core.ComponentFactory
import com.alvaza.module.earning.core.config.ActivityConfigManager
import com.alvaza.module.earning.core.receiveaward.ReceiveAwardApi
import com.alvaza.module.earning.core.receiveaward.ReceiveAwardListener
import com.alvaza.module.earning.core.rewardad.RewardAdController
import com.alvaza.module.earning.dialog.AwardResultDialog
import com.model.base.core.BaseModelFactory
import com.model.base.core.config.CloudConfig
import com.model.base.utils.ResponseUtils
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class EarningTest : BackendTest() {
    private fun answer(json: String) = File(folder, "receive_award.json").writeText(json)

    private fun reports() = ShadowLog.getLogsForTag("EventReporter").map { it.msg }

    @Test
    fun receiveAwardPostsItsParametersAndTellsListenersTheOutcome() {
        // These config values must reappear in the request body checked below.
        BaseModelFactory.sInstance.createInstance(CloudConfig::class.java)
            .saveConfig("""{"plan_id":7,"cash_out":1,"answer_cash_layer":2,"task_layer":3,"gold_cash_plan":4}""")
        ResponseUtils.saveToken("tk")
        val results = ArrayList<String>()
        val api = ComponentFactory.instance.createInstance(ReceiveAwardApi::class.java)
        api.addListener(object : ReceiveAwardListener {
            override fun onReceiveAwardFailed(sourceOf: String, code: Int, msg: String?) { results += "$sourceOf failed $code $msg" }
            override fun onReceiveAwardSuccess(sourceOf: String, bean: ReceiveAwardBean) { results += "$sourceOf got ${bean.money}" }
        })
        listOf("""{"code":1,"data":{"money":0.5}}""", """{"code":3,"msg":"已领取"}""", null).forEachIndexed { i, json ->
            json?.let(::answer) ?: File(folder, "receive_award.json").delete()
            api.startReceiveAward("s", 2, null, 9, null, "ad", "1.5", "tr")
            // Waits for round i's outcome before starting the next, so results keep the order of
            // the requests.
            idleUntil { results.size > i }
        }
        // An unanswered request reaches listeners as code 0 with a null message.
        assertEquals(listOf("s got 0.5", "s failed 3 已领取", "s failed 0 null"), results)
        val request = backend.requests[0]
        assertEquals("/api/v1/idiom/receive_award/${activity.packageName}", request.path)
        assertEquals("tk", request.token)
        // The body is compared as text, so both the key order and extend as an empty string are
        // checked.
        assertEquals(
            """{"plan_id":7,"cash_out":1,"type":2,"source_id":9,"extend":"","answer_cash_layer":2,"task_layer":3,""" +
                """"gold_cash_plan":4,"idenfy_id":"ad","ad_ecpm":"1.5","trans_id":"tr"}""", request.params
        )
    }

    @Test
    fun awardDialogShowsTheAwardAndClosesItsActivity() {
        // Amounts are shown with two decimals: 0.3 becomes +0.30元, and 12.5 and 7.5 become 12.50
        // and 7.50.
        answer("""{"code":1,"data":{"money":0.3,"balance_money":12.5,"cahsout_money_diff":7.5}}""")
        AwardResultDialog.launch(activity, RewardType.RED_PACKET_RAIN, "ad", "1.5", "tr")
        val dialog = ShadowDialog.getLatestDialog() as AwardResultDialog
        val binding = dialog.viewBinding
        idleUntil { binding.money.text.isNotEmpty() }
        assertEquals(listOf("+0.30元", "余额：12.50元", "还差7.50元即可提现"), listOf(binding.money, binding.totalMoney, binding.difference).map { it.text.toString() })
        // A fresh ActivityConfigManager sees the count and the pending reward, so the award is
        // stored outside any single instance.
        val config = ActivityConfigManager()
        assertEquals(1, config.redPacketRainCount())
        assertTrue(config.isRedPacketRainRewardPending())
        assertEquals(View.GONE, binding.close.visibility)
        // A failed award for another source must leave this dialog open.
        answer("""{"code":3}""")
        ComponentFactory.instance.createInstance(ReceiveAwardApi::class.java).startReceiveAward("other", 1, adId = "", adEcpm = "", transId = "")
        idleUntil { backend.requests.size == 2 }
        // After 2 s the close button is shown.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000))
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, binding.close.visibility)
        // keepOn closes the dialog, finishes its activity and reports the close event with 1 true.
        binding.keepOn.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
        assertTrue("event_type_earning_activity_close 1 true" in reports())
    }

    @Test
    fun failedAwardShowsTheMessageAndDismisses() {
        answer("""{"code":3,"msg":"活动已结束"}""")
        AwardResultDialog.launch(activity, RewardType.SHAKE, "ad", "1.5", "tr")
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast())
        // This failure's close event carries 2 and no further value.
        assertTrue("event_type_earning_activity_close 2" in reports())
        File(folder, "receive_award.json").delete()
        AwardResultDialog.launch(activity, RewardType.RED_PACKET_RAIN, "ad", "1.5", "tr")
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("网络异常，领取奖励失败", ShadowToast.getTextOfLatestToast())
        // A network failure shows a toast and dismisses the dialog but leaves the activity
        // running.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun rewardAdCallsBackOnceForEachShow() {
        val ads = MediationUtils.getAdManager()
        val controller = ComponentFactory.instance.createInstance(RewardAdController::class.java)
        val calls = ArrayList<String>()
        // Records each callback as key, ecpm and extra joined by spaces; an empty ecpm gives the
        // double space in k1  scene.
        val show = { key: String -> controller.showRewardAd(activity, key, "req", "scene", false) { id, ecpm, extra -> calls += "$key $ecpm $extra" } }
        // Nothing is loaded yet, so a toast appears and loading of k1 begins.
        show("k1")
        assertEquals("广告还没准备好，请稍后重试", ShadowToast.getTextOfLatestToast())
        assertTrue(ads.isAdLoading("k1"))
        shadowOf(Looper.getMainLooper()).idle()
        show("k1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("k1  scene"), calls)
        // For each key: load, show, impression, a close for video only, a reward for another key,
        // then the key's own reward.
        for ((key, type) in listOf("k2" to "rewarded_video", "k3" to "interstitial")) {
            ads.requestAd(key, "req")
            shadowOf(Looper.getMainLooper()).idle()
            show(key)
            val info = AdInfo(key, type, "id", "9", "x-$key")
            ads.notifyListener { it.onAdImpression(info) }
            if (type == "rewarded_video") ads.notifyListener { it.onAdClosed(info) }
            // A reward for a different key must not call back.
            ads.notifyListener { it.onAdReward(AdInfo("other", type, "id", "9", "")) }
            ads.notifyListener { it.onAdReward(info) }
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Each show called back exactly once, and loaded ads gave ecpm 9 and the ad's own extra.
        assertEquals(listOf("k1  scene", "k2 9 x-k2", "k3 9 x-k3"), calls)
    }
}
