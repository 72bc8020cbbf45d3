/*
 * Runs an ordered liveness check over the Action array supplied at construction. initPresenter
 * creates a LivePresenter with a callback that answers from the actions and this fragment's
 * settings. It also places a CameraPreviewFragment built on that presenter into R.id.container.
 * Callback results are posted to the main thread through mainHandler. In onActionStart and
 * onActionSuccess, the calling thread then blocks on the supplied Semaphore until a prompt sound's
 * completion listener releases it. The presenter runs between onStart and onStop and pauses while
 * the help dialog is open. The dialog opens on the page stored in the help button's tag. Final
 * success or an error code is reported to LiveResultListener.
 */
package face.liveness.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.junyufr.sdk.live.enums.ActionDifficult;
import com.junyufr.sdk.live.enums.ActionType;
import com.junyufr.sdk.live.widget.R;
import com.junyufr.sdk.live.widget.bean.Action;
import com.junyufr.sdk.live.widget.views.CountDownTextView;
import com.junyufr.sdk.live.widget.views.FaceFrameView;
import com.jyface.so.Log;

import java.util.concurrent.Semaphore;

import face.liveness.FontStyle;
import face.liveness.camera.CameraPreviewFragment;
import lib.live.core.error.util.LiveError;
import face.liveness.presenter.LivePresenter;
import face.liveness.sound.SoundPlayer;

@SuppressLint("ValidFragment")
public class LiveFragment extends Fragment {

    /**
     * Indexed by the presenter's step number. Its length sets both the face frame's step count and
     * the count reported to the presenter.
     */
    private final Action[] actions;
    private LiveResultListener resultListener;
    private FaceFrameView faceFrame;
    private CountDownTextView countDown;
    //异常信息的提示
    private TextView errorText;
    public LivePresenter presenter;
    public CameraPreviewFragment previewFragment;
    //快速模式
    private boolean fastMode;
    //倒计时秒数
    private int remainSeconds = 0;
    /**
     * Read only in initPresenter, so it must be set before the view is created.
     */
    public FontStyle fontStyle = FontStyle.FONT;

    public LiveFragment(Action[] actions) {
        this.actions = actions;
    }

    public static LiveFragment newInstance(Action... actions) {
        return new LiveFragment(actions);
    }

    public void setResultListener(LiveResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * 设置是否使用快速模式
     * @return 链式调用，返回LiveFragment本身
     */
    public LiveFragment setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
        return this;
    }

