/*
 * Shows a tip page that lists alternative options, chosen by the integer "ways" intent extra.
 * onCreate calls initData, initView and bindListeners in that order, so initView relies on
 * loginWay, adminName and adminPhone already being set. initView sets the title and adds one
 * OtherLoginWayTipItemView per option. Back and confirm both finish with result code 101. Results
 * from request 1001 with code 100 or 101 are passed back to this page's caller.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.widget.view.OtherLoginWayTipItemView;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.binding.LoginWaysTipActivityBinding;
import app.common.ConfigStore;

@Route(path = "/activity/loginwaystip")
public class LoginWaysTipActivity extends FrmBaseActivity {

    public LoginWaysTipActivityBinding binding;
    /**
     * Defaults to 1. Any value outside 2–5 falls to the final else branch in initView, which lists
     * three options.
     */
    public int loginWay = 1;
    /**
     * These start empty rather than null, so the TextUtils.isEmpty checks and the HTML
     * concatenation in initView work even when no config value is read.
     */
    public String adminName = "";
    public String adminPhone = "";

    /***
     * 返回
     */
    private void onBackClick(View view) {
        // Uses the same result code as onConfirmClick, so the caller gets 101 whether the user
        // pressed back or confirm.
        setResult(101);
        finish();
    }

    /***
     * 拨打电话
     */
    private void onPhoneCallClick(View view) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call. This
        // handler is attached only when adminPhone is non-empty.
        pageControl.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + adminPhone)));
    }

    public void bindListeners() {
        binding.outButton.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        setResult(101);
        finish();
    }

    public void initData() {

        if (pageControl.getActivity().getIntent() != null) {
            // Falls back to 1 when the extra is absent.
            loginWay = pageControl.getActivity().getIntent().getIntExtra("ways", 1);
            pageControl.getActivity().getIntent().getStringExtra("loginid");

            // The admin contact is read only inside the intent check. Without an intent both
            // fields stay empty, and the "phone" item is never added.
            adminName = ConfigStore.INSTANCE.getString("admin");
            adminPhone = ConfigStore.INSTANCE.getString("adminphone");
        }
    }

    public void initView() {
        pageControl.getNavBar().show();
        pageControl.getNavBar().getViewHolder().leftImageView.setVisibility(View.VISIBLE);
        pageControl.getNavBar().getViewHolder().leftImageView.setImageResource(R.mipmap.img_exit_nav_btn);
        pageControl.getNavBar().getViewHolder().leftImageView.setOnClickListener(this::onBackClick);

        // Icons are picked by list position. Every branch adds at most three entries, so
        // imageRes[i] stays in range. The "phone" entry is never given an icon.
        int[] imageRes = new int[]{R.mipmap.login_ways_tip_icon_one, R.mipmap.login_ways_tips_icon_two
                , R.mipmap.login_ways_tips_icon_three,};
        List<String> listData = new ArrayList<>();
        if (loginWay == 3) {
            binding.titleText.setText(getString(R.string.phone_unbind));
            listData.add(getString(R.string.check_phone));
            listData.add(getString(R.string.change_other_login_way));
        } else if (loginWay == 4) {
            binding.titleText.setText(getString(R.string.choose_deal_ways));
            listData.add(getString(R.string.change_pwd_by_admin));
            // "phone" is a marker, not display text. It is added when either the name or the
            // number is known. For example, a name with an empty number still adds the item, but
            // without the dial icon.
            if (!TextUtils.isEmpty(adminName) || !TextUtils.isEmpty(adminPhone)) {
                listData.add("phone");
            }
        } else if (loginWay == 5) {
            binding.titleText.setText(getString(R.string.choose_deal_ways_findpwd));
            listData.add(getString(R.string.change_pwd_by_admin));
            if (!TextUtils.isEmpty(adminName) || !TextUtils.isEmpty(adminPhone)) {
                listData.add("phone");
            }
        } else if (loginWay == 2) {
            binding.titleText.setText(R.string.login_no_face_tip);
            listData.add(getString(R.string.change_other_login_way));
            listData.add(getString(R.string.retry_after_edit_personal_info));
        } else {
            // Covers loginWay 1 and any unrecognised value. The title text is left as the layout
            // sets it.
            listData.add(getString(R.string.change_other_login_way));
            listData.add(getString(R.string.retry_after_edit_personal_info));
            listData.add(getString(R.string.change_pwd_by_admin));
        }

        for (int i = 0; i < listData.size(); i++) {
            OtherLoginWayTipItemView itemView = new OtherLoginWayTipItemView(this);
            if (TextUtils.equals(listData.get(i), "phone")) {
                // The name is followed by the number inside a coloured font span, which
                // Html.fromHtml renders as styled text.
                itemView.setTipText(Html.fromHtml(adminName + " <font color='#2463E0'>+86 " + adminPhone + "</font>"));
                itemView.hideIcon();
                // Only a known number makes the item dialable, so a name-only entry is static
                // text.
                if (!TextUtils.isEmpty(adminPhone)) {
                    itemView.setRightIconRes(R.mipmap.search_btn_phone);
                    itemView.setRightIconClick(this::onPhoneCallClick);
                }
            } else {
                itemView.setTipText(listData.get(i));
                itemView.setIconRes(imageRes[i]);
            }
            binding.otherWaysContainer.addView(itemView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 is handled. Result 100 is forwarded with its data intent, 101 is
        // forwarded without data, and any other result leaves this page open.
        if (requestCode == 1001) {
            if (resultCode == 100) {
                setResult(resultCode, data);
                finish();
            } else if (resultCode == 101) {
                setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LoginWaysTipActivityBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        // 左右滑动转场动画：页面切入切出
        overridePendingTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left);

        // initData must run before initView, because the branch choice and the phone item depend
        // on the fields it fills.
        initData();
        initView();
        bindListeners();
    }
}
