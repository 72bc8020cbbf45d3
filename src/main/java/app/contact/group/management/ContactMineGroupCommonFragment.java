/*
 * Shows the user's own contact groups in a list and lets them create, rename, delete and reorder
 * them. The adapter shares groupList by reference, so every change is made to that list first and
 * then announced with a notify call. One bottom dialog serves both create and rename: isEditMode
 * picks its title and which presenter call the confirm button makes. A menu on each item leads to
 * rename or delete. Long-press drags swap entries and set hasChanged, and saveGroupOrder submits
 * the new order only while that flag is set.
 */
package app.contact.group.management;

import io.reactivex.subjects.BehaviorSubject;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;
import com.quaralia.app.v820.main.contact.group.my_group_management.my_common.ContactMineGroupCommonAdapter;
import com.quaralia.app.v820.main.contact.group.my_group_management.my_common.ContactMineGroupCommonPresenter;
import com.quaralia.pagerouter.annotation.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.ui.binding.ContactGroupListBinding;
import app.ui.binding.GroupEditDialogBinding;
import app.core.main.component.factory.ComponentFactory;
import app.widget.ViewInitializer;
import app.overlay.BottomPopup;
import app.common.util.MessageTipUtil;
import app.event.MessageEvent;
import mobile.platform.ui.frame.BaseFragment;
import ui.search.PageControlAdapter;
import app.popup.DialogUtils;
import ui.menu.ActionMenu;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * 我的群组
 * 通讯录 -> 我的群组
 */
@Route(path = "/fragment/contactMineGroupCommonFragment")
public class ContactMineGroupCommonFragment extends BaseFragment {
    public ContactGroupListBinding contentBinding; //通讯录 -> 我的群组 view绑定的组件
    public GroupEditDialogBinding dialogBinding; //dialog弹窗 view绑定的组件
    public BottomPopup dialog; //新增和编辑群组dialog弹窗
    public androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper; //列表拖拽排序的Helper
    public ContactMineGroupCommonAdapter adapter; //群组列表Adapter
    public ActionMenu actionMenu; //列表item的操作菜单弹窗
    public ContactMineGroupCommonPresenter presenter; //我的群组列表的Presenter
    /**
     * The adapter receives this same final instance in initView, so the list is only cleared and
     * refilled, never replaced, and the adapter always sees current data.
     */
    public final List<Map<String, String>> groupList = new ArrayList<>(); //群组列表的数据源


    public boolean isEditMode = false; //群组是否是编辑模式
    /**
     * Set by every permitted drag move and reset by saveGroupOrder and onDestroy; it decides
     * whether the order is sent to the presenter.
     */
    public boolean hasChanged = false; //列表操作是否改变过


    /**
     * 初始化View
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //绑定contentView
        contentBinding = ContactGroupListBinding.inflate(LayoutInflater.from(getContext()));
        // The binding must exist before initView runs, since initView reads its header, status
        // container, recycler view and add button.
        setLayout(contentBinding.getRoot());
        initView(); //初始化View
        initDialog(); //初始化弹窗
        // The presenter is created and started last, so the adapter used by showGroupList and the
        // dialog used by showGroupEditDialog are already set when it begins.
        presenter = createPresenter(); //初始化Presenter
        presenter.start(); //启动Presenter
    }

    /**
     * 初始化View，设置Adapter...
     */
    public void initView() {
        pageControl.getSearchModel().hide();
        //绑定搜索组件
        ContactGroupListBinding contentBinding = this.contentBinding;
        // Registers the status container and recycler view with pageControl; showGroupList later
        // hides or shows its status through pageControl.getSearchBar().
        pageControl.setSearchBar(new PageControlAdapter(pageControl, contentBinding.statusContainer, contentBinding.recyclerView));
        ViewInitializer.init(this.contentBinding.headerView);


        Context context = getContext();

        //设置列表
        this.contentBinding.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        //初始化Adapter
        adapter = (ContactMineGroupCommonAdapter) ComponentFactory.create("ContactMineGroupCommonAdapter", groupList, context);
        //列表item点击
        this.adapter.setOnItemClickListener((adapter, view, position) -> {
            // The position captured here is the one handleGroupAction later uses to index
            // groupList.
            showItemMenu(context, adapter, view, position);
        });
        //设置列表
        this.contentBinding.recyclerView.setAdapter(adapter);

        //创建群组按钮
        this.contentBinding.btnAddGroup.setOnClickListener(this::onAddGroupClick);


        //群组列表拖拽操作
        androidx.recyclerview.widget.ItemTouchHelper.Callback dragCallback = new GroupDragCallback();
        // Long-press dragging is driven by GroupDragCallback, and it only takes effect once the
        // helper is attached to the recycler view.
        itemTouchHelper = new androidx.recyclerview.widget.ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(this.contentBinding.recyclerView);

    }