    /**
     * 失败的最大重试次数
     *
     * @return 链式调用，返回LiveFragment本身
     */
    public LiveFragment setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
        return this;
    }

    /**
     * 设置倒计时
     *
     * @return 链式调用，返回LiveFragment本身
     */
    public LiveFragment setRemainSeconds(int remainSeconds) {
        this.remainSeconds = remainSeconds;
        return this;
    }

    /**
     * presenter stays null until onViewCreated, so calls made earlier do nothing.
     */
    public void startPresenter() {
        if (presenter != null) {
            presenter.start();
        }
    }

    public void stopPresenter() {
        if (presenter != null) {
            presenter.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.jy_live_fragment, null);
        faceFrame = (FaceFrameView) inflate.findViewById(R.id.face_frame);
        // One progress step per action.
        faceFrame.setMaxStep(actions.length);
        countDown = (CountDownTextView) inflate.findViewById(R.id.txt_second);
        errorText = (TextView) inflate.findViewById(R.id.txt_error);
        helpButton = inflate.findViewById(R.id.img_help);
        // Tag 0 makes the help dialog open on the first action until a step starts or fails.
        helpButton.setTag(0);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabled until the dialog's close callback runs, so the dialog cannot be opened
                // twice.
                v.setEnabled(false);
                // Pauses detection while the user reads the help. onHelpClosed restarts it.
                stopPresenter();
                ActionType[] types = new ActionType[actions.length];
                for (int i = 0; i < actions.length; i++) {
                    types[i] = actions[i].getActionType();
                }
                // The tag holds the index of the last step that started or scored below zero, and
                // the dialog opens on that page.
                int tag = (int) helpButton.getTag();
                ActionHelpDialog dialog = ActionHelpDialog.newInstance(new ActionHelpDialog.HelpCloseListener() {
                    @Override
                    public void onHelpClosed() {
                        startPresenter();
                        v.setEnabled(true);
                    }
                });
                dialog.setActions(types);
                dialog.setStartPage(tag);
                // Uses the child fragment manager so the dialog belongs to this fragment.
                dialog.show(getChildFragmentManager(), "dialog");
            }
        });
        return inflate;
    }

    /**
     * Default of 3, returned to the presenter through getRetryLimit.
     */
    private int retryLimit = 3;

    @Override
    public void onStart() {
        super.onStart();
        startPresenter();
    }

    @Override
    public void onStop() {
        // Stops detection before the fragment finishes stopping.
        stopPresenter();
        super.onStop();
    }

    /**
     * The presenter callbacks arrive on another thread, so all view changes are posted here.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, because the transaction needs R.id.container in the inflated
        // layout.
        initPresenter();
    }

    public void initPresenter() {
        LivePresenter.LivePresenterCallback callback = new LivePresenter.LivePresenterCallback() {

            @Override
            public ActionType getActionType(int step) {
                // Uses the step as a direct index, so the presenter's steps must run from 0 to
                // actions.length - 1.
                return actions[step].getActionType();
            }

            @Override
            public ActionDifficult getActionDifficult(int step) {
                return actions[step].getActionDifficult();
            }

            @Override
            public int getCount() {
                return actions.length;
            }

            /**
             * 局部动作完成，弹出文字和声音，提示用户
             */
            @Override
            public void onActionSuccess(int step, int stepScore, final Semaphore semaphore) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //隐藏错误提示
                        errorText.removeCallbacks(clearErrorTask);
                        errorText.setText("");
                        // The countdown is stopped only when it was started, which requires
                        // remainSeconds > 0.
                        if (remainSeconds > 0) {
                            countDown.stopCountDown();
                        }
                        //动作成功时的提示音
                        SoundPlayer.play(getContext(), R.raw.jy_succeed, new SoundPlayer.OnSoundCompleteListener() {
                            @Override
                            public void onCompletion() {
                                // Unblocks the worker thread waiting below only after the success
                                // sound finishes.
                                semaphore.release();
                            }
                        });
                    }
                });
                try {
                    // Blocks the presenter's thread here, holding the next step until the permit
                    // is released.
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns without waiting any longer.
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public int getRetryLimit() {
                return retryLimit;
            }

            @Override
            public void allActionComplete(byte[] warnBest) {
                // Stops and replaces the countdown text with a completion message.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        countDown.stopCountDown();
                        countDown.setText("检测完成");
                    }
                });
                // Called on the presenter's thread, not the main thread.
                if (resultListener != null) {
                    resultListener.allActionComplete(warnBest);
                }
            }

            @Override
            public void onActionStart(final int step, final Semaphore semaphore) {
                //这个回调在工作线程，如果要做动画，要放到主线程中执行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Points the help dialog at the action now starting.
                        helpButton.setTag(step);
                        //当前这个帧做动作之前的语音播放
                        SoundPlayer.play(getContext(), getActionResId(step), new SoundPlayer.OnSoundCompleteListener() {
                            @Override
                            public void onCompletion() {
                                // Releasing inside the completion listener makes the step wait for
                                // its spoken prompt.
                                semaphore.release();
                                //开始动作了，开始倒计时
                                if (remainSeconds > 0) {
                                    countDown.startCountDown(remainSeconds);
                                }
                            }
                        });
                        //设置动作文字
                        faceFrame.setActionName(actions[step].getActionType().getActionName());
                        faceFrame.setCurrentStepIndex(step);
                        if (remainSeconds > 0) {
                            // Shows the full number of seconds while the prompt is still playing.
                            countDown.setText(remainSeconds + "");
                        } else {
                            countDown.setText("");
                        }
                    }
                });
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onActionScore(final int step, final int score) {
                // Logs a 1-based position, so step 0 appears as the first.
                Log.e("LivePresenter", "当前第" + (step + 1) + "个, 打分:" + score);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Non-negative scores advance the frame's progress. A negative score
                        // shakes the help button and retargets its tag at the failing step.
                        if (score >= 0) {
                            faceFrame.setProgressWithAnimation(score);
                        } else {
                            //如果分小于0，表示这一帧不合格，提示用户未达标
                            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                            helpButton.startAnimation(shake);
                            helpButton.setTag(step);
                        }
                    }
                });//不合格动作弹出提示
            }

            @Override
            public void onStopByError(int step, final LiveError error) {
                // The message is captured for display and the code for the listener.
                final String msg = error.getMessage();
                Log.e("stopByError", msg);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //错误停止，要停止倒计时
                        countDown.stopCountDown();
                        countDown.setText("");
                        errorText.removeCallbacks(clearErrorTask);
                        // Any pending clear was removed just above, so this error text stays until
                        // replaced.
                        errorText.setText("异常停止:" + msg);
                    }
                });

                int iError = error.getCode();
                if (resultListener != null) {
                    // Only the numeric code reaches the listener.
                    resultListener.stopByError(iError);
                }
            }

            @Override
            public int getCountDownSeconds(int step) {
                // Every step gets the same number of seconds.
                return remainSeconds;
            }

            @Override
            public void onEnvironmentError(int step, final int faceError, Semaphore semaphore) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        errorText.setText("环境不达标：" + LiveError.getErrorText(faceError));
                        errorText.removeCallbacks(clearErrorTask);
                        // Restarting the timer extends the display. Errors at 0 ms and 1500 ms
                        // leave the text visible until 3500 ms.
                        errorText.postDelayed(clearErrorTask, 2000);
                    }
                });
            }

            @Override
            public void onFaceError(int step, final int faceError, Semaphore semaphore) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        errorText.setText("人脸不达标：" + LiveError.getErrorText(faceError));
                        errorText.removeCallbacks(clearErrorTask);
                        // Same 2-second display rule as environment errors, so the latest error
                        // wins.
                        errorText.postDelayed(clearErrorTask, 2000);
                    }
                });
            }

            @Override
            public boolean isFastMode() {
                return fastMode;
            }

            @Override
            public byte[] getImageData() {
                return null;
            }
        };
        // The callback is built fresh here, and it reads fields live, so later setter calls still
        // reach the presenter.
        presenter = new LivePresenter(callback);
        //将提前定义好的样式传给Fragment
        previewFragment = CameraPreviewFragment.newInstance(presenter);
        previewFragment.setFontStyle(fontStyle);
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // replace swaps out any previous preview, so calling initPresenter again leaves a single
        // preview fragment.
        transaction.replace(R.id.container, previewFragment);
        // Commits even if the state has already been saved.
        transaction.commitAllowingStateLoss();
    }


    /**
     * Returns 0 for a null action or an unhandled type, in which case no raw resource is named.
     */
    public int getActionResId(int step) {
        Action action = actions[step];
        if (action == null) {
            return 0;
        }
        switch (action.getActionType()) {
            case EYE:
                return R.raw.jy_eye;
            case MOUTH:
                return R.raw.jy_mouth;
            case SHAKE:
                return R.raw.jy_shake;
            case NOD:
                return R.raw.jy_nod;
            default:
                return 0;
        }
    }

    /**
     * Empties the error line only when it holds text. It is scheduled 2 seconds after face or
     * environment errors.
     */
    private Runnable clearErrorTask = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(errorText.getText())) {
                errorText.setText("");
            }
        }
    };
    /**
     * Its tag holds an Integer page index for the help dialog.
     */
    private View helpButton;

    /**
     * Implemented by the host to receive the outcome of the whole check.
     */
    public interface LiveResultListener {

        /**
         * 所有动作完成时的回调
         */
        void allActionComplete(byte[] warnBest);

        /**
         * 异常停止，检测中出现异常时的回调
         *
         * @param error 错误码
         */
        void stopByError(int error);
    }

}
