/*
 * Implementers supply the page's Epth5Bean and its appid.
 */
package ejs.epth5.page;

import com.quaralia.ejs.epth5.bean.Epth5Bean;

/**
 * 小程序页面对外提供的信息
 */
public interface Epth5PageApi {
    Epth5Bean getEpth5Bean();

    String getAppid();
}
