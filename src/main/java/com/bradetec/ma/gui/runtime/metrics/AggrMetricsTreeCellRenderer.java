package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.runtime.metrics.model.AggregateMetricsModel;
import com.bradetec.ma.gui.runtime.metrics.model.InstanceNode;
import com.bradetec.ma.gui.runtime.metrics.model.InstanceParentNode;
import com.bradetec.ma.gui.runtime.metrics.model.Node;
import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.util.ExtendedImageIcon;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.mf.common.metrics.IMetricIdentity;
import com.bradetec.mf.common.metrics.IMetricInfo;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 *  Metrics Tree Cell Renderer.
 */
public final class AggrMetricsTreeCellRenderer extends DefaultTreeCellRenderer
{
	/**
	 * Shared by every instance of this renderer and added on top of the metric icon only when the
	 * metric has value listeners.
	 */
	private final static Icon WATCH_ICON = ResourceManager.getIcon(AggrMetricsTreeCellRenderer.class, "watchoverlay");
    
	// icons are loaded lazily on first use
	private static Icon ICON_METRIC[] = null;
	private static Icon ICON_PARENT[] = null;
    
    /**
     * The closed flag is ignored, so open and closed nodes get the same single cached icon. The
     * lazy init is not synchronized, which is fine because Swing renders on the event dispatch
     * thread.
     */
    private final static Icon getMetricIcon(boolean closed)
    {
        if (ICON_METRIC == null)
        {
            ICON_METRIC = new Icon[1];
            ICON_METRIC[0] = ResourceManager.getIcon(AggrMetricsTreeCellRenderer.class, "Metric");
        }
        return ICON_METRIC[0];
    }

    private final static Icon getInstanceParentIcon(boolean closed)
    {
        if (ICON_PARENT == null)
        {
            ICON_PARENT = new Icon[1];
            ICON_PARENT[0] = ResourceManager.getIcon(AggrMetricsTreeCellRenderer.class, "InstanceParent");
        }
        return ICON_PARENT[0];
    }
                                    
    /**
     * Constructor method
     *
     */
	AggrMetricsTreeCellRenderer()
    {
        super();
    }

	/**
	 * Configures the renderer based on the passed in components.
	 *
	 * @param tree the JTree we are painting
	 * @param value the value to be painted
	 * @param sel true if the node is selected
	 * @param expanded true if the node is expanded
	 * @param leaf true if the node is a leaf node
	 * @param row the row index of the node being painted
	 * @param hasFocus true if the node has the focus
	 * @return the Component that the renderer uses to draw the value
	 */
	public Component getTreeCellRendererComponent(JTree 	tree, 
													   Object 	value,
													   boolean 	sel,
													   boolean 	expanded,
													   boolean 	leaf, 
													   int 		row,
													   boolean 	hasFocus) 
	{
		// The superclass sets the text, colours and default icon first, and the branches below
		// override only the icon. Other node types keep the default look.
		super.getTreeCellRendererComponent(tree, 
												value, 
												sel, 
												expanded, 
												leaf, 
												row, 
												hasFocus);
	
        boolean watched = false;
        TreeModel model = tree.getModel();
        
        // Only an AggregateMetricsModel can report watches, so under any other model no overlay is
        // drawn. The cast assumes every tree value is an AbstractNode.
        if (model instanceof AggregateMetricsModel)
        {
        	Object o = ((AbstractNode)value).getUserObject();
        
            if (o != null)
            {
                if (o instanceof IMetricIdentity)
                {
                    watched = ((AggregateMetricsModel)model).hasValueListeners(((IMetricIdentity)o));
                }
                else if (o instanceof IMetricInfo)
                {                
                    watched = ((AggregateMetricsModel)model).hasValueListeners(((IMetricInfo)o).getMetricIdentity());
                }
            }
        }
        
		// A new ExtendedImageIcon is built on each paint so that adding the overlay never changes
		// the shared cached metric icon.
		if ((value instanceof Node) || (value instanceof InstanceNode))
		{
            ExtendedImageIcon icon = new ExtendedImageIcon(getMetricIcon(true));
            
            if (watched) icon.addOverlay(WATCH_ICON);
            
			setIcon(icon);           
		}			
        else if (value instanceof InstanceParentNode)
		{
			setIcon(getInstanceParentIcon(true));
		}

		return this;
	}
}
