/*
 * A single worker thread runs the steps the callback describes, while the camera thread only
 * offers frames into a two-slot queue that the worker polls. Frames are accepted only after start,
 * since onPreviewFrame drops them while no worker is set. stop clears the worker and interrupts
 * it, and the loop also ends once the worker field no longer points to its own thread. Each start,
 * score, success and error goes to the callback on the worker thread.
 */
package face.liveness.presenter;

import com.junyufr.sdk.live.enums.ActionDifficult;
import com.junyufr.sdk.live.enums.ActionType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lib.live.core.error.util.LiveError;

/**
 * 活体检测流程：按顺序做每个动作，相机帧经 onPreviewFrame 送入；每帧给出 0~100 的分数，
 * 满分即该动作完成。动作超时记一次失败，超过重试次数则以错误结束；全部完成后交出最后一帧。
 */
public class LivePresenter {
    public interface LivePresenterCallback {
        ActionType getActionType(int step);

        ActionDifficult getActionDifficult(int step);

        int getCount();

        void onActionSuccess(int step, int stepScore, Semaphore semaphore);

        int getRetryLimit();

        void allActionComplete(byte[] warnBest);

        void onActionStart(int step, Semaphore semaphore);

        void onActionScore(int step, int score);

        void onStopByError(int step, LiveError error);

        int getCountDownSeconds(int step);

        void onEnvironmentError(int step, int faceError, Semaphore semaphore);

        void onFaceError(int step, int faceError, Semaphore semaphore);

        boolean isFastMode();

        byte[] getImageData();
    }

    /** 超过重试次数 */
    public static final int ERROR_TIMEOUT = 1;
    /** 没有人脸画面 */
    public static final int FACE_ERROR_NO_FACE = 2;
    /**
     * Good frames needed to finish a step: 10 normally, 5 when isFastMode is true.
     */
    private static final int FRAMES_PER_ACTION = 10;
    private static final int FAST_FRAMES_PER_ACTION = 5;

    private final LivePresenterCallback callback;
    /**
     * offer returns false when both slots are full, so extra frames are dropped instead of
     * blocking the camera thread.
     */
    private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>(2);
    private volatile Thread worker;

    public LivePresenter(LivePresenterCallback callback) {
        this.callback = callback;
    }

    /**
     * 相机帧（NV21）；处理不过来时丢弃
     */
    public void onPreviewFrame(byte[] data) {
        if (worker != null && data != null) {
            frames.offer(data);
        }
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        frames.clear();
        worker = new Thread(this::run, "LivePresenter");
        worker.start();
    }

    public synchronized void stop() {
        Thread t = worker;
        // Clearing the field first lets an immediate start create a new worker. The old one ends
        // at its next poll, and the identity check in finally stops it from clearing the new
        // field.
        worker = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void run() {
        byte[] best = null;
        int retries = 0;
        int step = 0;
        try {
            while (step < callback.getCount() && worker == Thread.currentThread()) {
                // These semaphores start with no permits, and the worker never waits on them.
                callback.onActionStart(step, new Semaphore(0));
                int needed = callback.isFastMode() ? FAST_FRAMES_PER_ACTION : FRAMES_PER_ACTION;
                int seconds = callback.getCountDownSeconds(step);
                // A countdown of 0 or less means no deadline. For example, 5 seconds gives now
                // plus 5000 ms.
                long deadline = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : Long.MAX_VALUE;
                int good = 0;
                while (good < needed && System.currentTimeMillis() < deadline) {
                    // poll waits at most 200 ms, so the deadline is checked again within that time
                    // even when no frames arrive.
                    byte[] frame = frames.poll(200, TimeUnit.MILLISECONDS);
                    if (frame == null) {
                        continue;
                    }
                    // An empty frame counts as no face. It reports score -1 and neither adds to
                    // nor resets good.
                    if (frame.length == 0) {
                        callback.onFaceError(step, FACE_ERROR_NO_FACE, new Semaphore(0));
                        callback.onActionScore(step, -1);
                        continue;
                    }
                    good++;
                    best = frame;
                    // Example: with 10 needed, the third good frame scores 30; in fast mode with 5
                    // needed, it scores 60. The last needed frame scores 100.
                    callback.onActionScore(step, good * 100 / needed);
                }
                // retries counts timed-out steps over the whole run and is never reset. With a
                // limit of 2, the third timeout ends the run. A timed-out step keeps its index and
                // starts again.
                if (good >= needed) {
                    callback.onActionSuccess(step, 100, new Semaphore(0));
                    step++;
                } else if (++retries > callback.getRetryLimit()) {
                    callback.onStopByError(step, new LiveError(ERROR_TIMEOUT, "动作超时"));
                    return;
                }
            }
            // The loop also exits when stop cleared the worker. step is then below the count, and
            // no completion is reported. best is the last good frame seen.
            if (step >= callback.getCount()) {
                callback.allActionComplete(best);
            }
        } catch (InterruptedException ignored) {
            // stop() 结束检测
        } finally {
            synchronized (this) {
                // The field is cleared only if it still names this thread, since stop and start
                // may already have set a new worker.
                if (worker == Thread.currentThread()) {
                    worker = null;
                }
            }
        }
    }
}
