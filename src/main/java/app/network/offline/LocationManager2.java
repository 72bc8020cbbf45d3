/*
 * Keeps location state per page, keyed by id and owner joined with an underscore: an open flag and
 * a queue of fixes in locationCache, a polling watcher with its JS callback in locationTasks, and
 * entries in subscriptions. startLocation opens a key and configures the shared location service,
 * after which subscribe registers the key, triggers one service request for the first subscriber
 * and starts a watcher that pops a fix each interval for the callback. unsubscribe, stopLocation
 * and close tear this down in stages, disposing the request timer once no subscriptions remain and
 * stopping the service once no key is open.
 */
package app.network.offline;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import android.annotation.SuppressLint;

import com.quaralia.ejs.bean.LocationBean;
import com.quaralia.ejs.impl.ILocation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.core.callback.ResponseCallback;
import service.locator.ServiceLocator;
import log.core.Logger2;
import io.reactivex.Observable;

import org.json.JSONObject;

public class LocationManager2 {
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * instance visible to other threads.
     */
    public static volatile LocationManager2 instance;
    public ILocation locationService = null;
    public volatile Map<String, LocationBean> locationCache = new HashMap<>(5); // 缓存服务开启的定位数据
    public Map<String, LocationTask> locationTasks = new HashMap<>(); // 缓存定位绑定监听的任务
    public Map<String, Subscription> subscriptions = new HashMap<>(); // 缓存定位订阅者 周期性返回定位消息
    /**
     * startTimer fills it from Observable.just(1), which emits once, so each start makes one
     * requestLocation call.
     */
    public Disposable timer = null; // 定位订阅统一定时器
    /**
     * Seconds between polls, passed to each watcher started by subscribe or startLocation.
     */
    public long intervalSeconds = 1; // 定位刷新间隔


    public static LocationManager2 getInstance() {
        if (instance == null) {
            synchronized (LocationManager2.class) {
                if (instance == null) {
                    instance = new LocationManager2();
                }
            }
        }
        return instance;
    }

    public class LocationTask {
        // 定位监听回调绑定
        public Disposable disposable;
        public JsCallback callback;
    }

    /**
     * When created, targetId receives owner and ownerId receives id.
     */
    public class Subscription {
        public String targetId = "";
        public String ownerId = "";
    }

    /**
     * The interval tick is ignored; each tick pops the next cached fix for the key.
     */
    private Map queryLocation(String id, String owner, Long tick) throws Exception {
        return popLocation(id, owner);
    }

    private void notifyCallback(JsCallback callback, Map map) throws Exception {
        dispatchLocation(map, callback);
    }

    /**
     * Runs on the io scheduler and hands the service a LocationListener built around this manager.
     */
    private void onTimerTick(Integer tick) throws Exception {
        locationService.requestLocation(new LocationListener(this));
    }

    // 无订阅时结束定时器
    public final void disposeTimerIfIdle() {
        // Callers remove their subscription before calling this. The timer is disposed and cleared
        // only when no subscriptions remain and timer.isDisposed() returns false.
        synchronized (subscriptions) {
            if (subscriptions.isEmpty()) {
                if (timer != null && !timer.isDisposed()) {
                    timer.dispose();
                    timer = null;
                }
            }
        }
    }

    /**
     * Fixes are consumed first in, first out, but the last one is read without removing it, so a
     * key keeps repeating its latest fix: with A and B queued, ticks return A, then B, then B
     * again. No bean or an empty list gives an empty map, which dispatchLocation ignores.
     */
    public final Map<String, Object> popLocation(String id, String owner) {
        String key = id + "_" + owner;
        Map<String, Object> result;
        LocationBean bean = locationCache.get(key);
        LocationBean.LocationsInfoBean locationsInfoBean = null;
        if (bean != null && !bean.locationsInfoBeanArrayList.isEmpty()) {
            if (bean.locationsInfoBeanArrayList.size() == 1) {
                locationsInfoBean = bean.locationsInfoBeanArrayList.get(0);
            } else {
                locationsInfoBean = bean.locationsInfoBeanArrayList.remove(0);
            }
        }
        if (locationsInfoBean == null) {
            return new HashMap<>();
        }
        result = new HashMap<>(2);
        result.put("longitude", locationsInfoBean.longitude);
        result.put("latitude", locationsInfoBean.latitude);
        return result;
    }


