/*
 * Holds a nullable list of user entries, each with three private nullable string fields, read
 * through getUserList.
 */
package com.quaralia.app.widget.chooseperson.bean

/**
 * 选择范围数据类
 */
open class SelectRangeBean {
    private var userlist : List<UserList>? = null;

    inner class UserList{
        private var userguid : String? = null;
        private var ouguid : String? = null;
        private var username : String? =null;

    }
    fun getUserList() : List<UserList>? {
        return userlist;
    }
}
