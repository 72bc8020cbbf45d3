/*
 * Shows the organisation structure as one collapsible section per dimension, each with a list of
 * org units. onActivityCreated inflates the binding, runs initView, creates the presenter through
 * ComponentFactory and asks it to load data; setDimensionList and stopRefresh are the public entry
 * points for results, and pull-to-refresh reloads through the same presenter. A section header
 * toggles its unit list, which expand animates with the sections below it, and a unit tap routes
 * to the next-department page with a two-entry breadcrumb. A lazily created Handler re-enables
 * header taps after the expand animation and is cleared on destroy.
 */
package app.contact.menu.address;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;
import com.quaralia.app.v820.main.contact.address_book.address_book.DimensionAdapter;
import com.quaralia.app.v820.main.contact.address_book.address_book.NewContactPresenter;
import com.quaralia.app.v820.main.contact.bean.DimensionBean;
import com.quaralia.app.v820.main.contact.bean.OuClickBean;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;

import java.util.ArrayList;
import java.util.List;

import app.core.main.component.factory.ComponentFactory;
import mobile.platform.ui.frame.BaseFragment;
import app.ui.binding.AddressBookBinding;
import app.ui.binding.DimensionItemBinding;
import app.util.BitmapUtil;
import platform.mobile.app.main.util.PageStyleUtil;
import app.view.ViewUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import util.UserSession;

