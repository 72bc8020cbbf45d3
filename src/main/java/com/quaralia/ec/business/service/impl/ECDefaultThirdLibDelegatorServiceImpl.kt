/*
 * Supplies the default delegator for each third-party capability: image loading, location,
 * scanning, audio, speech and websocket. Each provide method returns a new instance on every call.
 * The class is open, so a subclass can replace any single delegator while keeping the rest.
 */
package com.quaralia.ec.business.service.impl

import com.quaralia.ec.delegators.IECThirdLibDelegatorServiceProvider
import app.audio.CommonBridge
import app.audio.AudioDelegator as DefaultAudioDelegator
import app.audio.ImageLoader
import app.audio.LocationJsBridge
import app.audio.SpeechBridge
import app.audio.WebSocketClient
import app.delegate.AudioDelegator
import app.delegate.ImageEngineDelegator
import app.delegate.LocationDelegator
import app.delegate.ScanDelegator
import app.delegate.SpeechDelegator
import app.delegate.WebSocketDelegator

open class ECDefaultThirdLibDelegatorServiceImpl : IECThirdLibDelegatorServiceProvider {

    // 提供 第三方  图片加载的ImageEngineDelegator实例切入点
    override fun provideImageEngineDelegator(): ImageEngineDelegator? {
        return ImageLoader()
    }

    // 提供 第三方  定位能力的LocationDelegator实例切入点
    override fun provideLocationDelegator(): LocationDelegator? {
        return LocationJsBridge()
    }

    // 提供 第三方  扫描能力的ScanDelegator实例切入点
    override fun provideScanDelegator(): ScanDelegator? {
        // Scanning is served by CommonBridge.
        return CommonBridge()
    }

    // 提供 第三方  音频能力的AudioDelegator实例切入点
    override fun provideAudioDelegator(): AudioDelegator? {
        // DefaultAudioDelegator is the import alias of app.audio.AudioDelegator, which is separate
        // from the app.delegate.AudioDelegator return type.
        return DefaultAudioDelegator()
    }

    // 提供 第三方 语音能力的SpeechDelegator实例切入点
    override fun provideSpeechDelegator(): SpeechDelegator? {
        return SpeechBridge()
    }

    // 提供 第三方  websocket 能力的WebSocketDelegator实例切入点
    override fun provideWebSocketDelegator(): WebSocketDelegator? {
        return WebSocketClient()
    }
}
