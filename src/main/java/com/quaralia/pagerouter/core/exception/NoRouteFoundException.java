/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.quaralia.pagerouter.core.exception;

public class NoRouteFoundException extends RuntimeException {
    public NoRouteFoundException(String message) {
        super(message);
    }
}
