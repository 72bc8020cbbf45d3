package app.contact.organization;

import com.quaralia.app.v820.main.contact.bean.OrganizationBean;

/**
 * 该类提供了对组织架构的视图操作接口。
 */
public interface OrganizationView {
    /**
     * 组织结构数据加载后回调。
     *
     * @param info 包含组织结构信息的OrganizationBean对象。
     */
    void onOrganizationLoaded(OrganizationBean info);

    /**
     * 数据为空时回调。
     */
    void onDataEmpty();
}
