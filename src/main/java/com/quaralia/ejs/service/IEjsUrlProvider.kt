/*
 * Service2 contract mapping a nullable URL to another nullable URL.
 */
package com.quaralia.ejs.service

import service.api.Service2

interface IEjsUrlProvider  : Service2 {
    fun mapUrl(url: String?): String?
}
