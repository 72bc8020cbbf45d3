/*
 * Supplies the contacts main tab: getTabs hands the inherited tab host two route paths, and
 * initView sets up swipe paging plus the search and "more" icons. onViewCreated runs initView and
 * then showPopup, which builds a four-row popup menu once and keeps it in the popup field. The
 * "more" icon shows that popup, and each row handler dismisses it before acting or routing, so
 * every handler assumes showPopup has already run.
 */
package app.contact.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quaralia.app.R;
import com.quaralia.app.bean.TabsBean;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.component.search.CommonSearchActivity;

import java.util.ArrayList;
import java.util.List;

import app.common.AppContext;
import app.main.tab.BaseMainTabFragment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import util.UserSession;

@Route(path = "/fragment/m820contact")
public class ContactMenuFragment extends BaseMainTabFragment {
    /**
     * Created in showPopup during onViewCreated and reused for every later show and dismiss;
     * handlers dereference it without a null check.
     */
    public QMUIPopup popup;


    /**
     * Routes to the scan page with this fragment as the navigation target, unlike group
     * management, which navigates from the host activity.
     */
    private void onScanClicked(View view) {
        popup.dismiss();
        PageRouter.getsInstance()
                .build("/func/scan")
                .withTarget(this)
                .navigation();
    }

    private void onCreateGroupClicked(View view) {
        popup.dismiss();
        PageRouter.getsInstance()
                .build("/func/createGroup")
                .withTarget(this)
                .navigation();
    }

    private void onGroupManagementClicked(View view) {
        popup.dismiss();
        // Only this menu entry and search pass a slide-in-from-right transition.
        PageRouter.getsInstance()
                .build("/activity/contactGroupManagementActivity")
                .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                .navigation(getActivity());
    }

    private void onSearchIconClicked(View view) {
        openSearch();
    }

    private void onMoreClicked(View view) {
        // Anchors the popup to moreIcon, then dims the screen behind it to 30% darkness.
        popup.show(binding.moreIcon);
        popup.dimBehind(0.3f);
    }

    private void onDismissClicked(View view) {
        popup.dismiss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 打开查询
     */
    public void openSearch() {
        // fromSearchPage is true only when this fragment is hosted inside a CommonSearchActivity;
        // TAG is always sent as -1.
        PageRouter.getsInstance()
                .build("/activity/search")
                .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                .withBoolean("fromSearchPage", getContext() instanceof CommonSearchActivity)
                .withInt("TAG", -1)
                .navigation();
    }

    public void initView() {


        // Lets the user swipe between the two tabs returned by getTabs.
        binding.viewPager.setCanSlide(true);
        binding.searchIcon.setImageResource(R.drawable.msg_btn_search);
        binding.moreIcon.setImageResource(R.mipmap.nav_btn_more);

        binding.searchIcon.setOnClickListener(this::onSearchIconClicked);
        binding.moreIcon.setOnClickListener(this::onMoreClicked);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        initView();

        // Builds the popup after the icons are wired; a tap on "more" can only be handled after
        // onViewCreated returns, by which time the popup exists.
        showPopup();

    }

    @Override
    public List<TabsBean> getTabs() {
        // Both tabs use type "0"; the android field holds the route path of each tab's fragment,
        // and the first one matches the address book fragment's route.
        List<TabsBean> list = new ArrayList<>();

        TabsBean newContact = new TabsBean();
        newContact.type = "0";
        newContact.name = getString(R.string.contact_name);
        newContact.android = "/fragment/newContactFragment";
        list.add(newContact);

        TabsBean usual = new TabsBean();
        usual.type = "0";
        usual.name = getString(R.string.contact_usual);
        usual.android = "/fragment/commonContactFragment";
        list.add(usual);


        return list;
    }

    public void showPopup() {
        View popupView = View.inflate(pageControl.getContext(), R.layout.layout_contact_pop, null);
        LinearLayout lin_item1 = popupView.findViewById(R.id.lin_item1);
        LinearLayout lin_item2 = popupView.findViewById(R.id.lin_item2);
        LinearLayout lin_item3 = popupView.findViewById(R.id.lin_item3);
        LinearLayout lin_item4 = popupView.findViewById(R.id.lin_item4);
        View line3 = popupView.findViewById(R.id.line3);
        // Rows 1, 2 and 4 and the third divider are forced visible regardless of the layout
        // defaults, before the session check below.
        lin_item1.setVisibility(View.VISIBLE);
        lin_item2.setVisibility(View.VISIBLE);
        lin_item4.setVisibility(View.VISIBLE);
        line3.setVisibility(View.VISIBLE);
        // The create-group row is hidden when the user session is not enabled; its listener is
        // still set but cannot be tapped.
        if (!UserSession.getInstance().isEnabled()) {
            lin_item2.setVisibility(View.GONE);
        }

        // Row 3 only closes the menu.
        lin_item3.setOnClickListener(this::onDismissClicked);
        lin_item1.setOnClickListener(this::onScanClicked);
        lin_item2.setOnClickListener(this::onCreateGroupClicked);
        lin_item4.setOnClickListener(this::onGroupManagementClicked);


        popup = new QMUIPopup(pageControl.getContext(), 1);
        // When the popup opens below the anchor it is shifted up by 10 dp, converted to pixels for
        // the current density.
        popup.setPositionOffsetYWhenBottom(QMUIDisplayHelper.dp2px(AppContext.getApplication(), -10));
        popup.setContentView(popupView);
    }

}
