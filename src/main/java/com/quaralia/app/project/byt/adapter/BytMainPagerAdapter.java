/*
 * Builds the main pager's fragments, one per tab in mainTabList order, choosing how by the tab's
 * type string. Type "0" routes to a native page through PageRouter with the tab GUID and object as
 * extras, "1" loads an application page from h5, and "2" loads a mini page from minih5. When type
 * "0" or "2" yields a TemplateParamsRegistrar, it gets a URL hook that fills in the tab GUID. Any
 * tab left without a fragment gets getStatusFragment, so fragments stays index-aligned with
 * mainTabList.
 */
package com.quaralia.app.project.byt.adapter;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util2.PageJumper;
import app.applet.TemplateParamsRegistrar;

import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.app.bean.TabsBean;
import com.quaralia.pagerouter.core.PageRouter;

import java.io.Serializable;
import java.util.List;

public class BytMainPagerAdapter extends MainPagerAdapter {
    public BytMainPagerAdapter(FragmentManager fm, List<TabsBean> mainTabList) {
        super(fm, mainTabList);
    }

    @Override
    public void createFragment() {
        for (TabsBean mainTab : mainTabList) {
            Fragment fragment = null;
            //原生模块
            if (TextUtils.equals(mainTab.type, "0")) {
                // Exceptions from routing or from the Serializable cast are printed and leave
                // fragment null, so the tab falls back to the status fragment.
                try {
                    fragment = (Fragment) PageRouter.getsInstance().build(mainTab.android)
                            .withString("tabguid", mainTab.tabguid).withSerializable("obj", (Serializable) mainTab.obj).navigation();

                    if(fragment instanceof TemplateParamsRegistrar){
                        ((TemplateParamsRegistrar) fragment).setRegisterTemplateParamsFun(url -> {
                            // String.replace swaps every "{{tabguid}}", so "page?id={{tabguid}}"
                            // with tabguid "t1" becomes "page?id=t1"; URLs without the placeholder
                            // pass through unchanged.
                            if (url.contains("{{tabguid}}")) {
                                url = url.replace("{{tabguid}}", mainTab.tabguid);
                            }
                            return url;
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(mainTab.type, "1")) {
                // A null applicationguid is passed as "".
                fragment = PageJumper.INSTANCE.getApplicationFragment(mainTab.h5,
                        mainTab.applicationguid == null ? "" : mainTab.applicationguid);

            } else if (TextUtils.equals(mainTab.type, "2")) {
                fragment = PageJumper.INSTANCE.getFragment(mainTab.minih5, mainTab.tabguid);

                if(fragment instanceof TemplateParamsRegistrar){
                    ((TemplateParamsRegistrar) fragment).setRegisterTemplateParamsFun(url -> {
                        if (url.contains("{{tabguid}}")) {
                            url = url.replace("{{tabguid}}", mainTab.tabguid);
                        }
                        return url;
                    });
                }
            }
            // Covers unknown types, routing exceptions and null results, so exactly one fragment
            // is added per tab.
            if (fragment == null) {
                fragment = getStatusFragment(mainTab.tabguid);
            }
            fragments.add(fragment);
        }

    }
}