    public final void ensureLocationService() {
        if (locationService == null) {
            // Looked up once, then shared by every key.
            locationService = ServiceLocator.getService(ILocation.class);
        }
    }


    /**
     * The key is id + "_" + owner, the same key used elsewhere. Unknown pairs give false.
     */
    public final boolean isOpen(String id, String owner) {
        if (!locationCache.containsKey(id + "_" + owner)) {
            return false;
        }
        LocationBean bean = locationCache.get(id + "_" + owner);
        if (bean != null) {
            return bean.isOpen;
        }
        return false;
    }

    @SuppressLint("CheckResult")
    public final void startWatcher(String id, String owner, long interval, JsCallback callback) {
        // 启动一个定时器 轮询定位数据
        Disposable watcher = Observable.interval(0L, interval, TimeUnit.SECONDS).map(t -> LocationManager2.this.queryLocation(id, owner, t)).subscribeOn(Schedulers.io()).subscribe(map -> LocationManager2.this.notifyCallback(callback, map));
        // 将监听回调和定时轮询的个对象绑定到缓存池中
        LocationTask task = new LocationTask();
        task.disposable = watcher;
        task.callback = callback;
        // put replaces any earlier task for the key, including the one whose callback
        // startLocation reuses.
        locationTasks.put(id + "_" + owner, task);
    }

    public final void dispatchLocation(Map<String, Object> location, JsCallback callback) {
        // Only maps carrying both coordinates are sent, and only to a callback that listens for
        // onLocationChange.
        if (location.size() < 2) {
            return;
        }
        if (callback.hasEvent("onLocationChange")) {
            callback.dispatch(location);
        }
    }

    /***
     *  设置定位订阅
     * @param jsCallback  定位监听回调，定位开启后需绑定定时器
     * @param response   订阅回调，只需返回是否订阅成功即可
     ****/
    public void subscribe(String id, String owner, JsCallback jsCallback, ResponseCallback<String> response) {
        // Without a location service startLocation has not run, so failure is reported with
        // code -1.
        if (locationService == null) {
            response.onFailure(-1, "请执行 startLocationUpdate 方法", null);
            return;
        }

        String key = id + "_" + owner;

        LocationBean bean = locationCache.get(key);

        // A key that was never started, or was stopped, is refused with the same code.
        if (bean == null || !bean.isOpen) {
            Logger2.warn(() -> "请先执行 startLocationUpdate 方法");
            response.onFailure(-1, "请执行 startLocationUpdate 方法", null);
            return;
        }

        // startTimer runs before the new subscription is added because it only acts while
        // subscriptions is empty, so only the first subscriber triggers a location request.
        startTimer();
        //新建一个订阅对象
        //订阅前  判断之前是否已订阅过
        synchronized (subscriptions) {
            Subscription subscription = subscriptions.get(key);
            // A repeated subscribe for the same key keeps the existing entry.
            if (subscription == null) {
                subscription = new Subscription();
                subscription.targetId = owner;
                subscription.ownerId = id;
                subscriptions.put(key, subscription);
            }
        }
        // Success is reported as an empty string before the watcher starts.
        response.onResponse("");

        // 判断定位是否开启,开启就 开启轮询监听消息，同时绑定监听回调
        if (isOpen(id, owner)) {
            // 定位开启，且当前是未绑定定位任务状态
            if (!locationTasks.containsKey(key) || locationTasks.get(key) == null) {
                startWatcher(id, owner, intervalSeconds, jsCallback);
            }
        }
    }


    public final void startTimer() {
        // 开启统一定时器 状态
        synchronized (subscriptions) {
            // A still-live timer is disposed before being replaced, so the field never holds two
            // live timers.
            if (subscriptions.isEmpty()) {
                if (timer != null && !timer.isDisposed()) {
                    timer.dispose();
                }

                timer = Observable.just(1).subscribeOn(Schedulers.io()).subscribe(tick -> onTimerTick(tick));
            }
        }
    }


