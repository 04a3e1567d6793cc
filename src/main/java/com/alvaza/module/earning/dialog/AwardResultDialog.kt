/*
 * Shows the result of claiming a red-packet-rain or shake reward. On init it registers listeners,
 * sends a claim request through ReceiveAwardApi and starts a countdown from CountDownManager. The
 * claim listener fills the amount fields on success, or shows a toast and dismisses on failure.
 * The countdown listener reveals the close button at zero. The flags isClose, isRequestComplete
 * and isReceiveAwardSuccess carry state between these callbacks, the buttons and dismiss, which
 * detaches both listeners.
 */
package com.alvaza.module.earning.dialog

import android.app.Activity
import android.view.LayoutInflater
import cm.lib.utils.EventReporter
import cm.lib.utils.ResourceUtils
import cm.lib.utils.setVisible
import cm.lib.utils.ToastUtils
import com.alvaza.module.earning.track.RedPacketRainTracker
import com.alvaza.module.earning.track.RewardTracker
import com.alvaza.module.earning.track.ShakeTracker
import com.alvaza.module.earning.util.ActivityCloser
import com.alvaza.module.earning.bean.ReceiveAwardBean
import com.alvaza.module.earning.bean.RewardType
import com.alvaza.module.earning.core.countdown.CountDownListener
import com.alvaza.module.earning.core.countdown.CountDownManager
import com.alvaza.module.earning.core.active.ActiveRewardManager
import com.alvaza.module.earning.core.ComponentFactory
import com.alvaza.module.earning.core.config.ActivityConfigManager
import com.alvaza.module.earning.core.receiveaward.ReceiveAwardListener
import com.alvaza.module.earning.core.receiveaward.ReceiveAwardApi
import com.alvaza.module.earningActivity.R
import com.alvaza.module.earningActivity.databinding.DialogAwardResultBinding
import com.model.base.base.BaseDialog

