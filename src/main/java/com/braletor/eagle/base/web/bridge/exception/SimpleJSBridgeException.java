/*
 * Unchecked exception with a no-message constructor and one taking a message string.
 */
package com.braletor.eagle.base.web.bridge.exception;

public class SimpleJSBridgeException extends RuntimeException {
    public SimpleJSBridgeException() {
        super();
    }

    public SimpleJSBridgeException(String e) {
        super(e);
    }
}
