package com.quaralia.app.v820.main.contact.bean

/**
 * The members of one group as getGroupMemberList answers them: the group's name and its users.
 */
class ContactData {
    var groupname: String? = null
    var userlist: MutableList<MutableMap<String, Any?>>? = null
}
