/*
 * Exposes audio recording and playback to web pages through the JS bridge under the name "audio".
 * callMethod routes each of the names listed by provideMethodNames to one handler, and each
 * handler answers through the Callback. Recording goes through the AudioRecorder returned by
 * getInstance: startRecord first asks for microphone permission and checks the durations, and
 * stopRecord or cancelRecord end the recording. Playback keeps one MediaPlayer in a field, shared
 * by startPlay's worker thread, its completion listener and stopPlay; each of them locks on this
 * object.
 */
package com.quaralia.ejs.api;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.quaralia.ejs.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.webview.EJSWebView;

import app.common.AppContext;
import app.common.device.AudioRecorder;
import app.common.permission.PermissionRequester;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import platform.module.web.bridge.JsBridgeRequest;

import org.json.JSONObject;

/**
 * 音频板块接口
 */
public class AudioApi implements IBridgeImpl {
    /**
     * The current player, or null when nothing is loaded; read and written only while holding this
     * object's lock.
     */
    public MediaPlayer mediaPlayer;
    public static String RegisterName = "audio";


    /**
     * The names here must match the cases in callMethod, since the bridge uses this list to know
     * which calls to route to this object.
     */
    @Override
    public ArrayList<String> provideMethodNames() {
        ArrayList<String> list = new ArrayList<>();
        list.add("startRecord");
        list.add("stopRecord");
        list.add("cancelRecord");
        list.add("startPlay");
        list.add("stopPlay");
        return list;
    }


    @Override
    public void callMethod(String method, JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        // An unknown method name matches no case, so the call is dropped and its callback never
        // fires.
        switch (method) {
            case "startRecord":
                startRecord(request, view, param, callback);
                break;
            case "stopRecord":
                stopRecord(request, view, param, callback);
                break;
            case "cancelRecord":
                cancelRecord(request, view, param, callback);
                break;
            case "startPlay":
                startPlay(request, view, param, callback);
                break;
            case "stopPlay":
                stopPlay(request, view, param, callback);
                break;
        }
    }

    /**
     * @param param {
     *              maxDuration:""
     *              minduration:""
     *              }
     */
    public void startRecord(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        // Permission is asked for asynchronously, so the callback runs later inside this lambda;
        // the lambda's type expects a return value, so every branch returns null.
        PermissionRequester.INSTANCE.requestMicrophone(request.getPageControl().getFragment().getChildFragmentManager(), granted -> {
            if (granted) {
                String folderPath = param.optString("folderPath");
                // If the page omits the keys, maxDuration defaults to 120 seconds and minduration
                // to 1 second.
                int maxDuration = param.optInt("maxDuration", 2 * 60);
                int minDuration = param.optInt("minduration", 1);
                String fileName = param.optString("fileName");
                AudioRecorder mRecorder = AudioRecorder.getInstance();

                if (!TextUtils.isEmpty(folderPath)) {
                    mRecorder.setFolderPath(folderPath);
                }

                if (!TextUtils.isEmpty(fileName)) {
                    mRecorder.setFileName(fileName);
                }

                // Accepts 0 to 120; only values above 1 are passed to the recorder, so 0 and 1
                // leave the recorder's own minimum unchanged.
                if (minDuration < 0 || minDuration > 120) {
                    callback.applyFail("音频录制最短时间在1-120秒之间");
                    return null;
                } else if (minDuration > 1) {
                    mRecorder.setMinDuration(minDuration);
                }
                // The maximum must be larger than the minimum; for example minduration 5 with
                // maxDuration 5 fails here. A maximum of 120 or more is not passed on, so the
                // recorder keeps its own limit.
                if (maxDuration <= minDuration || maxDuration < 1) {
                    callback.applyFail("音频录制最长时间不能小于最短时间");
                    return null;
                } else if (maxDuration < 2 * 60) {
                    mRecorder.setMaxDuration(maxDuration);
                }
                mRecorder.startRecord();
                callback.applySuccess();
            } else {
                callback.applyFail(AppContext.getApplication().getString(R.string.toast_no_permission));
            }
            return null;
        });


    }

    /**
     * @return {
     * path:""
     * duration:""
     * }
     */
    public void stopRecord(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        // When the status is anything other than 1 or 2, the call fails with an empty message.
        int status = AudioRecorder.getInstance().finishRecord();
        // 状态为1或2时录音已开始
        if (status == 1 || status == 2) {
            Map<String, Object> map = new HashMap<>();
            map.put("path", AudioRecorder.getInstance().getFilePath());
            map.put("duration", AudioRecorder.getInstance().getDuration());
            callback.applySuccess(map);
        } else {
            callback.applyFail("");
        }

    }

    public void cancelRecord(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        AudioRecorder.getInstance().cancelRecord();
        callback.applySuccess();
    }

    /**
     * @param param {
     *              path:""
     *              }
     */
    public void startPlay(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        // A missing "path" gives an empty string, so the file check below fails and the page gets
        // the file-not-found message.
        final String path = param.optString("path");
        // prepare() blocks until the file is loaded, so playback setup runs on a new thread, and
        // the callback is called from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                if (!file.exists()) {
                    callback.applyFail(view.getContext().getString(R.string.file_not_found));
                } else synchronized (AudioApi.this) {
                    try {
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        }

                        // A clip that is still playing is stopped and released, and a new player
                        // takes its place, so a second startPlay replaces the first clip instead
                        // of overlapping it.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            mediaPlayer = new MediaPlayer();
                        }
                        mediaPlayer.setDataSource(file.getAbsolutePath());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        // The listener releases the finished player but clears the field only if
                        // it still holds that player, so a newer player started meanwhile is not
                        // dropped.
                        mediaPlayer.setOnCompletionListener(mp -> {
                            synchronized (AudioApi.this) {
                                mp.release();
                                if (mediaPlayer == mp) {
                                    mediaPlayer = null;
                                }
                            }
                        });
                        callback.applySuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        callback.applyFail(e.toString());
                    }
                }
            }
        }).start();

    }

    /**
     * Only a player that is playing is stopped and released; success is reported in every case.
     */
    public void stopPlay(JsBridgeRequest request, EJSWebView view, JSONObject param, Callback callback) {
        synchronized (this) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        callback.applySuccess();
    }
}
