/*
 * Adds drag and drop of configuration plugins to a JTree or JRowTable component. One instance per
 * component serves as gesture listener, drag source listener and drop target listener, all limited
 * to the link action. A drag starts from the plugin under the pointer, wrapped in
 * PluginTransferable under FLAVOR_PLUGIN. While dragging, the drop side resolves the plugin under
 * the pointer again and asks it isDropSupported; on drop it calls target.drop(source, action).
 */
package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.util.JRowTable;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class PluginDnd implements DragGestureListener, DragSourceListener, DropTargetListener
{
    /**
     * The flavor's representation class is IConfigPlugin.
     */
    public static final DataFlavor FLAVOR_PLUGIN = new DataFlavor(IConfigPlugin.class, "Sonic SMC Configuration Plugin");
    
    private Component m_comp;

    public PluginDnd(Component comp)
	{
		m_comp = comp;
        DragSource ds = DragSource.getDefaultDragSource();
        // The recognizer and the drop target accept only ACTION_LINK, the same action
        // dragGestureRecognized passes to isDragSupported.
        ds.createDefaultDragGestureRecognizer(m_comp, DnDConstants.ACTION_LINK, this);
        new DropTarget(m_comp,DnDConstants.ACTION_LINK,this);
        
        if( m_comp instanceof JTable )
        {
            // also accept drops on the scroll pane surrounding the table
            JScrollPane scrollPane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class,m_comp);
            new DropTarget(scrollPane,DnDConstants.ACTION_LINK,this);
        }
    }
    
    /**
     * Picks the drop or no-drop variant of the cursor for the action; COPY_OR_MOVE shows the copy
     * cursor, while ACTION_NONE and any other value leave the cursor unchanged.
     */
    protected void setCursor(DragSourceContext context, int drop_action, boolean valid)
	{
		switch( drop_action )
		{
		case DnDConstants.ACTION_NONE:
			break;
		
		case DnDConstants.ACTION_COPY:
		case DnDConstants.ACTION_COPY_OR_MOVE:
			context.setCursor(valid ? DragSource.DefaultCopyDrop : DragSource.DefaultCopyNoDrop);
			break;
		
		case DnDConstants.ACTION_MOVE:
			context.setCursor(valid ? DragSource.DefaultMoveDrop : DragSource.DefaultMoveNoDrop);
			break;
		
		case DnDConstants.ACTION_LINK:
			context.setCursor(valid ? DragSource.DefaultLinkDrop : DragSource.DefaultLinkNoDrop);
			break;
			
		default:
			break;
		}
	}
	    
	//=================================================
	//	DragGestureListener
	//=================================================
	public void dragGestureRecognized(DragGestureEvent event)
	{
		Point p = event.getDragOrigin();
		
		IPlugin plugin = null;
		if( event.getComponent() instanceof JRowTable )
		{
			JRowTable table = (JRowTable)event.getComponent();
			int row = table.rowAtPoint(p);
			// The row under the pointer must already be selected, so pressing on an unselected row
			// starts no drag; in a tree any node under the pointer will do.
			if( row >= 0 && table.isRowSelected(row) )
			{
				IModelTableModel model = (IModelTableModel)table.getModel();
				plugin = (IPlugin)model.getRowModel(row);
			}
		}
		else if( event.getComponent() instanceof JTree )
		{
			JTree tree = (JTree)event.getComponent();
			TreePath treePath = tree.getPathForLocation(p.x, p.y);
			if( treePath != null )
			{
				Object lastComponent = treePath.getLastPathComponent();
				if( lastComponent instanceof IPlugin )
				{
					plugin = (IPlugin)lastComponent;
				}
			}
		}
		
		// Only an IConfigPlugin that accepts ACTION_LINK is dragged; other IPlugin objects are
		// ignored. The drag begins with the link no-drop cursor, which dragEnter and dragOver then
		// replace.
		if( plugin != null && plugin instanceof IConfigPlugin && ((IConfigPlugin)plugin).isDragSupported(DnDConstants.ACTION_LINK) )
		{
			event.startDrag(DragSource.DefaultLinkNoDrop, new PluginTransferable(plugin), this);
		}
	}
	
	//=================================================
	//	DragSourceListener
	//=================================================
	public void dragDropEnd(DragSourceDropEvent event) {}
	public void dragExit(DragSourceEvent event)
	{
		// Uses the action of the gesture that started the drag to pick the cursor, and always
		// shows the no-drop variant on exit.
		setCursor(event.getDragSourceContext(), event.getDragSourceContext().getTrigger().getDragAction(), false);
	}
	public void dragOver(DragSourceDragEvent event)
	{
		// Always shows the drop variant for the current action.
		setCursor(event.getDragSourceContext(), event.getDropAction(), true);
	}
	public void dropActionChanged(DragSourceDragEvent event)
	{
		dragOver(event);
	}
	public void dragEnter(DragSourceDragEvent event)
	{
		dragOver(event);
	}

	//=================================================
	//	DropTargetListener
	//=================================================
	public void drop(DropTargetDropEvent event)
	{
		// Stays ACTION_NONE on the accepted path, giving dropComplete(true); -1 marks a rejection,
		// and the catch sets ACTION_COPY, which gives dropComplete(false).
		int result = DnDConstants.ACTION_NONE;
		IConfigPlugin target = null;

		IConfigPlugin source = null;
		
		try
		{
			if( event.isDataFlavorSupported(FLAVOR_PLUGIN) )
			{
				DropTargetContext context = event.getDropTargetContext();
				// Resolves the target the same way as dragOver: a tree node under the pointer, or
				// the row model of the table row under it.
				if( context.getComponent() instanceof JTree )
				{
					JTree tree = (JTree)context.getComponent();
					
					// cache drop row and find model object for this row
					Point p = event.getLocation();
					TreePath treePath = tree.getPathForLocation(p.x, p.y);
					if( treePath != null )
					{
						Object lastComponent = treePath.getLastPathComponent();
						if( lastComponent instanceof IConfigPlugin )
						{
							target = (IConfigPlugin)lastComponent;
						}
					}
				}
				else if( context.getComponent() instanceof JRowTable )
				{
					JRowTable table = (JRowTable)context.getComponent();
					int row = table.rowAtPoint(event.getLocation());
					if( row >= 0 )
					{
						IModelTableModel model = (IModelTableModel)table.getModel();
						target = (IConfigPlugin)model.getRowModel(row);
					}
				}
			}
			
			// get the dragged plugin
			Transferable transfer = event.getTransferable();
			// The transfer data is fetched even when the flavor check above failed, and any
			// failure while fetching it lands in the catch.
			source = (IConfigPlugin)transfer.getTransferData(FLAVOR_PLUGIN);
			
			// check and process result
			if( source == null || target == null || source == target || !target.isDropSupported(event.getDropAction()) )
			{
				result = -1;
			}
			else
			{
				event.acceptDrop(event.getDropAction());
				target.drop(source, event.getDropAction());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = DnDConstants.ACTION_COPY;
		}
			
		if( result == -1 )
		{
			event.rejectDrop();
		}
		else
		{
			event.dropComplete(result == DnDConstants.ACTION_NONE);
		}
	}

	public void dragExit(DropTargetEvent event) {}

	public void dragOver(DropTargetDragEvent event)
	{
		DropTargetContext context = event.getDropTargetContext();
		
		IConfigPlugin target = null;

		try
		{
			// Only a JTree or JRowTable yields a target; any other registered component, such as
			// the surrounding scroll pane, leaves it null, and the drag is rejected.
			if( context.getComponent() instanceof JTree )
			{
				JTree tree = (JTree)context.getComponent();
				
				Point p = event.getLocation();
				TreePath treePath = tree.getPathForLocation(p.x, p.y);
				if( treePath != null )
				{
					Object lastComponent = treePath.getLastPathComponent();
					if( lastComponent instanceof IConfigPlugin )
					{
						target = (IConfigPlugin)lastComponent;
					}
				}
			}
			else if( context.getComponent() instanceof JRowTable )
			{
				JRowTable table = (JRowTable)context.getComponent();
				int row = table.rowAtPoint(event.getLocation());
				if( row >= 0 )
				{
					IModelTableModel model = (IModelTableModel)table.getModel();
					target = (IConfigPlugin)model.getRowModel(row);
				}
			}
		}
		catch( Exception e )
		{
			// If a lookup fails, for example because a row model is not an IConfigPlugin, the
			// error is printed and the target stays null, so the drag is rejected.
			e.printStackTrace();
		}
		
		// Valid only with a non-null target that accepts the current drop action.
		boolean valid = (target == null || !target.isDropSupported(event.getDropAction()) ? false : true);
		if( valid )
		{
			event.acceptDrag(event.getDropAction());
		}
		else
		{
			event.rejectDrag();
		}
	}

	public void dragEnter(DropTargetDragEvent event)
	{
		dragOver(event);
	}
	
	public void dropActionChanged(DropTargetDragEvent event)
	{
		dragOver(event);
	}
	
	/**
	 * Holds the dragged plugin and offers it under the single FLAVOR_PLUGIN flavor;
	 * getTransferData returns the held reference itself.
	 */
	class PluginTransferable implements Transferable, ClipboardOwner
	{
		private IPlugin m_plugin;
		
		public PluginTransferable( IPlugin plugin )
		{
			m_plugin = plugin;
		}

		// This method returns a flavor object for the data in the clipboard
		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[]{FLAVOR_PLUGIN};
		}

		// Returns whether the requested flavor is one of the supported flavors
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			boolean result = false;
			DataFlavor[] flavors = getTransferDataFlavors();
			for( int i=0; i<flavors.length; i++ )
			{
				if( flavor.equals(flavors[i]) )
				{
					result = true;
					break;
				}
			}
			return result;
		}
		
		// If the requested flavor is supported, this method returns the data
		// itself.
		// Otherwise it must throw UnsupportedFlavorException
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			// Any other flavor throws UnsupportedFlavorException.
			if( flavor.equals(FLAVOR_PLUGIN) )
			{
				return m_plugin;
			}
			
			throw new UnsupportedFlavorException(flavor);
		}

		public void lostOwnership(Clipboard clipboard, Transferable contents) {}
	}
}
