/*
 * Describes the task-management database "MultiMediaTask.db" at schema version 2 as a lazily
 * created singleton with an empty DbSchema.
 */
package multimedia.db.config;

import com.alipay.mobile.framework.MpaasClassInfo;

import multimedia.db.core.DbConfig;
import multimedia.db.core.DbSchema;

/**
 * 任务管理数据库
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class TaskDbConfig extends DbConfig {

    public static TaskDbConfig instance;

    /**
     * Returned as DbConfig, so callers reach the helper through getHelper without depending on
     * this subclass.
     */
    public static DbConfig getInstance() {
        if (instance == null) {
            synchronized (TaskDbConfig.class) {
                if (instance == null) {
                    instance = new TaskDbConfig();
                }
            }
        }
        return instance;
    }

    @Override
    public String getDbName() {
        return "MultiMediaTask.db";
    }

    @Override
    public int getVersion() {
        // Passed to the SQLite open helper; raising it makes existing database files go through
        // onUpgrade.
        return 2;
    }

    @Override
    public DbSchema createSchema(){
        return new DbSchema(){};
    }


}
