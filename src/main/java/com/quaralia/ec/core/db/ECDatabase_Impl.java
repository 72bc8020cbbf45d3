// What Room's annotation processor generates for ECDatabase; no processor runs in this build, so it
// is written by hand, handing out the hand-written EntityDao_Impl on the database Room opened.
package com.quaralia.ec.core.db;

import app.storage2.EntityDao;
import app.storage2.EntityDao_Impl;

public final class ECDatabase_Impl extends ECDatabase {
    private EntityDao dao;

    @Override
    public synchronized EntityDao getDao() {
        if (dao == null) dao = new EntityDao_Impl(getDatabase());
        return dao;
    }
}
