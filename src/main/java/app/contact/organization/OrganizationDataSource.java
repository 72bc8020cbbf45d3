package app.contact.organization;

import com.quaralia.app.v820.main.contact.bean.OrganizationBean;

import app.core.callback.ResponseCallback;

/**
 * 组织架构接口
 * 从本地或远程服务器获取组织节点信息
 */
public interface OrganizationDataSource {
    /**
     * 加载当前子节点内容
     *
     * @param listener  回调
     * @param loadType  加载类型 0：本地 其他：线上
     */
    void loadOrganizations(ResponseCallback<OrganizationBean> listener, int loadType);

    /**
     * 设置当前节点及父节点的ouguid与dimensionguid
     *
     * @param parentOuGuid  父组织GUID
     * @param dimensionGuid 维度GUID
     */
    void setOuGuidAndDimensionGuid(String parentOuGuid, String dimensionGuid);
}
