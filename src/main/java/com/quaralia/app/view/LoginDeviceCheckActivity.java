/*
 * Shows the verification methods for this login and routes the user to the one they pick. initData
 * reads the login id, password, phone and the face and SMS flags from the launching intent.
 * initView then builds one clickable row per available method. A click either opens the app-code
 * page or asks the presenter for an SMS code or a face check. The presenter answers through the
 * FilterView callbacks, which open the SMS validation page, show a message, or mark the session
 * logged in and open the main page.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.quaralia.app.R;
import com.quaralia.app.impl.ILoginDeviceCheck;
import com.quaralia.app.widget.view.OtherLoginWayItemView;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.home.contract.FilterView;
import lib.core.app.databinding.LoginDeviceCheckBinding;
import app.core.main.component.factory.ComponentFactory;
import lib.core.app.util.LoginWayConfig;
import app.common.device.DensityUtil;
import service.locator.ServiceLocator;
import app.valvirio.auth.WplAuthManager;

/**
 * 设备验证
 */
@Route(path = "/activity/logindevicecheck")
public class LoginDeviceCheckActivity extends FrmBaseActivity implements FilterView {

    /**
     * Created in onCreate before initData runs, so it gets no login id at creation; the id is
     * passed on each getSmsCode and addReliableByFace call instead.
     */
    public ILoginDeviceCheck.IPresenter presenter;
    public LoginDeviceCheckBinding binding;

    /**
     * initData overwrites these from intent extras; getStringExtra returns null for an absent
     * extra, so these strings can end up null rather than empty.
     */
    public String loginId = "";
    /** 密码登录密码 */
    public String password = "";
    public String phone = "";
    /** 人脸识别开关 */
    public boolean faceEnabled = false;
    /** 短信验证开关 */
    public boolean phoneEnabled = false;

    /**
     * Resolved by name through ComponentFactory, with pageControl and this activity as the view
     * that receives the callbacks.
     */
    public ILoginDeviceCheck.IPresenter createPresenter() {
        return (ILoginDeviceCheck.IPresenter) ComponentFactory.create("LoginDeviceCheckPresenter", pageControl, this);
    }

