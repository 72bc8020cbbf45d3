/*
 * Service-provider contract that hands out delegator objects for third-party device and network
 * features. Every accessor returns a nullable type, so an implementation may leave a feature out,
 * and callers must check for null before using the delegator.
 */
package com.quaralia.ec.delegators

import app.delegate.AudioDelegator
import app.delegate.ImageEngineDelegator
import app.delegate.LocationDelegator
import app.delegate.ScanDelegator
import app.delegate.SpeechDelegator
import app.delegate.WebSocketDelegator
import app.service.provider.ServiceProvider

interface IECThirdLibDelegatorServiceProvider : ServiceProvider {

    /**
     * 提供定位
     */
    fun provideLocationDelegator(): LocationDelegator?

    /**
     * 提供扫码
     */
    fun provideScanDelegator(): ScanDelegator?

    /**
     * 提供语音识别
     */
    fun provideSpeechDelegator(): SpeechDelegator?

    /**
     * 提供图像引擎
     */
    fun provideImageEngineDelegator(): ImageEngineDelegator?

    /**
     * 提供录音、播放能力
     */
    fun provideAudioDelegator(): AudioDelegator?

    /**
     * websocket协议 提供支持链接功能
     */
    fun provideWebSocketDelegator() : WebSocketDelegator?

}
