/*
 * Thin BasicResourceAction subclass whose constructors only pass a resource id and an optional
 * parent action upward.
 */
package com.bradetec.ma.gui.util;

import javax.swing.Action;

public class BasicGuiAction extends BasicResourceAction {

    public BasicGuiAction(String resourceId) {
        this(resourceId, null);
    }
    
    public BasicGuiAction(String resourceId, Action parent) {
        super(resourceId, parent);
    }

}
