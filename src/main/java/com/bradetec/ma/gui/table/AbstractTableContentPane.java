/*
 * A base panel that shows a plugin's data as rows in a scrollable JRowTable, whose columns come
 * from the subclass's getColumns. Subclasses fill the model in setTableData; refresh runs it under
 * a lock and shows a wait cursor and a status message. Selection, filter and row methods all act
 * on the table's current model. The casts assume that this model, a FilterTableModel unless
 * replaced, also implements IModelTableModel.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.FilterTableModel;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JRowTable;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.gui.util.PluginMenuShower;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

abstract public class AbstractTableContentPane
    extends JPanel
    implements ITableContentPane
{

	protected ExtendedJScrollPane m_scroller;
	protected JRowTable m_table;
	private IPlugin m_plugin; 
	// only one thread can refresh the table at a time
	private Object m_refreshSync = new Object(); 

	/**
	 * The plugin is stored before initUI, so getColumns and anything else run during construction
	 * can already call getPlugin.
	 */
	public AbstractTableContentPane( IPlugin plugin )
	throws IllegalArgumentException
	{
		if( plugin == null )
		{
			throw new IllegalArgumentException( 
			"Content Pane must have a plugin (plugin = null)" );
		}
		
		setPlugin( plugin );
		initUI();
	}
	
	/**
	 * If the model is not a FilterTableModel, the three filter methods do nothing, and
	 * isFilterActivated reports false.
	 */
	public void activateFilter( boolean isFilterActivated )
	{
		TableModel tm = m_table.getModel();
		if( tm instanceof FilterTableModel )
			((FilterTableModel)tm).activateFilter(isFilterActivated);
	}
	
	public boolean isFilterActivated()
	{
		boolean isFiltered = false;
		TableModel tm = m_table.getModel();
		if( tm instanceof FilterTableModel )
			isFiltered = ((FilterTableModel)tm).isFilterActivated();
		return isFiltered;
	}
	
	public void filterData( boolean isFiltered )
	{
		TableModel tm = m_table.getModel();
		if( tm instanceof FilterTableModel )
			((FilterTableModel)tm).filterData(isFiltered);
	}

	public IPlugin getPlugin()
	{
		return m_plugin;
	}
			
	protected void setPlugin( IPlugin plugin )
	{
		m_plugin = plugin;
	}

	/**
	 * Each selected row index is passed straight to the model's getRowModel, and the result
	 * follows selection order. With no selection the array is empty, not null.
	 */
	public Object[] getSelectedItems()
	{
		int[] rows = m_table.getSelectedRows();
		Object[] items = new Object[ rows.length ];
		IModelTableModel model = (IModelTableModel)m_table.getModel();
		for(int i = 0; i < items.length; i++)
			items[i] = model.getRowModel( rows[i] );
			
		return items;
	}
	
	public Object getSelectedItem()
	{
		Object[] items = getSelectedItems();
		return items != null && items.length > 0 ? items[0] : null;
	}
	
	public void addRowModel( Object row )
	{
		((IModelTableModel)m_table.getModel()).addRow(row);		
	}

	public void removeRowModel( Object row )
	{
		((IModelTableModel)m_table.getModel()).delete(row);		
	}
	
	/**
	 * A row is only updated when it is in the model's contents. If its contents index differs from
	 * its table index (for example 3 against 5), it is deleted at the contents index and added
	 * again. Otherwise only a change event is fired for its row. A row that is not in the contents
	 * is ignored.
	 */
	public void refreshRowModel( Object row )
	{
		IModelTableModel model =(IModelTableModel)m_table.getModel();
		
		int inControlIndex = model.getContents().indexOf( row );
		int inTableIndex = model.getIndexOf( row );
		if( inControlIndex >= 0 )  // only update if its in the control
		{
			if( inControlIndex != inTableIndex ) // moved
			{ 
				model.deleteRow( inControlIndex );
				model.addRow( row );				
			}
			else // changed in place
				model.rowChanged(inTableIndex );
		}
		
	}

	/**
	 * Runs on a new thread and sets the table data on the event thread; every call starts another
	 * thread, and the lock makes them run one after another.
	 */
	public void refresh()
	{
		Helper.logDebugMessage( "refresh content pane - " + getClass().getName() );
		new Thread(new Runnable() {
		    public void run() {
					synchronized(m_refreshSync)
					{
						// The cursor and the status message are set before the event thread is
						// entered. The finally block clears the message and releases the cursor
						// even when setTableData fails.
						JWaitCursor cursor = new JWaitCursor(MgmtConsole.getMgmtConsole());

						MgmtConsole.getMgmtConsole().getStatusBar().setPersistentMessage(
							"Adding elements to view...");
						
						try{
							// invokeAndWait blocks this worker until setTableData has finished on
							// the event thread, so the lock is held for the whole update and
							// queued refreshes cannot overlap.
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() { setTableData(getPlugin()); }
							});
						}
						catch( Exception ex )
						{
							MgmtConsole.getMgmtConsole().notifyMessage( 
							4, 
							"Failed to refresh content pane", ex, false );
						}
						finally
						{
							MgmtConsole.getMgmtConsole().getStatusBar().showStatusMessage(null);
							cursor.release();
						}
					}
				}
		}).start();
	}
	abstract public TableColumn[] getColumns();
	abstract public void setTableData(IPlugin plugin);
    
	public AbstractButton[] getToolbarItems()
	{
		return null;
	}

	public JComponent[] getMenuItems( int menuType )
	{
		return null;
	}
	
	/**
	 * Uses only the first selected item, and only when it is an IPlugin; otherwise there is no
	 * default action.
	 */
	public BasicAction getDefaultAction()
	{
		Object selectedItem = getSelectedItem();
		return selectedItem != null && selectedItem instanceof IPlugin ? ((IPlugin)selectedItem).getDefaultAction() : null;
	}
	
	/**
	 * This runs from the constructor, so getColumns is called before any subclass field
	 * initialisers have run. Rows are made two pixels taller than the table's default, and the
	 * mouse listener is given this pane.
	 */
	protected void initUI()
	{
		setLayout(new BorderLayout());
		m_table = new JRowTable(new FilterTableModel(getColumns()), getClass().getName() );
		m_scroller = new ExtendedJScrollPane();
		add( m_scroller );
		m_scroller.setViewportView( m_table );
		m_table.setRowHeight( m_table.getRowHeight() + 2 );
		
		m_table.addMouseListener( new PluginMenuShower( this ));	
		
	}
	
	public JRowTable getTable()
	{
		return m_table;
	}
	
	public JComponent getComponent()
	{
		return this;
	}

	public JScrollPane getScroller()
	{
		return m_scroller;
	}

}
