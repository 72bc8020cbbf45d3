/*
 * Nested data classes: a list of organisations, each holding its own list of types, with generated
 * equals and copy.
 */
package com.quaralia.valvirio.features.login.bean

/**
 * isenabled is non-null and defaults to 0; oulist starts null.
 */
data class OuListBean(
    var oulist: MutableList<OulistDTO>? = null,
    var isenabled: Int = 0
) {
    data class OulistDTO(
        var typelist: MutableList<TypelistDTO>? = null,
        var ouguid: String? = null,
        var displayname: String? = null,
        var userGuid: String? = null,
        var legalusertype: String? = null,
        var ouname: String? = null
    ) {
        /**
         * ordernum is the only non-null field here, defaulting to 0.
         */
        data class TypelistDTO(
            var typecode: String? = null,
            var outype: String? = null,
            var ordernum: Int = 0,
            var typeguid: String? = null,
            var roleguid: String? = null,
            var typename: String? = null
        )
    }
}