    /**
     * Success path: hands the password to the auth manager, marks the session logged in, then
     * opens the main page with fromlogin=1.
     */
    @Override
    public void onVerifySuccess() {
        WplAuthManager.INSTANCE.savePasswordIfCcimAuth(password);
        ServiceLocator.getService(ICommonInfoProvider.class).setLoginState(true);
        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 1).navigation();
    }

    @Override
    public void onSmsCodeFail(String msg) {
        hideLoading();
        toast(msg);
    }

    /**
     * Opens the SMS validation page without a code, unlike onSmsCodeSent, using request code 1002.
     */
    @Override
    public void onReset() {
        hideLoading();
        PageRouter.getsInstance()
                .build("/activity/loginsmsvalidate")
                .withString("phone", phone)
                .withString("loginid", loginId)
                .withBoolean("isphonelogin", true)
                .withString("pwd", password)
                .navigation(getContext(), 1002);
    }

    @Override
    public void onFinish() {
        // The failure toast is skipped once the activity is finishing.
        if (!isFinishing()) {
            toast(getString(R.string.face_verification_fail));
        }
    }

    /**
     * Extras are only read when the hosting activity has an intent; both flags default to false,
     * so a missing flag hides that method's row.
     */
    public void initData() {
        if (pageControl.getActivity().getIntent() != null) {
            loginId = pageControl.getActivity().getIntent().getStringExtra("loginid");
            password = pageControl.getActivity().getIntent().getStringExtra("pwd");
            phone = pageControl.getActivity().getIntent().getStringExtra("phone");
            phoneEnabled = pageControl.getActivity().getIntent().getBooleanExtra("isphone", false);
            faceEnabled = pageControl.getActivity().getIntent().getBooleanExtra("isface", false);
        }
    }

    public void initView() {
        pageControl.getNavBar().hideBackButton();
        // Two parallel lists: list holds (icon resource, label) per row and bgColors the matching
        // background, so every add to one must be paired with an add to the other at the same
        // index.
        List<Integer> bgColors = new ArrayList<>(3);
        List<Pair<Integer, String>> list = new ArrayList<>();
        Pair<Integer, String> pair1 = new Pair<>(R.mipmap.img_verify_icon_code, getString(R.string.old_device_code));
        list.add(pair1);
        bgColors.add(ContextCompat.getColor(this, R.color.item_background_E3E9FE));
        // The SMS row needs both the global other-login-way switch and this user's phone flag; the
        // face row below only needs the face flag.
        if (LoginWayConfig.isOtherLoginWayEnabled() && phoneEnabled) {
            Pair<Integer, String> pair2 = new Pair<>(R.mipmap.img_verify_icon_sms, getString(R.string.sms_verification_code));
            list.add(pair2);
            bgColors.add(ContextCompat.getColor(this, R.color.item_background_FFF0E4));
        }
        if (faceEnabled) {
            Pair<Integer, String> pair3 = new Pair<>(R.mipmap.img_verify_icon_face, getString(R.string.face_verification));
            list.add(pair3);
            bgColors.add(ContextCompat.getColor(this, R.color.item_background_E1EDFE));
        }
        // Example: phoneEnabled false and faceEnabled true gives two rows, the app-code row with
        // colour E3E9FE at index 0 and the face row with E1EDFE at index 1, each with a 20dp
        // bottom margin.
        for (int i = 0; i < list.size(); i++) {
            OtherLoginWayItemView itemView = new OtherLoginWayItemView(this);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = DensityUtil.dpToPx(20.0F);
            Pair<Integer, String> pair = list.get(i);
            itemView.setText(pair.second);
            itemView.setBackgroundColor(bgColors.get(i));
            itemView.getIvIcon().setImageResource(pair.first);
            binding.container.addView(itemView, params);
            // The row's icon resource id doubles as the method identifier handed to
            // onVerifyWaySelected.
            itemView.setOnClickListener((v) -> onWayClicked(pair, v));
        }
    }

    private void onWayClicked(Pair<Integer, String> pair, View v) {
        onVerifyWaySelected(pair.first);
    }

    /**
     * 验证方式选择
     */
    public void onVerifyWaySelected(int icon) {
        // Dispatches on the icon resource id set in initView. The app-code page is opened with
        // request code 1003 so onActivityResult can react to its close result. The SMS and face
        // branches only start presenter work, and the outcome arrives later through the callbacks.
        if (icon == R.mipmap.img_verify_icon_code) {
            // 应用码验证
            PageRouter.getsInstance()
                    .build("/activity/logindevicecode")
                    .withString("loginid", loginId)
                    .withString("pwd", password)
                    .navigation(getContext(), 1003);
        } else if (icon == R.mipmap.img_verify_icon_sms) {
            // 短信验证码验证
            presenter.getSmsCode(loginId);
        } else if (icon == R.mipmap.img_verify_icon_face) {
            // 人脸识别
            presenter.addReliableByFace(loginId);
        }
    }

    /**
     * The presenter has sent an SMS code, so the validation page opens with that code plus the
     * phone, login id and password, under request code 1002.
     */
    @Override
    public void onSmsCodeSent(String vCode) {
        hideLoading();
        PageRouter.getsInstance()
                .build("/activity/loginsmsvalidate")
                .withString("phone", phone)
                .withString("code", vCode)
                .withString("loginid", loginId)
                .withBoolean("isphonelogin", true)
                .withString("pwd", password)
                .navigation(getContext(), 1002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 101 under request 1003 comes from the app-code page's close icon, and this page
        // finishes along with it.
        if (requestCode == 1003 && resultCode == 101) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LoginDeviceCheckBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        // 进入/退出动画
        overridePendingTransition(com.quaralia.ui.R.anim.frm_slide_in_from_right, com.quaralia.ui.R.anim.frm_slide_out_to_left);

        // The presenter must exist before initView wires clicks to it. setPhone runs last because
        // phone is only filled by initData.
        presenter = createPresenter();
        initData();
        initView();

        presenter.setPhone(phone);
    }
}
