/*
 * Defines a checked exception whose only state is the message given to its single constructor.
 */
package com.bradetec.ma.gui.util;

public class GUIException extends Exception {

    public GUIException(String message) {
        super(message);

    }

}
