/*
 * Checked exception type that carries an optional message and adds nothing beyond Exception.
 */
package com.bradetec.ma.gui;

public class ShutDownCancelledException extends Exception {
    public ShutDownCancelledException() {
        super();
    }

    public ShutDownCancelledException( String msg ) {
        super(msg);
    }
}
