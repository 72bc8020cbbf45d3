package ui.search;

import com.quaralia.ui.baseactivity.control.ThemeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The themes the application registers at start; the first one is the one in use, and a fresh
 * default theme stands in while none is registered.
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private final List<ThemeBean> themes = new ArrayList<>();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setThemes(List<ThemeBean> themes) {
        this.themes.clear();
        this.themes.addAll(themes);
    }

    public synchronized ThemeBean getTheme() {
        return themes.isEmpty() ? new ThemeBean() : themes.get(0);
    }
}