    public void close(String id, String owner) {

        String key = id + "_" + owner;

        // Unlike stopLocation, close needs no location service and also removes the task entry, so
        // a later startLocation has no callback to rebind and waits for a new subscribe.
        if (locationCache.containsKey(key)) {
            locationCache.remove(key);
        }
        LocationTask task = locationTasks.get(key);
        if (task != null && !task.disposable.isDisposed()) {
            task.disposable.dispose();
        }
        locationTasks.remove(key);
        if (subscriptions.containsKey(key)) {
            subscriptions.remove(key);
        }
        // Cleanup runs after the key is removed, so only other keys' subscriptions and open flags
        // keep the timer and service alive.
        disposeTimerIfIdle();
        stopServiceIfIdle();

    }


    // 启动定位订阅，开启轮询监听
    public void startLocation(String id, String owner, JSONObject params) {
        // The service is looked up on first use and configured with the given options on every
        // call, even for a key that is already open.
        if (locationService == null) {
            ensureLocationService();
        }
        locationService.setLocationOption(params);
        String key = id + "_" + owner;
        if (!locationCache.containsKey(key)) {
            locationCache.put(key, new LocationBean());
        }
        // 判断是否已开启，防止重复
        if (locationCache.get(key).isOpen) {
            // 之前已启动，则直接返回
            return;
        }
        locationCache.get(key).isOpen = true;
        // 立刻启动定位监听
        LocationTask task = locationTasks.get(key);
        // A task left by stopLocation still holds its JS callback; when one exists the timer, a
        // fresh watcher and the subscription are restored, so updates resume without a new
        // subscribe.
        if (task != null) {
            startTimer();
            startWatcher(id, owner, intervalSeconds, task.callback);
            synchronized (subscriptions) {
                Subscription subscription = new Subscription();
                subscription.targetId = owner;
                subscription.ownerId = id;
                subscriptions.put(key, subscription);
            }
        }
    }


    public void stopServiceIfIdle() {
        boolean anyOpen = false;
        // The service stops only when no remaining cache entry is open; an empty cache counts as
        // idle.
        for (String key : locationCache.keySet()) {
            if (locationCache.get(key).isOpen) {
                anyOpen = true;
                break;
            }
        }
        if (!anyOpen) {
            if (locationService != null) {
                locationService.stopLocation();
            }
        }
    }

    // 关闭定位
    public void stopLocation(String id, String owner) {
        if (locationService == null) {
            return;
        }
        String key = id + "_" + owner;

        // 任务终止
        if (locationTasks.containsKey(key)) {
            // The watcher is disposed but its task stays in locationTasks, which lets a later
            // startLocation reuse the stored callback.
            LocationTask task = locationTasks.get(key);
            Disposable disposable = task.disposable;
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }

        // 订阅取消
        synchronized (subscriptions) {
            Subscription subscription = subscriptions.get(key);
            if (subscription != null) {
                subscriptions.remove(key);
            }
        }

        // 判断定时器是否要终止
        disposeTimerIfIdle();

        // 开启状态重置
        if (locationCache.containsKey(key)) {
            // The key is removed after clearing its flag, so stopServiceIfIdle below sees only
            // other keys.
            LocationBean bean = locationCache.get(key);
            bean.isOpen = false;
            locationCache.remove(key);
        } else {
            Logger2.warn(() -> "请先执行 startLocationUpdate 方法");
        }

        stopServiceIfIdle();

    }


    public void unsubscribe(String id, String owner) {
        // Does nothing until startLocation has set up the service.
        if (locationService == null) {
            return;
        }
        String key = id + "_" + owner;
        // 订阅取消
        synchronized (subscriptions) {
            Subscription subscription = subscriptions.get(key);
            if (subscription != null) {
                subscriptions.remove(key);
            }
        }
        // 任务释放
        LocationTask task = locationTasks.get(key);
        // Unlike stopLocation, the key stays open in locationCache, while the task is removed so
        // startLocation will not rebind its callback.
        if (task != null) {
            task.disposable.dispose();
            locationTasks.remove(key);
        }
        disposeTimerIfIdle();
    }

}
