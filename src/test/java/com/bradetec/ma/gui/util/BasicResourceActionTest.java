/*
 * Checks that menu actions read their name, mnemonic, accelerator, icon, description and command
 * from resource bundle entries keyed by the action id. It also checks that a value put on the
 * action afterwards replaces the bundle's value.
 */
package com.bradetec.ma.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.junit.Test;

/**
 * How the console's menu actions take their name, keys, icon and status text from the resource
 * bundle ("action.<id>.<tag>").
 */
public class BasicResourceActionTest
{
    @Test
    public void theBundleGivesTheActionsPropertiesAnEmptyValueGivesNoneAndAValueSetOnTheActionWins()
    {
        // The id "edit.cut" selects the bundle entries for this action and also becomes its action
        // command.
        BasicGuiAction cut = new BasicGuiAction("edit.cut");
        assertEquals("Cut", cut.getValue(Action.NAME));
        assertEquals(Integer.valueOf('T'), cut.getValue(Action.MNEMONIC_KEY));
        // The expected accelerator is Ctrl+X, built with the modern CTRL_DOWN_MASK modifier.
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK), cut.getValue(Action.ACCELERATOR_KEY));
        assertNotNull(cut.getValue(Action.SMALL_ICON));
        assertEquals("edit.cut", cut.getValue(Action.ACTION_COMMAND_KEY));

        BasicGuiAction exit = new BasicGuiAction("file.exit");
        assertEquals("Exit the management console", exit.getValue(Action.LONG_DESCRIPTION));
        // When the bundle gives no accelerator or icon for an action, the property is null.
        assertNull(exit.getValue(Action.ACCELERATOR_KEY));
        assertNull(exit.getValue(Action.SMALL_ICON));

        // the Window menu names each window's entry after its title
        BasicGuiAction open = new BasicGuiAction("JMADesktopPane.open");
        // putValue replaces the name that the bundle supplied when the action was built.
        open.putValue(Action.NAME, "Message Log");
        assertEquals("Message Log", open.getValue(Action.NAME));
    }
}