    /**
     * 列表是否被拖拽改变过
     */
    public boolean isChanged() {
        return hasChanged;
    }

    /**
     * 初始化Dialog
     */
    public void initDialog() {
        //绑定Dialog ContentView
        dialogBinding = GroupEditDialogBinding.inflate(LayoutInflater.from(getContext()), null, false);
        //拦截回车键
        dialogBinding.etGroupName.setOnEditorActionListener((v, actionId, event) -> event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        //新增群组弹窗的取消按钮
        dialogBinding.btnCancel.setOnClickListener(this::onCancelClick);
        //新增群组弹窗的确定按钮
        dialogBinding.btnConfirm.setOnClickListener(this::onConfirmClick);
        // dialog and actionMenu are built only when an activity is attached; otherwise they stay
        // null, which is why showGroupEditDialog and onCancelClick check dialog first.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            //初始化dialog
            dialog = new BottomPopup(activity, dialogBinding.getRoot());
            //初始化ActionMenu弹窗
            actionMenu = new ActionMenu(activity);
        }
    }

    /**
     * 初始化Presenter
     */
    public ContactMineGroupCommonPresenter createPresenter() {
        // Built by name through ComponentFactory with pageControl and this fragment; the cast
        // assumes the factory returns that presenter type.
        return (ContactMineGroupCommonPresenter) ComponentFactory.create("ContactMineGroupCommonPresenter", pageControl, this);
    }

    /**
     * 列表操作拖拽事件
     * 拖拽排序操作
     */
    public class GroupDragCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {
        /**
         * 获取item拖拽和滑动的方向
         */
        @Override
        public int getMovementFlags(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder b0) {
            //拖拽标志3，滑动标志4(滑动已由isItemViewSwipeEnabled关闭)
            return makeMovementFlags(3, 4);
        }

        /**
         * 支持长按拖动
         */
        @Override
        public boolean isLongPressDragEnabled() {
            // Dragging starts on a long press of the item itself, with no separate handle.
            return true;
        }

        /**
         * 不支持滑动
         */
        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        /**
         * Left empty because isItemViewSwipeEnabled returns false, so no swipe is delivered here.
         */
        @Override
        public void onSwiped(@NotNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean onMove(@NotNull RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            //获取拖动前和拖动后的位置
            int fromPosition = source.getAdapterPosition();
            // For example, with isFirstItemFixed() true, a move from 2 to 1 is allowed, but a move
            // from 0 to 1 or from 1 to 0 is refused. With a null adapter, or no fixed first item,
            // every move is allowed.
            int targetPosition = target.getAdapterPosition();

            //Adapter的isFirstItemFixed()为true时，位置0的item不能拖动，其他item也不能拖到位置0
            //首先获取Adapter
            ContactMineGroupCommonAdapter adapter = (ContactMineGroupCommonAdapter) recyclerView.getAdapter();
            //判断是否可以移动
            boolean movable = adapter == null || !adapter.isFirstItemFixed() || (fromPosition != 0 && targetPosition != 0);
            //如果能移动的话，更新数据列表并刷新Adapter
            if (movable) {
                // A permitted move marks the order as changed so that saveGroupOrder will submit
                // it.
                hasChanged = true;
                // The data list is changed before the adapter is notified, so groupList holds the
                // on-screen order that saveGroupOrder sends.
                Collections.swap(groupList, fromPosition, targetPosition);
                ContactMineGroupCommonFragment.this.adapter.notifyItemMoved(fromPosition, targetPosition);
            }
            // In every permitted case the list and adapter are already updated above, whatever
            // this returns.
            return false;
        }
    }


