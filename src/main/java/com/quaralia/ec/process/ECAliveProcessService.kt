/*
 * A bindable service that adds nothing to its Messenger-based base class.
 */
package com.quaralia.ec.process

class ECAliveProcessService : ECMessengerService()
