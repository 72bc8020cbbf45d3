/*
 * Runs the liveness fragment and the camera picker dialog inside a bare activity under
 * Robolectric. The liveness tests attach a LiveFragment with a listener that records either the
 * best frame or an error code, then feed it camera frames by hand and idle the main looper until
 * one of the two arrives. The picker test builds two monitors from JSON, shows the dialog over a
 * player view and checks what a click on each row and on the choose button does.
 */
package face.liveness.ui;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.junyufr.sdk.live.enums.ActionDifficult;
import com.junyufr.sdk.live.enums.ActionType;
import com.junyufr.sdk.live.widget.bean.Action;
import com.quaralia.app.project.bjm.bean.BjmMonitorBean;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.camera.dialog.CameraChooseDialog;
import app.common.ConfigStore;
import face.liveness.presenter.LivePresenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Face liveness: LiveFragment runs its actions on the camera's frames and hands the
 * best frame on, or stops with an error after its retries; camera monitor picker:
 * CameraChooseDialog plays the chosen monitor, and refuses one that is switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessAndCameraTest {

    /**
     * Listener that keeps the last result; a null best and a null error mean nothing has been
     * reported yet.
     */
    static class Result implements LiveFragment.LiveResultListener {
        byte[] best;
        Integer error;

        @Override
        public void allActionComplete(byte[] warnBest) {
            best = warnBest;
        }

        @Override
        public void stopByError(int code) {
            error = code;
        }
    }

    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Attaches the fragment, then loops for up to 15 s of real time until a result arrives,
     * handing the same frame to the presenter every 30 ms. A null frame sends none, so only the
     * fragment's own timer can end the run.
     */
    private Result run(LiveFragment live, byte[] frame) throws InterruptedException {
        Result result = new Result();
        live.setResultListener(result);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, live).commitNow();
        long end = System.currentTimeMillis() + 15000;
        while (result.best == null && result.error == null && System.currentTimeMillis() < end) {
            if (frame != null) live.presenter.onPreviewFrame(frame);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        return result;
    }

    @Test
    public void allActionsDoneHandTheBestFrameOn() throws Exception {
        // Fast mode with a single easy blink action; the frame handed back must hold the same
        // bytes as the one fed in.
        LiveFragment live = LiveFragment.newInstance(new Action(ActionType.EYE, ActionDifficult.EASY)).setFastMode(true);
        byte[] frame = {1, 2, 3};
        Result result = run(live, frame);
        assertArrayEquals(frame, result.best);
        assertNull(result.error);
    }

    @Test
    public void noFaceUntilTheRetriesRunOutStopsWithTheTimeoutError() throws Exception {
        // One second per attempt and one retry, so with no frames the check gives up quickly with
        // the timeout code.
        LiveFragment live = LiveFragment.newInstance(new Action(ActionType.NOD, ActionDifficult.EASY))
                .setRemainSeconds(1).setRetryLimit(1);
        Result result = run(live, null);
        assertEquals(Integer.valueOf(LivePresenter.ERROR_TIMEOUT), result.error);
        assertNull(result.best);
    }

    @Test
    public void theHelpButtonShowsTheAnimatedActionGuideAndClosingItResumesTheCheck() {
        LiveFragment live = LiveFragment.newInstance(new Action(ActionType.NOD, ActionDifficult.EASY), new Action(ActionType.EYE, ActionDifficult.EASY));
        live.setResultListener(new Result());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, live).commitNow();
        android.view.View help = live.getView().findViewById(com.junyufr.sdk.live.widget.R.id.img_help);
        help.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The guide is the dialog of the ActionHelpDialog that the fragment's child manager holds
        // under the tag dialog.
        android.app.Dialog guide = ((ActionHelpDialog) live.getChildFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(guide.isShowing());
        // While the guide shows, the help button is disabled, and closing the guide enables it
        // again.
        assertFalse(help.isEnabled());

        guide.findViewById(com.junyufr.sdk.live.widget.R.id.btn_close).performClick();
        assertFalse(guide.isShowing());
        assertTrue(help.isEnabled());
    }

    @Test
    public void cameraPickerPlaysTheChosenMonitorAndRefusesOneSwitchedOff() {
        // East is enabled and north is switched off; both play addresses are local RTMP streams.
        List<BjmMonitorBean> monitors = Arrays.asList(
                new Gson().fromJson("{\"monitorName\":\"东门\",\"playUrl\":\"rtmp://127.0.0.1/live/east\",\"enabled\":true}", BjmMonitorBean.class),
                new Gson().fromJson("{\"monitorName\":\"北门\",\"playUrl\":\"rtmp://127.0.0.1/live/north\",\"enabled\":false}", BjmMonitorBean.class));
        SuperPlayerView player = new SuperPlayerView(activity, null);
        CameraChooseDialog dialog = new CameraChooseDialog(activity, monitors, player);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(com.quaralia.mobileframenew.mshield.myt.upperversion.R.id.rv_camera);
        // Zero specs are UNSPECIFIED; the explicit 600 by 600 layout makes the RecyclerView create
        // its row views, so getChildAt finds them.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);

        ((ViewGroup) list).getChildAt(1).performClick();
        // Clicking the switched-off row leaves the selection at -1, so no row is chosen.
        assertEquals(-1, dialog.selectedIndex);
        ((ViewGroup) list).getChildAt(0).performClick();
        // Choosing the enabled row stores its address under now_show_url, starts the player
        // loading and closes the dialog.
        dialog.findViewById(com.quaralia.mobileframenew.mshield.myt.upperversion.R.id.btn_choose).performClick();
        assertEquals("rtmp://127.0.0.1/live/east", ConfigStore.INSTANCE.getString("now_show_url"));
        assertEquals(SuperPlayerDef.PlayerState.LOADING, player.getPlayerState());
        assertFalse(dialog.isShowing());
    }
}
