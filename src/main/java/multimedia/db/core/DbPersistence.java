/*
 * Base for reading and writing one entity class through an OrmLite Dao obtained from a shared
 * DbOpenHelper. The Dao is fetched lazily on first use and then cached. Queries and single saves
 * call it directly, while saveAll and deleteAll run their loops inside one transaction on the
 * helper's connection source. Every save path refreshes APStorageCacheInfo entities through
 * updateCacheInfo before writing, so their updated fields are what gets stored.
 */
package multimedia.db.core;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.multimedia.api.cache.APStorageCacheInfo;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.common.biz.utils.ParamChecker;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public abstract class DbPersistence {
    public static final Logger logger = Logger.getLogger("DbPersistence");

    public DbOpenHelper dbHelper;

    public Class entityClass;

    public Dao dao;

    /**
     * The Context is only checked, never stored, and no Dao is fetched until getDao runs.
     */
    public DbPersistence(Context context, DbOpenHelper dbHelper, Class entityClass) {
        this.dbHelper = dbHelper;
        this.entityClass = entityClass;
        ParamChecker.pmdCheck(context);
    }

    public static void prepareEntity(DbPersistence persistence, Object entity) {
        persistence.updateCacheInfo(entity);
    }


    public Dao getDao() {
        if (dao == null) {
            try {
                dao = dbHelper.getDao(entityClass);
            } catch (Throwable e) {
                // Failures are logged and swallowed, leaving dao null so the next call tries
                // again.
                logger.e(e,"getDao error");
            }
        }
        return dao;
    }

    /**
     * 实体的记录总量.
     * @return
     */
    public long count() throws SQLException {
        return getDao().countOf();
    }


    /**
     * 通过id删除实体
     *
     * @return
     */
    public <T> T deleteById2(Class<T> clazz, String entityId) throws SQLException {
        // Reading first lets the removed entity be returned; when no row has that id, nothing is
        // deleted and null comes back.
        T entity = queryById(clazz, entityId);
        if (entity != null) {
            getDao().deleteById(entityId);
        }
        return entity;
    }

    public <T> List<T> deleteAll(final List<T> list) throws SQLException {
        // If any delete throws, the whole batch is rolled back and the SQLException propagates; on
        // success the caller's own list is returned.
        TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<List<T>>() {
            @Override
            public List<T> call() throws SQLException {
                for (final T entity : list) {
                    getDao().delete(entity);
                }
                return list;
            }
        });

        return list;
    }


    /**
     * 根据实体的id唯一标识取得对应的记录
     *
     * @param clazz
     * @param entityId
     * @return
     */
    public <T> T queryById(Class<T> clazz, String entityId) throws SQLException {
        // clazz only fixes T, and the unchecked cast relies on it matching entityClass.
        return (T) getDao().queryForId(entityId);
    }


    /**
     * 查询
     *
     * @return
     */
    public <T> QueryBuilder<T, ?> queryBuilder2() {
        Dao<T, ?> dao = getDao();

        return (QueryBuilder) dao.queryBuilder();
    }


    /**
     * 根据$clazz中的field 查询对应为$object的字段
     *
     * @param clazz
     * @param field
     * @param object
     * @param <T>
     * @return
     */
    public <T> List<T> queryByField(Class<T> clazz, String field, String object) throws SQLException {
        // SelectArg sends the value as a bound parameter instead of splicing it into the SQL text.
        SelectArg selectArg = new SelectArg(object);
        return getDao().queryForEq(field, selectArg);
    }


    /**
     * 保存实体(添加/更新)
     *
     * @param entity
     * @return
     */
    public <T> T save(T entity) throws SQLException {
        updateCacheInfo(entity);
        getDao().createOrUpdate(entity);
        return entity;
    }

    /**
     * 批量保存实体(添加/更新)
     *
     * @param list
     * @return
     */
    public <T> List<T> saveAll(final List<T> list) throws SQLException {

        TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<List<T>>() {
            @Override
            public List<T> call() throws SQLException {
                for (final T entity : list) {
                    // Same refresh as save, done per entity inside the transaction, so a failure
                    // rolls back every row written so far.
                    prepareEntity(DbPersistence.this, entity);
                    getDao().createOrUpdate(entity);
                }
                return list;
            }
        });
        return list;
    }

    public final void updateCacheInfo(Object entity) {
        // Entities of other types, and null, pass through unchanged.
        if (entity instanceof APStorageCacheInfo) {
            ((APStorageCacheInfo) entity).updateStorageCacheInfo();
        }
    }

}
