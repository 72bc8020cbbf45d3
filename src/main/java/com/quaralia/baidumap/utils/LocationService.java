/*
 * Wraps one Baidu LocationClient per instance, built with a default option whose coordinate type
 * can be chosen at construction. Callers register listeners, optionally replace the option, then
 * start the client; results go to the registered listeners until stop is called. The default
 * option is built lazily and handed out by getOption when no custom option exists, so changes made
 * through getOption alter that default object too. Client creation, start and stop are serialized
 * on the class lock.
 */
package com.quaralia.baidumap.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService {

    /**
     * Created in the constructor; methods other than start and stop call it without a null check.
     */
    private LocationClient client = null;

    /**
     * mOption is the lazily built default; customOption is the option last applied through
     * setLocationOption, or the fallback chosen by getOption.
     */
    private LocationClientOption mOption,customOption;

    /**
     * Uses the default option with the bd09ll coordinate type.
     */
    public LocationService(Context locationContext) throws Exception {
        synchronized (LocationService.class) {
            if (client == null) {
                client = new LocationClient(locationContext);
                client.setLocOption(getDefaultLocationClientOption());
            }
        }
    }

    /**
     * Same as the constructor above, but the code picks the coordinate type: "0" gives bd09ll, "1"
     * gives bd09, and other values or null give gcj02.
     */
    public LocationService(Context locationContext,String mCoordinate) throws Exception {
        synchronized (LocationService.class) {
            if (client == null) {
                client = new LocationClient(locationContext);
                client.setLocOption(getDefaultLocationClientOption(mCoordinate));
            }
        }
    }

    /**
     * 注册
     * listener
     *
     * @param listener 定位监听
     * @return 是否注册
     */
    public boolean registerListener(BDAbstractLocationListener listener) {
        // Returns true only when a non-null listener was passed; null is ignored.
        boolean isSuccess = false;
        if (listener != null) {
            client.registerLocationListener(listener);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 注销
     * listener
     *
     * @param listener 定位监听
     */
    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    /**
     * 请求热点状态
     */
    public boolean requestHotSpotState() {
        return client.requestHotSpotState();
    }

    /**
     * 设置
     *
     * @param option 定位参数
     * @return 始终为false
     */
    public boolean setLocationOption(LocationClientOption option) {
        boolean isSuccess = false;
        if (option != null) {
            // A running client is stopped before the new option is applied and is not restarted
            // here, so the caller must call start() again.
            if (client.isStarted()) client.stop();
            customOption = option;
            client.setLocOption(option);
        }
        return isSuccess;
    }

    /**
     * 获取当前定位参数，未设置时取默认参数，都没有时新建
     */
    public LocationClientOption getOption() {
        // Fallback order is the last custom option, then the default object, then a new empty
        // option; the chosen object is cached, so later calls return the same instance.
        if (customOption == null) {
            customOption = mOption;
        }
        if (customOption == null) {
            customOption = new LocationClientOption();
        }
        return customOption;
    }

    /**
     * 返回默认的定位参数配置信息
     *
     * @return DefaultLocationClientOption
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built only on the first call; later calls return the same object.
        if (mOption == null) {
            mOption = new LocationClientOption();
            //设置是否进行模拟仿真测试
            mOption.setEnableSimulateGps(true);
            mOption.setWifiCacheTimeOut(0);
            //可选，设置定位模式，高精度，低功耗，仅设备
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //bd09ll：百度经纬度坐标
            mOption.setCoorType("bd09ll");
            //设置发起定位请求的间隔，单位ms
            mOption.setScanSpan(2000);
            mOption.setIsNeedAddress(true);//设置是否需要地址信息
            mOption.setIsNeedLocationDescribe(true);
            mOption.setNeedDeviceDirect(false);
            mOption.setLocationNotify(false);//设置是否当gps有效时按照1S1次频率输出GPS结果
            mOption.setIgnoreKillProcess(true);//设置是否在stop的时候杀死定位进程
            mOption.setIsNeedLocationDescribe(true);
            mOption.setIsNeedLocationPoiList(true);
            mOption.SetIgnoreCacheException(false);
            mOption.setOpenGps(true);
            mOption.setIsNeedAltitude(false);//设置是否需要海拔高度信息
        }
        return mOption;
    }

    /**
     * mOption is shared with the method above: if the default was already built, the coordinate
     * argument is ignored and the earlier object is returned.
     */
    public LocationClientOption getDefaultLocationClientOption(String mCoordinate) {
        if (mOption == null) {
            mOption = new LocationClientOption();
            //设置是否进行模拟仿真测试
            mOption.setEnableSimulateGps(true);
            mOption.setWifiCacheTimeOut(0);
            //可选，设置定位模式，高精度，低功耗，仅设备
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //设置返回经纬度坐标类型
            //bd09ll：百度经纬度坐标；
            //bd09：百度墨卡托坐标；
            //gcj02：国测局坐标；
            if ("0".equals(mCoordinate)) {
                mOption.setCoorType("bd09ll");
            } else if ("1".equals(mCoordinate)) {
                mOption.setCoorType("bd09");
            } else {
                mOption.setCoorType("gcj02");
            }
            //设置发起定位请求的间隔，单位ms
            mOption.setScanSpan(2000);
            mOption.setIsNeedAddress(true);//设置是否需要地址信息
            mOption.setIsNeedLocationDescribe(true);
            mOption.setNeedDeviceDirect(false);
            mOption.setLocationNotify(false);//设置是否当gps有效时按照1S1次频率输出GPS结果
            mOption.setIgnoreKillProcess(true);//设置是否在stop的时候杀死定位进程
            mOption.setIsNeedLocationDescribe(true);
            mOption.setIsNeedLocationPoiList(true);
            mOption.SetIgnoreCacheException(false);
            mOption.setOpenGps(true);
            mOption.setIsNeedAltitude(false);//设置是否需要海拔高度信息
        }
        return mOption;
    }

    /**
     * 判断是否开始
     *
     * @return 是否已启动
     */
    public boolean isStart() {
        return client.isStarted();
    }

    /**
     * 启动
     */
    public void start() {
        // Starts only when the client is not already running, so a second call does nothing.
        synchronized (LocationService.class) {
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    /**
     * stop
     */
    public void stop() {
        // Stops only a running client, so calling stop twice does nothing.
        synchronized (LocationService.class) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }
}
