// What Room's annotation processor generates for ECDatabase. No processor runs in this build, so
// the androidx.room stand-in makes the DAO from its annotations at run time (createDao).
package com.quaralia.ec.core.db;

import app.storage2.EntityDao;

public final class ECDatabase_Impl extends ECDatabase {
    @Override
    public EntityDao getDao() {
        return createDao(EntityDao.class);
    }
}