class AwardResultDialog(
    val activity: Activity,
    private val rewardType: RewardType,
    private val adId: String,
    private val ecpm: String,
    private val transId: String
) : BaseDialog<DialogAwardResultBinding>(activity) {

    companion object {

        private const val SOURCE_OF_RED_PACKET_RAIN = "source_of_red_packet_rain"

        private const val SOURCE_OF_SHAKE = "source_of_shake"

        /**
         * Back presses and outside taps are disabled, so the dialog closes only through dismiss,
         * which runs on claim failure or from either button.
         */
        fun launch(activity: Activity, rewardType: RewardType, adId: String, ecpm: String, transId: String) {
            val dialog = AwardResultDialog(activity, rewardType, adId, ecpm, transId)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }

    }

    private val countDownManager =
        ComponentFactory.instance.createInstance(CountDownManager::class.java)

    private val receiveAwardManager =
        ComponentFactory.instance.createInstance(ReceiveAwardApi::class.java)

    private val activityConfigManager =
        ComponentFactory.instance.createInstance(ActivityConfigManager::class.java)

    /**
     * The countdown tick value at which the close button is revealed.
     */
    private val countDownEndValue = 0L

    /** 窗口是否关闭。 */
    private var isClose = false

    /** 领取奖励请求是否成功。 */
    private var isReceiveAwardSuccess = false

    /** 领取奖励请求是否完成。 */
    private var isRequestComplete = false

    override fun getViewBinding(inflater: LayoutInflater): DialogAwardResultBinding {
        return DialogAwardResultBinding.inflate(inflater)
    }

    /**
     * Listeners are attached before the request is sent and before the countdown starts, so a
     * result or tick that arrives at once is still handled.
     */
    override fun init() {
        initView()
        initListener()
        initData()
        countDownManager.start(0L, 1000L, 2L)
    }

    private fun initData() {
        // The source tag follows rewardType: RED_PACKET_RAIN sends the rain tag, and every other
        // type, not just SHAKE, sends the shake tag.
        receiveAwardManager.startReceiveAward(
            if (rewardType == RewardType.RED_PACKET_RAIN) SOURCE_OF_RED_PACKET_RAIN else SOURCE_OF_SHAKE,
            rewardType.value,
            null,
            null,
            "",
            adId,
            ecpm,
            transId
        )
    }

    private fun initListener() {
        countDownManager.addListener(countDownListener)
        receiveAwardManager.addListener(receiveAwardListener)
    }

    /**
     * ReceiveAwardApi reports results by source tag, so this filter accepts only the two tags this
     * dialog sends and ignores results for any other source.
     */
    private fun isSelfRequest(sourceOf: String): Boolean {
        return sourceOf.equals(SOURCE_OF_RED_PACKET_RAIN) || sourceOf.equals(SOURCE_OF_SHAKE)
    }

    private val receiveAwardListener = object : ReceiveAwardListener {
        // On failure the raw msg is preferred for both the tracker and the toast. Without it, the
        // tracker gets a fixed text and the toast gets a resource string; the dialog then
        // dismisses itself.
        override fun onReceiveAwardFailed(sourceOf: String, code: Int, msg: String?) {
            if (!isClose && isSelfRequest(sourceOf)) {
                isRequestComplete = true
                if (sourceOf == SOURCE_OF_RED_PACKET_RAIN) {
                    RedPacketRainTracker.reportError(msg ?: "网络异常：请求领取奖励失败")
                }
                ToastUtils.show(msg ?: ResourceUtils.getString(R.string.red_packet_rain_network_exception_hint))
                dismiss()
            }
        }

        override fun onReceiveAwardSuccess(sourceOf: String, bean: ReceiveAwardBean) {
            if (!isClose && isSelfRequest(sourceOf)) {
                // These flags feed the close button's abort report and the value passed to
                // notifyDialogClosed in dismiss.
                isRequestComplete = true
                isReceiveAwardSuccess = true
                from?.let {
                    RewardTracker.reportReceive(it, bean.money.toString())
                    RewardTracker.reportFinish(it)
                }
                if (sourceOf == SOURCE_OF_RED_PACKET_RAIN) {
                    RedPacketRainTracker.reportReceived()
                    val count = activityConfigManager.redPacketRainCount()
                    // The unlock is reported only for a count of 0 or 1 when no reward is already
                    // pending. For example, count 1 with nothing pending marks the reward and
                    // reports it, while count 2 skips both.
                    if (count in 0..1 && !activityConfigManager.isRedPacketRainRewardPending()) {
                        activityConfigManager.markRedPacketRainRewarded()
                        RedPacketRainTracker.reportRewardUnlocked()
                    }
                } else if (sourceOf == SOURCE_OF_SHAKE) {
                    ShakeTracker.reportReceived()
                    val count = activityConfigManager.shakeCount()
                    // This is the same unlock rule as the rain branch above, using the shake
                    // counters.
                    if (count in 0..1 && !activityConfigManager.isShakeRewardPending()) {
                        activityConfigManager.markShakeRewarded()
                        ShakeTracker.reportRewardUnlocked()
                    }
                }
                // Each field is formatted from a string resource with one value from the response
                // bean.
                viewBinding.money.text = String.format(
                    ResourceUtils.getString(R.string.receive_award_result_format_of_money),
                    bean.money
                )
                viewBinding.totalMoney.text = String.format(
                    ResourceUtils.getString(R.string.receive_award_result_format_of_aggregate_amount),
                    bean.balance_money
                )
                viewBinding.difference.text = String.format(
                    ResourceUtils.getString(R.string.receive_award_result_format_of_difference),
                    bean.cahsout_money_diff
                )
            }
        }
    }

    private val countDownListener = object : CountDownListener {
        override fun onTick(count: Long) {
            // Ticks other than countDownEndValue do nothing, and a tick arriving after dismiss
            // does not touch the view.
            if (count == countDownEndValue && !isClose) {
                viewBinding.close.setVisible(true)
            }
        }
    }

    private fun initView() {
        viewBinding.close.setOnClickListener {
            // The close report is skipped when from is null, meaning rewardType is neither rain
            // nor shake.
            from?.let { RewardTracker.reportClose(it) }
            // Closing a red-packet-rain dialog before any result arrives is reported as a user-initiated abort.
            if (!isRequestComplete && rewardType == RewardType.RED_PACKET_RAIN) {
                RedPacketRainTracker.reportError("用户主动关闭：领奖励弹窗页面")
            }
            dismiss()
            ActivityCloser.close()
        }
        // Unlike close, keep-on sends no abort error, even if the claim is still pending.
        viewBinding.keepOn.setOnClickListener {
            from?.let { RewardTracker.reportKeepOn(it) }
            dismiss()
            ActivityCloser.close()
        }
    }

    /**
     * This maps the reward type to the label the RewardTracker calls use; any other type yields
     * null, so those reports are skipped.
     */
    private val from: String?
        get() {
            return when (rewardType) {
                RewardType.RED_PACKET_RAIN -> "rain"
                RewardType.SHAKE -> "shake"
                else -> null
            }
        }

    /**
     * isReceiveAwardSuccess is read here, at dismiss time, so closing before a success callback
     * reports false to ActiveRewardManager.
     */
    override fun dismiss() {
        if (rewardType == RewardType.RED_PACKET_RAIN) {
            ComponentFactory.instance.createInstance(ActiveRewardManager::class.java)
                .notifyDialogClosed(rewardType, isReceiveAwardSuccess)
        } else if (rewardType == RewardType.SHAKE) {
            EventReporter.report("event_type_earning_activity_close", RewardType.SHAKE.value)
        }
        // isClose makes any callback still delivered a no-op. Removing the listeners and stopping
        // the countdown keeps the managers from calling back into a dismissed dialog.
        isClose = true
        countDownManager.removeListener(countDownListener)
        countDownManager.stop()
        receiveAwardManager.removeListener(receiveAwardListener)
        super.dismiss()
    }

}
