package com.quaralia.app.widget.chooseperson.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaralia.app.R;
import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.app.widget.chooseperson.view.fragment.ChooseOrderDialogFragment;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.core.callback.ResponseCallback;

import app.widget.chooseperson.contract.ChoosePersonHost;
import app.widget.chooseperson.contract.ChoosePersonPresenter;
import app.widget.chooseperson.fragment.ChooseBaseFragment;
import app.widget.chooseperson.tab.TabHelper;
import shared.framework.app.widget.choose.model.ChooseBuilder;

/**
 * Choosing people, departments and groups. The lists come from the "/fragment/choosemain" page;
 * the bar at the bottom tells what is chosen, opens the chosen list and confirms. The choice goes
 * back to the caller as "choosedUser", "choosedOu" and "choosedCHatGroup".
 */
@Route(path = "/activity/chooseperson")
public class ChoosePersonActivity extends FrmBaseActivity implements ChoosePersonHost, ChoosePersonPresenter {
    /** the settings of the choice being made now */
    public static final BuilderHolder builderHolder = new BuilderHolder();

    public ChooseBuilder chooseConfig;
    public LinkedHashSet<UserBean> choosedUser = new LinkedHashSet<>();
    public LinkedHashSet<OUBean> choosedOuBean = new LinkedHashSet<>();
    public LinkedHashSet<ChatGroupBean> choosedChatGroup = new LinkedHashSet<>();
    public boolean checkAllVisible;
    private TextView summaryText;
    private final TabHelper tabHelper = new TabHelper();

