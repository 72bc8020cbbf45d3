/*
 * Shows a centred list of monitors. The user taps an enabled one and presses choose, which plays
 * its URL in the given player view and saves that URL in ConfigStore under "now_show_url". The
 * dialog is four fifths of the screen wide, and its list is 60dp per monitor, capped at 180dp. It
 * cannot be cancelled by back or an outside touch; only close or choose hide it.
 */
package app.camera.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.adapter.CameraChooseAdapter;
import app.common.ConfigStore;
import app.common.device.DensityUtil;
import platform.core.base.common.ui.ToastUtil;
import com.quaralia.app.project.bjm.bean.BjmMonitorBean;
import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import java.util.List;

/**
 * 摄像头 - 选择
 *
 */

public class CameraChooseDialog extends Dialog {
    public Context context;
    public List<BjmMonitorBean> monitorList;
    /**
     * -1 means nothing is chosen. A tap on a disabled monitor resets it to -1, so choose then
     * plays nothing.
     */
    public int selectedIndex = -1;
    public SuperPlayerView playerView;
    public CameraChooseAdapter adapter;

    public CameraChooseDialog(Context context, List<BjmMonitorBean> list, SuperPlayerView player) {
        super(context, R.style.SecretDialog);
        this.context = context;
        monitorList = list;
        playerView = player;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(com.quaralia.mobileframenew.mshield.myt.upperversion.R.layout.bjm_camera_dialog);

        LinearLayout ll = findViewById(com.quaralia.mobileframenew.mshield.myt.upperversion.R.id.ll_camera);
        // The context must be an Activity, or this cast throws ClassCastException.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();//获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth() * 4 / 5;

        ViewGroup.LayoutParams p2 = ll.getLayoutParams();
        // Two monitors give 120dp. Five give 180dp, so about three rows show and the rest scroll.
        // An empty list gives a height of 0.
        if (monitorList.size() > 3) {
            p2.height = DensityUtil.dp2px(180);
        } else {
            p2.height = DensityUtil.dp2px(60 * (monitorList.size()));
        }
        ll.setLayoutParams(p2);

        getWindow().setAttributes(p);

        setCanceledOnTouchOutside(false);
        setCancelable(false);

        RecyclerView rv = findViewById(com.quaralia.mobileframenew.mshield.myt.upperversion.R.id.rv_camera);
        rv.setLayoutManager(new LinearLayoutManager(context));
        if (adapter == null) {
            adapter = new CameraChooseAdapter(monitorList);
        } else {
            adapter.notifyDataSetChanged();
        }
        adapter.setOnItemClickListener(this::onItemSelected);
        rv.setAdapter(adapter);

        ImageView close = findViewById(com.quaralia.mobileframenew.mshield.myt.upperversion.R.id.iv_close);
        close.setOnClickListener(this::onCloseClick);

        Button choose = findViewById(com.quaralia.mobileframenew.mshield.myt.upperversion.R.id.btn_choose);
        choose.setOnClickListener(this::onChooseClick);

    }

    private void onItemSelected(View v, int pos) {
        // A disabled monitor clears any earlier choice and shows a toast with its name after the
        // not-enabled text.
        if (monitorList.get(pos).isEnabled()) {
            selectedIndex = pos;
        } else {
            selectedIndex = -1;
            ToastUtil.show(context.getString(com.quaralia.mobileframenew.mshield.myt.upperversion.R.string.bjm_not_enabled) + monitorList.get(pos).getMonitorName());
        }
    }

    private void onCloseClick(View v) {
        // hide keeps the dialog object and its selectedIndex, so showing it again keeps the
        // earlier choice.
        hide();
    }

    private void onChooseClick(View v) {
        // With no valid selection, choose just hides the dialog without touching the player.
        if (selectedIndex != -1) {
            SuperPlayerModel playerModel = new SuperPlayerModel();
            playerModel.url = monitorList.get(selectedIndex).getPlayUrl();
            ConfigStore.INSTANCE.putString("now_show_url", monitorList.get(selectedIndex).getPlayUrl());
            playerView.playWithModel(playerModel);
        }
        hide();
    }
}
