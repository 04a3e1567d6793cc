/*
 * Sends one reward-claim request for each startReceiveAward call and reports the parsed result to
 * registered ReceiveAwardListener observers. Parameters come from the caller and from CloudConfig
 * and are posted through ParamEncoder to the receive_award address. The response callback decodes
 * a BaseBean<ReceiveAwardBean> with Gson. The caller's source string goes to listeners unchanged,
 * so an observer can match a result to its request.
 */
package com.alvaza.module.earning.core.receiveaward

import cm.lib.core.api.RequestResult
import cm.lib.core.im.ObservableImpl
import com.alvaza.module.earning.bean.ReceiveAwardBean
import com.alvaza.module.earning.core.EarningApiConfig
import com.alvaza.module.earning.core.EarningApiConfig.buildHostUrl
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.model.base.core.BaseModelFactory
import com.model.base.core.config.CloudConfig
import com.model.base.bean.BaseBean
import com.model.base.utils.ParamEncoder
import com.model.base.utils.ResponseUtils

class ReceiveAwardPresenter :
    ObservableImpl<ReceiveAwardListener>(),
    ReceiveAwardApi {

    override fun startReceiveAward(
        source: String,
        type: Int,
        subtype: Int?,
        sourceId: Int?,
        extend: String?,
        adId: String,
        adEcpm: String,
        transId: String
    ) {
        val params = mutableMapOf<String, Any?>()
        // The CloudConfig values are fetched again on every call, so a change in cloud
        // configuration shows up in the next request.
        params["plan_id"] = BaseModelFactory.sInstance.createInstance(CloudConfig::class.java).getPlanId()
        params["cash_out"] = BaseModelFactory.sInstance.createInstance(CloudConfig::class.java).getCashOut()
        params["type"] = type
        // subtype and source_id are left out of the body when null, while extend is always sent,
        // with null turned into an empty string.
        subtype?.let { params["subtype"] = it }
        sourceId?.let { params["source_id"] = it }
        params["extend"] = extend ?: ""
        params["answer_cash_layer"] = BaseModelFactory.sInstance.createInstance(CloudConfig::class.java).getAnswerCashLayer()
        params["task_layer"] = BaseModelFactory.sInstance.createInstance(CloudConfig::class.java).getTaskLayer()
        params["gold_cash_plan"] = BaseModelFactory.sInstance.createInstance(CloudConfig::class.java).getGoldCashPlan()
        // The server key idenfy_id carries the ad id passed in as adId.
        params["idenfy_id"] = adId
        params["ad_ecpm"] = adEcpm
        params["trans_id"] = transId
        ParamEncoder.post(EarningApiConfig.receiveAwardUrl.buildHostUrl(), params, true) { response: RequestResult ->
            // Parse response
            val beanType = object : TypeToken<BaseBean<ReceiveAwardBean>>() {}.type
            // Empty extracted data, or any exception while extracting or parsing, yields a null
            // bean, which then takes the failure branch below.
            val bean: BaseBean<ReceiveAwardBean>? = try {
                val data = ResponseUtils.extractData(response)
                if (data.isNotEmpty()) Gson().fromJson(data, beanType) else null
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }

            // A bean that passes isSuccess and carries data reaches onReceiveAwardSuccess. Any other
            // answer, a null bean included, reaches onReceiveAwardFailed, with code defaulting to 0.
            val rewardData = bean?.data
            if (ResponseUtils.isSuccess(bean) && rewardData != null) {
                notifyListener { it.onReceiveAwardSuccess(source, rewardData) }
            } else {
                notifyListener { it.onReceiveAwardFailed(source, bean?.code ?: 0, bean?.msg) }
            }
        }
    }

}