    public static ChooseBuilder defaultChooseConfig(Activity activity) {
        return new ChooseBuilder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chooseConfig = (ChooseBuilder) getIntent().getSerializableExtra("chooseConfig");
        if (chooseConfig == null) {
            chooseConfig = defaultChooseConfig(this);
        }
        builderHolder.hold(chooseConfig);
        if (chooseConfig instanceof Builder) {
            Builder b = (Builder) chooseConfig;
            for (String guid : b.selectedUsers) {
                UserBean user = new UserBean();
                user.userguid = guid;
                choosedUser.add(user);
            }
            for (String guid : b.selectedOus) {
                OUBean ou = new OUBean();
                ou.ouguid = guid;
                choosedOuBean.add(ou);
            }
            fillChosen();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fl_container);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        summaryText = new TextView(this);
        summaryText.setOnClickListener(v -> showChosen());
        bar.addView(summaryText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button confirm = new Button(this);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(v -> confirmChoose());
        bar.addView(confirm);
        root.addView(bar);
        setLayout(root);
        Object main = PageRouter.getsInstance().build("/fragment/choosemain").navigation();
        if (main instanceof Fragment) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, (Fragment) main).commit();
        }
        updateSelection();
    }

    /**
     * The chosen people and departments come as guids: their names, and a department's people, from
     * the contact plugin.
     */
    private void fillChosen() {
        for (UserBean user : choosedUser) {
            contact("getuserinfo", "userguid", user.userguid, info -> {
                user.displayname = text(info, "displayname");
                user.ouname = text(info, "ouname");
                user.photourl = text(info, "photourl");
            });
        }
        for (OUBean ou : choosedOuBean) {
            contact("getOuAndUserListDimension", "parentouguid", ou.ouguid, page -> {
                ou.ouname = text(page, "ouname");
                if (page.has("userlist")) {
                    ou.userlist = new Gson().fromJson(page.get("userlist"), new TypeToken<List<UserBean>>() {
                    }.getType());
                }
            });
        }
    }

    private void contact(String method, String key, String guid, Consumer<JsonObject> fill) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        params.put(key, guid);
        PluginRouter.getInstance().callByPath(this, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (data != null) {
                    fill.accept(data);
                }
            }

            @Override
            public void onFailure(int code, String message, JsonObject data) {
            }
        });
    }

    private static String text(JsonObject data, String name) {
        return data.has(name) && !data.get(name).isJsonNull() ? data.get(name).getAsString() : null;
    }

    /** the bottom bar follows what is chosen */
    public void updateSelection() {
        int count = choosedUser.size() + choosedOuBean.size() + choosedChatGroup.size();
        summaryText.setText(getString(R.string.wpl_choose_preson_bottom_selected) + count);
    }

    private void showChosen() {
        ChooseOrderDialogFragment dialog = new ChooseOrderDialogFragment();
        dialog.setChooseConfig(chooseConfig);
        dialog.show(getSupportFragmentManager(), "chosen");
    }

    public LinkedHashSet<UserBean> getChoosedUser() {
        return choosedUser;
    }

    public LinkedHashSet<OUBean> getChoosedOuBean() {
        return choosedOuBean;
    }

    public LinkedHashSet<ChatGroupBean> getChoosedChatGroup() {
        return choosedChatGroup;
    }

    /** the choice works as the caller's builder set it up */
    @Override
    public ChoosePersonPresenter getPresenter() {
        return this;
    }

    @Override
    public TabHelper getTabHelper() {
        return tabHelper;
    }

    @Override
    public boolean isSingleSelect() {
        return chooseConfig instanceof Builder && ((Builder) chooseConfig).single;
    }

    @Override
    public boolean isSelectEnabled() {
        return chooseConfig instanceof Builder && ((Builder) chooseConfig).msgOnly;
    }

    @Override
    public boolean isRadioMode() {
        return false;
    }

    @Override
    public boolean shouldRefresh() {
        return false;
    }

    @Override
    public boolean isOuMode() {
        return chooseConfig.isOuMode();
    }

    @Override
    public int getMaxChooseCount() {
        return chooseConfig instanceof Builder ? ((Builder) chooseConfig).maxChooseCount : 0;
    }

    /** the users that are shown but cannot be chosen */
    public List<String> getUnableUserGuids() {
        return chooseConfig instanceof Builder ? ((Builder) chooseConfig).unableSelectUsers : new ArrayList<>();
    }

    public void confirmChoose() {
        returnSelection(choosedOuBean, choosedUser, choosedChatGroup);
    }

    /** a tab (the people tab a level down, the groups tab in a group) goes back first */
    @Override
    public void onBackPressed() {
        for (Fragment main : getSupportFragmentManager().getFragments()) {
            if (main instanceof ChooseBaseFragment && ((ChooseBaseFragment) main).handleBack()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /** hands the choice back to the caller, each list as JSON text (as the pages read the extras), and closes */
    public void returnSelection(Collection<OUBean> ous, Collection<UserBean> users, Collection<ChatGroupBean> groups) {
        Intent data = new Intent();
        Gson gson = new Gson();
        data.putExtra("choosedUser", gson.toJson(users));
        data.putExtra("choosedOu", gson.toJson(ous));
        data.putExtra("choosedCHatGroup", gson.toJson(groups));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Keeps the settings of the choice shown last (the caller's builder, or the default one for a
     * chooser opened without it), for the pages of that choice.
     */
    public static class BuilderHolder {
        private ChooseBuilder current;

        public ChooseBuilder getBuilder(Activity activity) {
            return current != null ? current : defaultChooseConfig(activity);
        }

        void hold(ChooseBuilder builder) {
            current = builder;
        }
    }

    /**
     * Settings of a choice, filled by the caller; setRequestCode starts the choosing page with them
     * ("chooseConfig"), whose answer comes back to the caller under that request code. Guid lists
     * are comma separated.
     */
    public static class Builder extends ChooseBuilder {
        private transient Activity activity;
        private transient Fragment fragment;
        public boolean single;
        public boolean groupEnable;
        public boolean multi;
        public boolean msgOnly;
        public int maxChooseCount;
        public String custom;
        public List<String> selectedUsers = new ArrayList<>();
        public List<String> selectedOus = new ArrayList<>();
        public List<String> unableSelectUsers = new ArrayList<>();

        public static Builder from(Activity activity) {
            Builder b = new Builder();
            b.activity = activity;
            return b;
        }

        public static Builder from(Fragment fragment) {
            Builder b = new Builder();
            b.fragment = fragment;
            return b;
        }

        private static List<String> split(String guids) {
            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(guids)) {
                for (String s : Arrays.asList(guids.split(","))) {
                    if (!TextUtils.isEmpty(s.trim())) {
                        list.add(s.trim());
                    }
                }
            }
            return list;
        }

        public void setSingle(boolean single) {
            this.single = single;
        }

        public void setOuOnly(boolean ouOnly) {
            this.ouOnly = ouOnly;
        }

        public void setGroupEnable(boolean groupEnable) {
            this.groupEnable = groupEnable;
        }

        /** no number means no limit */
        public void setMaxChooseCount(String count) {
            try {
                maxChooseCount = TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count.trim());
            } catch (NumberFormatException e) {
                maxChooseCount = 0;
            }
        }

        public void setSelectedUsers(String guids) {
            selectedUsers = split(guids);
        }

        public void setSelectedOus(String guids) {
            selectedOus = split(guids);
        }

        public void setUnableSelectUsers(String guids) {
            unableSelectUsers = split(guids);
        }

        public void setMulti(boolean multi) {
            this.multi = multi;
        }

        public void setMsgOnly(boolean msgOnly) {
            this.msgOnly = msgOnly;
        }

        public void setCustom(String custom) {
            this.custom = custom;
        }

        public void setRequestCode(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(new Intent(fragment.getContext(), ChoosePersonActivity.class).putExtra("chooseConfig", this), requestCode);
            } else if (activity != null) {
                activity.startActivityForResult(new Intent(activity, ChoosePersonActivity.class).putExtra("chooseConfig", this), requestCode);
            }
        }
    }
}
