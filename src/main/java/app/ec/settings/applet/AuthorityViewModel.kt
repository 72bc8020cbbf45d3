/*
 * Pairs each authority strategy from the service provider with its value in the JSON stored for
 * one app id, and publishes the list through authorityBeans. The storage read runs in
 * viewModelScope. A failure goes to errorLiveData and leaves authorityBeans unchanged.
 */
package app.ec.settings.applet

import timber.log.Timber
import androidx.lifecycle.viewModelScope
import app.service.ServiceLocator
import app.storage2.JsonDbRepository
import app.ui.loading.LoadingViewModel
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.core.bridge.domain.ECAuthorityStrategyBean
import com.quaralia.ec.serviceprovider.IECAuthorityServiceProvider
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import log.core.LogFormatter

class AuthorityViewModel : LoadingViewModel() {

    val authorityBeans = SingleLiveData<List<Pair<ECAuthorityStrategyBean, String>>>()

    private val authorityService =
        ServiceLocator.loadService(IECAuthorityServiceProvider::class.java)

    /**
     * 异步查询权限项
     */
    fun queryAuthorities(appId: String?) {
        // appId 为空时直接返回
        if (appId.isNullOrEmpty()) return

        // 获取所有权限项
        val authorities = authorityService?.provideAuthorityBeans()
        // When appId is empty or no strategies are available, the method returns before launching,
        // so observers get no update at all.
        if (authorities.isNullOrEmpty()) return

        // 保存查询到的权限项及其取值
        val resultList = mutableListOf<Pair<ECAuthorityStrategyBean, String>>()

        // 利用协程异步查询
        viewModelScope.launch {
            // The flow emits once, so collect runs once and resultList holds the matches of a
            // single pass.
            flow {
                // 获取应用的权限信息
                val storage = JsonDbRepository.create(appId)
                // 发送数据
                emit(storage.queryJson())
            }.catch {
                // 如果有异常, 通知错误信息
                errorLiveData.value = Exception(it.message)
            }.collect {
                // 遍历所有权限项, 找到所有权限选项
                authorities.forEach { strategy ->
                    val authorityKey = "ec_authority_${strategy.apiName}.${strategy.methodName}"
                    // Example: apiName "storage" with methodName "get" looks up
                    // "ec_authority_storage.get". A strategy with no stored key is left out of the
                    // result instead of getting a default value.
                    if (it.keySet().contains(authorityKey)) {
                        val authorityValue = it[authorityKey].asString
                        resultList.add(strategy to authorityValue)
                    }
                }
                // 输出日志
                Timber.tag("EC_Settings").w(LogFormatter.toJson(resultList))

                // 返回所有的数据
                authorityBeans.value = resultList
            }
        }
    }
}
