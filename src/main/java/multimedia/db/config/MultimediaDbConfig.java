/*
 * Supplies the name "multimedia.db", schema version 9 and an empty DbSchema, which
 * DbConfig.getHelper turns into this database's single DbOpenHelper.
 */
package multimedia.db.config;

import com.alipay.mobile.framework.MpaasClassInfo;

import multimedia.db.core.DbConfig;
import multimedia.db.core.DbSchema;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class MultimediaDbConfig extends DbConfig {

    public static MultimediaDbConfig instance;

    /**
     * The outer null check skips locking once the instance is built; the inner one stops two
     * threads that both saw null from creating two configs, and so two helpers.
     */
    public static MultimediaDbConfig getInstance() {
        if (instance == null) {
            synchronized (MultimediaDbConfig.class) {
                if (instance == null) {
                    instance = new MultimediaDbConfig();
                }
            }
        }
        return instance;
    }

    @Override
    public String getDbName() {
        return "multimedia.db";
    }

    @Override
    public int getVersion() {
        return 9;
    }

    @Override
    public DbSchema createSchema(){
        return new DbSchema(){};
    }

}
