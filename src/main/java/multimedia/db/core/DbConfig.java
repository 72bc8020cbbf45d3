/*
 * Turns a subclass's database name, version and schema into one DbOpenHelper per config object.
 * The three hooks throw NullPointerException here, so a subclass must override all of them before
 * getHelper is called.
 */
package multimedia.db.core;

import android.content.Context;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * DB 统一配置，子类提供数据库名字、版本号和 DbSchema
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class DbConfig {

    public DbOpenHelper helper;

    public synchronized DbOpenHelper getHelper(Context context){
        if(helper == null){
            // Built only on the first call, so a Context passed on a later call is ignored.
            helper = new DbOpenHelper(context, getDbName(), getVersion(), createSchema());
        }
        return helper;
    }

    /**
     * 数据库名字，由子类实现
     * @return
     */
    public String getDbName(){
        throw new NullPointerException();
    }

    /**
     * 数据库版本号，由子类实现
     * @return 返回对应数据库版本号
     */
    public int getVersion(){
        throw new NullPointerException();
    }


    /**
     * 数据库对应的 DbSchema，由子类实现
     * @return
     */
    public DbSchema createSchema(){
        throw new NullPointerException();
    }
}
