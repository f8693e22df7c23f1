/*
 * Renders each metrics tree node as a left-aligned panel: the standard tree label, an optional
 * alert icon and an optional plus marker. The label's icon depends on the node kind and whether it
 * is enabled. Metric nodes get a watch overlay when the tree's MetricsModel reports value
 * listeners for the node's metric identity. Icons for the metric, alert and instance-parent kinds
 * are loaded on first use, in normal and disabled variants.
 */
package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.runtime.metrics.model.AlertsModel;
import com.bradetec.ma.gui.runtime.metrics.model.IAlertsProvider;
import com.bradetec.ma.gui.runtime.metrics.model.InstanceNode;
import com.bradetec.ma.gui.runtime.metrics.model.InstanceParentNode;
import com.bradetec.ma.gui.runtime.metrics.model.MetricsModel;
import com.bradetec.ma.gui.runtime.metrics.model.Node;
import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.runtime.util.AbstractParentNode;
import com.bradetec.ma.gui.util.ExtendedImageIcon;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

final public class MetricsTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Two-slot caches filled on first use by their getters: slot 0 holds the loaded icon and slot
     * 1 its disabled variant from Helper.createDisabledIcon.
     */
    private static Icon[] ICON_METRIC = null;
    private static Icon[] ICON_ALERT = null;
    private static Icon[] ICON_PARENT = null;
    /**
     * These marker icons are loaded when the class initializes, not on demand.
     */
    private static final Icon GREENPLUS_ICON = ResourceManager.getIcon(MetricsTreeCellRenderer.class, "GreenPlus");
    private static final Icon AMBERPLUS_ICON = ResourceManager.getIcon(MetricsTreeCellRenderer.class, "AmberPlus");
    private static final Icon WATCH_ICON = ResourceManager.getIcon(MetricsTreeCellRenderer.class, "watchoverlay");
    
    /**
     * The first call fills both slots, so later calls for either enabled state only index the
     * array.
     */
    private static final Icon getMetricIcon(boolean enabled) {
        if (ICON_METRIC == null) {
            ICON_METRIC = new Icon[2];
            ICON_METRIC[0] = ResourceManager.getIcon(MetricsTreeCellRenderer.class, "Metric");
            ICON_METRIC[1] = Helper.createDisabledIcon(ICON_METRIC[0], 30);
        }
        return (enabled)? ICON_METRIC[0] : ICON_METRIC[1];
    }

    private static final Icon getAlertIcon(boolean enabled) {
        if (ICON_ALERT == null) {
            ICON_ALERT = new Icon[2];
            ICON_ALERT[0] = ResourceManager.getIcon(MetricsTreeCellRenderer.class, "alarm");
            ICON_ALERT[1] = Helper.createDisabledIcon(ICON_ALERT[0], 30);
        }
        return (enabled)? ICON_ALERT[0] : ICON_ALERT[1];
    }

    private static final Icon getInstanceParentIcon(boolean enabled) {
        if (ICON_PARENT == null) {
            ICON_PARENT = new Icon[2];
            ICON_PARENT[0] = ResourceManager.getIcon(MetricsTreeCellRenderer.class, "InstanceParent");
            ICON_PARENT[1] = Helper.createDisabledIcon(ICON_PARENT[0], 30);
        }
        return (enabled)? ICON_PARENT[0] : ICON_PARENT[1];
    }

    MetricsTreeCellRenderer() {
        super();
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        // The super call sets the text, colors and default icon first; the setIcon calls and
        // getBackground below override or reuse that state.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Every node passed in must be an AbstractNode, or this cast throws ClassCastException.
        boolean isEnabled = ((AbstractNode)value).isEnabled();

    	boolean hasWatch = false;
    	TreeModel model = tree.getModel();
    	// With any other tree model, hasWatch stays false and no overlay is drawn.
    	if (model instanceof MetricsModel) {
    		Object objMetric = ((AbstractNode)value).getUserObject();
    		if (objMetric != null) {
    			// The user object may hold either the identity itself or an IMetricInfo that
    			// carries one; any other type leaves hasWatch false.
    			if (objMetric instanceof IMetricIdentity) {
    				hasWatch = ((MetricsModel)model).hasValueListeners((IMetricIdentity)objMetric);
    			} else if (objMetric instanceof IMetricInfo) {            			
    				hasWatch = ((MetricsModel)model).hasValueListeners(((IMetricInfo)objMetric).getMetricIdentity());
    			}
    		}
		}
    	if ((value instanceof Node) || (value instanceof InstanceNode)) {
    		
    		// A new wrapper is built on each call, so the overlay is added to it and not to the
    		// cached metric icon.
    		ExtendedImageIcon icon = new ExtendedImageIcon(getMetricIcon(isEnabled));

        	//  add watch overlay icon if metric is being watched
        	if (hasWatch) {
            	icon.addOverlay(WATCH_ICON);
        	}
    		
            setIcon(icon);
    	} else if (value instanceof InstanceParentNode) {
            setIcon(getInstanceParentIcon(isEnabled));
    	}        

        
        // create a panel holding the label and any status icons
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The panel copies the label's background as set by the super call, so the extra icons sit
        // on the same color.
        panel.setBackground(getBackground());
        // add the text
        panel.add(this);
        // add alerts if available
        if (value instanceof IAlertsProvider) {
        	AlertsModel alertsModel = ((IAlertsProvider)value).getAlertsModel();
        	if (alertsModel != null) {
            	HashSet alertSet = alertsModel.getAlerts();
        		// A null or empty alert set gives false and selects the disabled alarm icon; a set
        		// with one alert gives the normal icon.
        		boolean isAlarmed = (alertSet != null) && (alertSet.size() > 0);
        		// add alerts icon
        		panel.add(new JLabel(getAlertIcon(isAlarmed)));
        	}
        }
        // An enabled parent gets a green plus; a disabled parent gets an amber plus only when some
        // descendant is enabled, and otherwise no marker.
        if (isEnabled) {
            if ((value instanceof AbstractParentNode)) {
                panel.add(new JLabel(GREENPLUS_ICON));
            }
        } else {
                if ((value instanceof AbstractParentNode) && (((AbstractParentNode)value).isDescendantEnabled())) {
                    panel.add(new JLabel(AMBERPLUS_ICON));
                }
        }
        // The panel, not this label, is what the tree paints, with the label as its first child.
        return panel;
    }

}