    /**
     * 通讯录 -> 我的群组 创建群组
     * @param view
     */
    private void onAddGroupClick(View view) {
        // Create mode is set before opening the dialog because showGroupEditDialog takes its title
        // from isEditMode and onConfirmClick uses it to choose createGroup.
        isEditMode = false;
        // An empty name opens the field blank, with the cursor at position 0.
        showGroupEditDialog("", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag and the list means a later saveGroupOrder call on this instance
        // submits nothing.
        hasChanged = false;
        groupList.clear();
        // The fragment drops its references so that it no longer holds the popups, drag helper,
        // adapter and presenter after destruction.
        if (pageControl != null) {
            pageControl = null;
        }
        if (dialog != null) {
            dialog = null;
        }
        if (actionMenu != null) {
            actionMenu = null;
        }
        if (itemTouchHelper != null) {
            itemTouchHelper = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (presenter != null) {
            presenter = null;
        }
        // Posted to the default EventBus only after this fragment's state has been reset.
        EventBus.getDefault().post(new MessageEvent(3132));
    }

    /**
     * dialog 取消按钮
     * 群组创建取消按钮
     * @param view
     */
    private void onCancelClick(View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * dialog 确定按钮
     * 群组创建和编辑的确定按钮
     * @param view
     */
    private void onConfirmClick(View view) {
        String groupName = dialogBinding.etGroupName.getText().toString();
        // An empty name shows a hint toast and returns before the dismiss below, so the dialog
        // stays open for correction.
        if (TextUtils.isEmpty(groupName)) {
            toast(getString(R.string.contact_group_name_hint1));
            return;
        }
        if (isEditMode) {
            // In edit mode the guid comes from the tag set by showGroupEditDialog. If the tag is
            // not a String, no rename is sent, yet the dialog is still dismissed below.
            Object tag = dialogBinding.etGroupName.getTag();
            if (tag instanceof String) {
                String groupGuid = (String) tag;
                presenter.renameGroup(groupGuid, groupName);
            }
        } else {
            presenter.createGroup(groupName);
        }
        // The dialog is dismissed whether or not a presenter call was made; the presenter's result
        // is not awaited here.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * 显示item弹窗菜单
     * @param context
     * @param adapter
     * @param v
     * @param position
     */
    private void showItemMenu(Context context, RecyclerView.Adapter adapter, View v, int position) {
        // The item order fixes the menu indices: 0 is edit and 1 is delete, matching the which
        // checks in handleGroupAction.
        String[] items = new String[]{getString(R.string.contact_group_edit), getString(R.string.file_del)};
        actionMenu.setItems(items);
        // A fresh listener is set on each show, so the callback captures the position tapped this
        // time.
        actionMenu.setOnItemClickListener((which, view) -> handleGroupAction(position, context, which, view));
        actionMenu.show();
    }

    /**
     * 删除群组
     * @param groupMap
     * @param dialog
     * @param which
     */
    private void deleteGroup(Map groupMap, DialogInterface dialog, int which) {
        // The dialog and which arguments are unused; only the map's "groupguid" value reaches the
        // presenter.
        this.presenter.deleteGroup((String) groupMap.get("groupguid"));
    }

    /**
     * item弹窗菜单的回调
     * 删除和编辑操作
     * @param position
     * @param context
     * @param which
     * @param view
     */
    private void handleGroupAction(int position, Context context, int which, View view) {
        // Indexes groupList as it stands when the menu item is chosen, using the position from the
        // tap.
        Map groupMap = groupList.get(position);
        if (which == 1) {
            String count = (String) groupMap.get("addresscount");
            // Only a numeric count above zero asks for confirmation. For example, "5" shows the
            // dialog, while "0", null or a non-numeric count deletes at once.
            if (count != null && MessageTipUtil.isNumber(count) && MessageTipUtil.parseInt(count) > 0) {
                // 群组有成员，先弹窗确认
                if (context != null) {
                    // If context is null, a group with members is neither confirmed nor deleted.
                    DialogUtils.showConfirmDialog(context, getString(R.string.contact_group_del_hint), (dialog, which1) -> {
                        deleteGroup(groupMap, dialog, which1);
                    }, (dialog, which1) -> {
                        // 取消删除
                    });
                }
            } else {
                // 群组无人，直接删除
                this.presenter.deleteGroup((String) groupMap.get("groupguid"));
            }
        } else if (which == 0) {
            // 编辑
            isEditMode = true;
            // Edit mode is set first so the dialog shows the edit title. The guid passed here
            // becomes the field's tag, which onConfirmClick reads to rename.
            showGroupEditDialog((String) groupMap.get("groupname"), (String) groupMap.get("groupguid"));
        }
    }

    /**
     * 保存群组列表排序，列表未改变时不提交
     * @param resultCallback
     */
    public void saveGroupOrder(BehaviorSubject<Pair<Boolean, String>> resultCallback) {
        // The flag is cleared before the call, so a second save with no new drags sends nothing.
        // When nothing changed, resultCallback receives nothing from this method.
        if (hasChanged) {
            hasChanged = false;
            // The whole groupList is passed, in its current dragged order.
            presenter.updateGroupOrder(groupList, resultCallback);
        }
    }

    /**
     * 显示群组编辑弹窗
     * 创建和编辑
     * @param name
     * @param guid
     */
    public void showGroupEditDialog(String name, String guid) {
        // Nothing is shown unless both the dialog and its binding exist. name must be non-null
        // because its length sets the cursor.
        if (dialog != null && dialogBinding != null) {
            dialogBinding.etGroupName.setText(name, TextView.BufferType.NORMAL);
            // Places the cursor after the last character; a name of "Sales" puts it at 5.
            dialogBinding.etGroupName.setSelection(name.length());
            // The guid kept as the tag is what onConfirmClick reads in edit mode.
            dialogBinding.etGroupName.setTag(guid);
            //弹窗标题
            if (isEditMode) {
                dialogBinding.tvTitle.setText(getString(R.string.contact_group_edit_group));
            } else {
                dialogBinding.tvTitle.setText(getString(R.string.org_creategroup));
            }

            try {
                // Any exception from showing the dialog or the keyboard is printed and swallowed,
                // so the caller is not told if the dialog does not appear.
                dialog.showAtBottom();
                // The keyboard is requested with a delay of 100 so it opens after the dialog is
                // shown.
                QMUIKeyboardHelper.showKeyboard(dialogBinding.etGroupName, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示群组列表数据
     * @param groupListData
     */
    public void showGroupList(List<Map<String, String>> groupListData) {
        // A null or empty result only shows the empty-state status; groupList and the adapter keep
        // their earlier contents.
        if (groupListData != null && groupListData.size() > 0) {
            pageControl.getSearchBar().hideStatus();

            // The list is cleared and refilled in place rather than reassigned, because the
            // adapter holds this same instance.
            groupList.clear();
            groupList.addAll(groupListData);
            adapter.notifyDataSetChanged();
        } else {
            pageControl.getSearchBar().showStatus(R.mipmap.load_icon_zwlxr, getString(R.string.contact_group_empty));
        }
    }

}