@Route(path = "/fragment/newContactFragment")
public class AddressBookFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created after the view is set up and released in onDestroy, so handlers that use it must not
     * run after destruction.
     */
    public NewContactPresenter presenter;
    /**
     * Created on the first expand; onDestroy drops its pending callbacks and nulls it.
     */
    public Handler handler;
    public AddressBookBinding binding;

    /**
     * The unit list's visibility is the only open/closed state: GONE means collapsed, anything
     * else is treated as expanded.
     */
    private void onDimensionToggle(DimensionItemBinding item, int position, View view)
    {
        if (item.ouRecyclerView.getVisibility() == View.GONE)
        {
            expandDimension(item, position);
            rotateUp(item.arrowImage);
        }
        else
        {
            collapseDimension(item.ouRecyclerView, position);
            rotateDown(item.arrowImage);
        }
    }

    /**
     * Builds a breadcrumb of two non-clickable entries: the dimension itself (its title, an empty
     * ou guid) and the tapped unit; both carry the dimension guid.
     */
    private void onOuClicked(DimensionBean dimension, RecyclerView.Adapter adapter, View contentView, int outPosition)
    {
        List<OuClickBean> clickList = new ArrayList<>();
        OuClickBean dimensionClickBean = new OuClickBean();
        dimensionClickBean.setEnableClick(false);
        dimensionClickBean.setOuName(dimension.getTitle());
        dimensionClickBean.setOuGuid("");
        dimensionClickBean.setDimensionguid(dimension.getDimensiongguid());
        clickList.add(dimensionClickBean);

        OuClickBean ou2ClickBean = new OuClickBean();
        ou2ClickBean.setEnableClick(false);
        DimensionBean.ouList ou2 = dimension.getOulists().get(outPosition);
        // Leaves without navigating when the unit list holds null at the tapped position.
        if (ou2 == null)
        {
            return;
        }
        ou2ClickBean.setOuName(ou2.getOuname());
        ou2ClickBean.setOuGuid(ou2.getOuguid());
        ou2ClickBean.setDimensionguid(dimension.getDimensiongguid());
        clickList.add(ou2ClickBean);

        // The tapped unit's guid, dimension guid and name are sent as separate extras besides the
        // breadcrumb list.
        PageRouter.getsInstance()
                .build("/activity/nextDepartmentActivity")
                .withParcelableArrayList("mClickList", (ArrayList<? extends Parcelable>) clickList)
                .withString("ouGuid", ou2.getOuguid())
                .withString("dimensionguid", dimension.getDimensiongguid())
                .withString("title", ou2.getOuname())
                .withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left)
                .navigation(getContext());
    }

    private void onRefresh(RefreshLayout refreshLayout)
    {
        presenter.loadData();
    }

    public void stopRefresh()
    {
        // Guarded so a late call does nothing if the binding has no refresh layout.
        if (binding.refreshLayout != null)
            binding.refreshLayout.finishRefresh();
    }

    public void setDimensionList(List<DimensionBean> dimensions)
    {
        renderDimensions(dimensions);
    }

    public void initView() {

        pageControl.getNavBar().hide();
        PageStyleUtil.apply(pageControl);

        // The outside-contacts entry is shown only when that string resource is exactly "1";
        // otherwise its layout default visibility stands.
        if ("1".equals(getString(R.string.contact_showoutcontact)))
        {
            binding.outContactLayout.setVisibility(View.VISIBLE);
        }

        // The device and my-group entries follow the session state in both directions, so calling
        // initView again after the state changes updates them.
        if (!UserSession.getInstance().isEnabled())
        {
            binding.deviceLayout.setVisibility(View.GONE);
            binding.myGroupLayout.setVisibility(View.GONE);
        }
        else
        {
            binding.deviceLayout.setVisibility(View.VISIBLE);
            binding.myGroupLayout.setVisibility(View.VISIBLE);
        }

        binding.refreshLayout.setEnableRefresh(true);
        // Each pull re-runs presenter.loadData.
        binding.refreshLayout.setOnRefreshListener(this::onRefresh);

        binding.myGroupLayout.setOnClickListener(this);
        binding.deviceLayout.setOnClickListener(this);
        binding.outContactLayout.setOnClickListener(this);
    }

    /**
     * Rebuilds the container from scratch in list order, so child i is always dimension i; expand
     * and collapse rely on this to find the sections below a given position.
     */
    public void renderDimensions(List<DimensionBean> dimensions)
    {
        Context mContext = getContext();
        if (binding.dimensionContainer != null)
        {
            binding.dimensionContainer.removeAllViews();
            int size = dimensions.size();
            for (int i = 0;
                 i < size;
                 i++)
            {
                // Final copy of the index for capture by the header and item-click lambdas.
                final int position = i;
                DimensionBean dimension = dimensions.get(position);
                DimensionItemBinding item = DimensionItemBinding.inflate(LayoutInflater.from(mContext), null, false);
                item.titleText.setText(dimension.getTitle());
                item.arrowImage.setImageResource(R.mipmap.msg_btn_shrink);
                // Each arrow starts rotated +90 degrees from the shrink icon; expand turns it back
                // with -90 and collapse turns it +90 again.
                rotateDown(item.arrowImage);
                item.headerView.setOnClickListener(v -> onDimensionToggle(item, position, v));
                // The adapter is resolved by name through ComponentFactory and receives this
                // dimension's unit list, so outPosition in the click lambda indexes that same
                // list.
                DimensionAdapter dimensionAdapter = (DimensionAdapter) ComponentFactory.create("DimensionAdapter", mContext, dimension.getOulists());
                item.ouRecyclerView.setLayoutManager(new LinearLayoutManager(pageControl.getContext()));
                item.ouRecyclerView.setAdapter(dimensionAdapter);
                item.ouRecyclerView.setHasFixedSize(true);
                dimensionAdapter.setOnItemClickListener((adapter, contentView, outPosition) -> onOuClicked(dimension, adapter, contentView, outPosition));
                binding.dimensionContainer.addView(item.getRoot());
            }
        }
    }

    /**
     * 收起
     */
    public void collapseDimension(RecyclerView recyclerView, int position)
    {
        // Cancels any running slide on the sections below, leaving them where they stand, then
        // hides the list with no collapse animation.
        for (int i = position + 1;
             i < binding.dimensionContainer.getChildCount();
             i++)
        {
            View ceta = binding.dimensionContainer.getChildAt(i);
            if (ceta != null)
            {
                ceta.clearAnimation();
            }
        }
        recyclerView.setVisibility(View.GONE);
    }

    public NewContactPresenter createPresenter() {
        // Resolved by name with the page control and this fragment.
        return (NewContactPresenter) ComponentFactory.create("NewContactPresenter", pageControl, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The binding is inflated here, so initView and renderDimensions must not run before this
        // callback.
        binding = AddressBookBinding.inflate(LayoutInflater.from(getContext()));
        setLayout(binding.getRoot());
        initView();
        presenter = createPresenter();
        // The presenter is created after initView, so the views it updates already exist when
        // loading starts.
        presenter.loadData();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids other than the device and my-group entries do nothing here.
        if (id == R.id.ll_device)
        {
            presenter.openDevice();
        }
        else if (id == R.id.ll_my_group)
        {
            presenter.openMyGroup();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pageControl != null)
        {
            pageControl = null;
        }
        if (handler != null)
        {
            // Passing null removes every pending post, including a queued header re-enable.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (presenter != null)
        {
            presenter.onDestroy();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 旋转向上
     */
    public void rotateUp(ImageView image) {

        // Assumes the current drawable is a BitmapDrawable. Each call rotates the bitmap already
        // shown, so rotations add up: +90 when rendered, then -90 on expand, returns to the
        // original icon.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap bmp = BitmapUtil.rotate(-90, bitmap);
        image.setImageBitmap(bmp);
    }

    /**
     * 旋转向下
     */
    public void rotateDown(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        Bitmap bmp = BitmapUtil.rotate(90, bitmap);
        image.setImageBitmap(bmp);
    }

    /**
     * 展开
     */
    public void expandDimension(DimensionItemBinding item, int position) {
        // The height measured after making the list visible becomes the slide distance; for
        // example, a list measuring 240 px moves each later section from translationY -240 to 0
        // over 300 ms.
        RecyclerView recyclerView = item.ouRecyclerView;
        recyclerView.clearAnimation();
        recyclerView.setVisibility(View.VISIBLE);
        // Header taps are blocked for the 300 ms animation and restored by the delayed post below,
        // so a second tap cannot collapse mid-slide.
        item.headerView.setClickable(false);
        int hh = ViewUtil.measureHeight(recyclerView);
        //然后开始选择加载动画
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wpl_fade_in);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // Each list item starts its fade-in 0.1 of the animation's duration after the previous
        // one.
        controller.setDelay(0.1f);
        recyclerView.setLayoutAnimation(controller);
        for (int i = position + 1;
             i < binding.dimensionContainer.getChildCount();
             i++)
        {
            View ceta = binding.dimensionContainer.getChildAt(i);
            if (ceta != null)
            {
                ceta.clearAnimation();
                //先偏移
                ObjectAnimator mAnimator = ObjectAnimator.ofFloat(ceta, "translationY", -hh, 0);
                mAnimator.setInterpolator(new LinearInterpolator());
                mAnimator.setDuration(300);
                mAnimator.start();
            }
        }
        if (handler == null)
        {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(() -> {
            item.headerView.setClickable(true);
        }, 300);
    }

}
