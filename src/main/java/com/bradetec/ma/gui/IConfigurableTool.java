package com.bradetec.ma.gui;

import java.util.Map;

import javax.swing.JInternalFrame;

/**
 * Tool that the console creates by class name and shows as an internal frame.
 */
public interface IConfigurableTool
{
    /**
     * Creates the tool without a domain connection configuration; the console shows the returned
     * frame.
     */
    public JInternalFrame create();

    /**
     * Creates the tool for a domain connection; the map holds DOMAIN, URL, USER, PASSWORD,
     * TIMEOUT, USE_DRA, MANAGEMENT_NODE and LOAD_BALANCING.
     */
    public JInternalFrame create(Map configuration);

} // end interface IConfigurableTool
