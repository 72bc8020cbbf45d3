/*
 * Checks that CachedTabsStore reads the tab list from ConfigStore's ejs_bytTabList key. A JSON
 * array becomes TabsBean objects in order, and an empty stored string gives null rather than an
 * empty list.
 */
package app.tabs.store;

import com.quaralia.app.bean.TabsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.common.ConfigStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The main tabs come back from the cached tab list. */
@RunWith(RobolectricTestRunner.class)
public class CachedTabsStoreTest {

    @Test
    public void cachedTabListIsReadBack() {
        // The first tab has the type native; the second has no type but has an h5 address.
        ConfigStore.INSTANCE.putString("ejs_bytTabList",
                "[{\"tabguid\":\"t1\",\"name\":\"Home\",\"type\":\"native\"},{\"tabguid\":\"t2\",\"name\":\"Web\",\"h5\":\"https://a.test\"}]");
        List<TabsBean> tabs = new CachedTabsStore().getTabsBean();
        assertEquals(2, tabs.size());
        assertEquals("Home", tabs.get(0).name);
        assertEquals("https://a.test", tabs.get(1).h5);
    }

    @Test
    public void noCachedListGivesNull() {
        ConfigStore.INSTANCE.putString("ejs_bytTabList", "");
        assertNull(new CachedTabsStore().getTabsBean());
    }
}
