/*
 * Singleton holder for ProductInfo. The preferred bean comes from resolving the app-info manager
 * key to a class name and instantiating that class, and the fallback is DefaultProductInfo. A
 * missing mapping yields null and a failed load throws; LazyHolder turns both into the fallback.
 */
package app.runtime.product;

import app.runtime.LazyHolder;
import app.runtime.ManagerNames;
import app.runtime.SystemUtil;

/**
 * 产品信息,描述当前的应用的基本信息
 */
public class ProductInfoHolder extends LazyHolder<ProductInfo> {
    /**
     * Declared volatile so the unlocked read in getInstance sees a fully published holder.
     */
    public static volatile ProductInfoHolder instance;

    public static final ProductInfoHolder getInstance() {
        final ProductInfoHolder temp = instance;
        if (temp != null) {
            return temp;
        }
        synchronized (ProductInfoHolder.class) {
            if (instance != null) {
                return instance;
            }

            final ProductInfoHolder iv = new ProductInfoHolder();
            instance = iv;
            return iv;
        }
    }

    @Override
    public ProductInfo createBean() {
        return new DefaultProductInfo();
    }

    @Override
    public ProductInfo createDefaultBean() {
        return SystemUtil.createInstance(ManagerNames.appInfoManagerName, ProductInfo.class);
    }
}
