/*
 * Mutable identity holder: organisation and user ids plus a nested personal record, all nullable
 * and null until set.
 */
package com.quaralia.valvirio.features.login.bean

class IdentityBean {
    var businesstypeguid: String? = null
    var businesstypename: String? = null
    var ouguid: String? = null
    var userguid: String? = null
    var ouname: String? = null
    var personal: PersonalDTO? = null
    /**
     * Star-projected list, so each element reads back as Any?.
     */
    var typelist: List<*>? = null

    class PersonalDTO {
        var backgroundcolor: String? = null
        var showname: String? = null
        var displayname: String? = null
        var typename: String? = null
        var typeguid: String? = null
        var userguid: String? = null
    }
}
