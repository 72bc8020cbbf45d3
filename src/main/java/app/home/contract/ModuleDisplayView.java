/*
 * Display callbacks for a module screen: a hint, title and count, the ModuleBean list, and menu
 * entries as string maps.
 */
package app.home.contract;

import com.quaralia.app.bean.ModuleBean;

import java.util.List;
import java.util.Map;

public interface ModuleDisplayView {
    void showHint(String hint);

    void showModules(List<ModuleBean> moduleList);

    void showTitle(String title);

    void showMenu(List<Map<String, String>> menuList);

    void showCount(int moduleCount);
}
