/*
 * A web activity that adds nothing to its keep-alive base class.
 */
package com.quaralia.ec.process

class ECAliveD : ECKeepAliveActivity()
