/*
 * Declares a class with no members, constructor arguments or behaviour.
 */
package com.quaralia.baidumap.widget.recyclerview.utils

class CoordinateConverterUtil
