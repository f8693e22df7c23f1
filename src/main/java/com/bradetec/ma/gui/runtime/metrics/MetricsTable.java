/*
 * Shows watched metric values in a Swing table, inside a panel with remove, options and, in
 * developer mode, refresh buttons. The constructor builds the columns from the scope: scope 2
 * gives Metric, Value and Date & Time, and any other scope puts a Source column first. The remove
 * and refresh handlers turn the selected rows into MetricValue objects through
 * getSelectedRowValues and hand them to the parent MetricsWatchPanel. setUIState runs on every
 * selection change, so each button's enabled state follows its action.
 */
package com.bradetec.ma.gui.runtime.metrics;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.ModelListTableModel;
import com.bradetec.ma.gui.table.RowTableColumn;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ColorIcon;
import com.bradetec.ma.gui.util.EditableTablePanel;
import com.bradetec.ma.gui.util.ExtendedJTable;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JRowTable;
import com.bradetec.ma.gui.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class MetricsTable extends EditableTablePanel
{
	protected MetricsWatchPanel	m_panelParent;
	protected JRowTable 			m_table = null;
	protected JButton				m_btnOptions = null;
	protected JButton				m_btnRefresh = null;
	/**
	 * Overwritten by the constructor. The value 2 picks the three-column layout and moves the
	 * colored metric cell to column 0.
	 */
	protected short					m_nScope		= -1;
	
	/**
	 * Used by ValueColumn to format numbers with the default locale's grouping, so 12345 shows as
	 * 12,345 in an English locale.
	 */
	private NumberFormat 			m_formatter	= NumberFormat.getInstance();
	
	public class OptionsAction extends BasicGuiAction
	{

		public OptionsAction ()
		{
			super("MetricsWatchWindow.options");
		}		
		
		public void actionPerformed(ActionEvent e)
		{
			onOptions();
		}
	}

	public class RefreshWatchAction extends BasicGuiAction
	{

		public RefreshWatchAction ()
		{
			super("MetricsWatchWindow.refresh");
		}		
		
		public void actionPerformed(ActionEvent e)
		{
			onRefresh();
		}
	}
	
	/**
	 * Constructor for MetricsTable.
	 */
	public MetricsTable( MetricsWatchPanel panelParent, short nScope )
	{
		super( false, false, true );
		
		m_panelParent = panelParent;
		m_nScope = nScope;
		
		// Must run before setComponent and before the selection listener is added, because it is
		// what creates m_table.
		createGUI( m_nScope );
		setComponent( m_table );

		/** setup and editable table panel */
		m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e) 
			{
				setUIState();
			}	
		});

		setObjectIcon( ResourceManager.getIcon( getClass(), "Metric" ) );
		
		// Runs before any button is added, so the setUIState inside init finds null buttons and
		// skips them. That is why setUIState is called again at the end of the constructor.
		init();
		
		m_btnOptions = addButton( new OptionsAction(), BorderLayout.EAST, 1 );
		m_btnOptions.setToolTipText( "Options" );
		
		// Without developer mode, m_btnRefresh stays null and setUIState skips it.
		if(MgmtConsole.DEVELOPER_MODE)
		{
			m_btnRefresh = addButton( new RefreshWatchAction(), BorderLayout.EAST, 1 );
			m_btnRefresh.setToolTipText( "Refresh" );
		}
		
		getRemoveButton().setToolTipText( "Remove" );
		
		setBorder( new EmptyBorder( 5, 5, 5, 0 ) );
		setUIState();
	}
	
	public void init()
	{
		super.init( BorderLayout.EAST, ICONS_ONLY );
		
		setUIState();
	}
	
	public void setUIState()
	{
		super.setUIState();

		// The null checks cover calls made during construction, before addButton has created these
		// buttons.
		if (m_btnOptions != null)
		{
			BasicAction action = (BasicAction)m_btnOptions.getAction();
			m_btnOptions.setEnabled(action.isEnabled());
		}
		if (m_btnRefresh != null)
		{
			BasicAction action = (BasicAction)m_btnRefresh.getAction();
			m_btnRefresh.setEnabled(action.isEnabled());
		}
	}
	
	protected void onRemove()
	{
		Collection col = getSelectedRowValues();

		// Passing a typed array of the right size makes the cast to MetricValue[] hold. With no
		// selection, an empty array is passed on.
		MetricValue[] values = (MetricValue[])col.toArray( new MetricValue[ col.size() ] );
		m_panelParent.removeWatch( values );
	}
	
	protected void onRefresh()
	{
		Collection col = getSelectedRowValues();

		MetricValue[] values = (MetricValue[])col.toArray( new MetricValue[ col.size() ] );
		m_panelParent.refreshWatch( values );
	}
	
	protected void onOptions()
	{
		try
		{
			// Finds the JMAFrame around the parent panel to own the dialog. Swing returns null if
			// there is none.
			JMAFrame frame = (JMAFrame)SwingUtilities.getAncestorOfClass( JMAFrame.class, m_panelParent );
			
			JMetricsWatchOptionsDialog dlg = new JMetricsWatchOptionsDialog( frame );
			
			// Model is an inner class of the dialog, so it needs dlg as its enclosing instance. It
			// is given the parent panel to work on.
			JMetricsWatchOptionsDialog.Model optionsModel = dlg.new Model( m_panelParent );
			
			dlg.editInstance( null, optionsModel, false );
			
			dlg.setVisible( true );
		}
		catch( Exception e )
		{
			// Any failure while building or showing the dialog is reported through the console
			// instead of being thrown.
			MgmtConsole.getMgmtConsole().notifyMessage( 3, "Failed to edit metrics watch properties", e, true );
		}
	}
	
	public JRowTable getTable()
	{
		return m_table;
	}
	
	public int getMetricCount()
	{
		return m_table.getRowCount();
	}
	
	public TableModel getModel()
	{
		return m_table.getModel();
	}
	
	public void maCleanup()
	{
		if(m_table != null)
			m_table.cleanup();
	}
	
	
	/**
	 * Renders the metric column with the color icon of the metric.
	 */
	public class MetricsTableCellRenderer extends ExtendedJTable.ExtendedTableCellRenderer
	{
		/* (non-Javadoc)
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			JLabel renderer = (JLabel)super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
			
			// set an icon if it's the right column
			if((m_nScope == 2 && column == 0)
			 ||(m_nScope != 2 && column == 1))
			{				
				JRowTable metricsTable = (JRowTable)table;
				ModelListTableModel model = (ModelListTableModel)metricsTable.getModel();
				// Takes the row's MetricValue for its color id, which is the same id the chart
				// passes when it creates the series, so the table icon matches the line color.
				MetricValue val = (MetricValue)model.getRowModel(row);
				
				renderer.setIcon( new ColorIcon( val.getColorId(), 14 ) );
			}
			else
				renderer.setIcon( null );				
				
			return renderer;
		}
	}

	
	
	protected void createGUI( short nScope )
	{
		TableColumn[] columns = null;
		
		// The widths are percentages: 40+30+30 and 30+30+20+20 both add up to 100.
		if(nScope == 2)
		{
			columns = new TableColumn[] 
			{
				// Compound table columns
				new MetricsTable.MetricColumn(0, 				"Metric",		40),	
				new MetricsTable.ValueColumn(1, 					"Value", 				30),
				new MetricsTable.CurrencyColumn(2, 				"Date & Time", 			30)																											
			};	
		}
		else
		{
			columns = new TableColumn[] 
			{
				// Compound table columns
				new MetricsTable.SourceColumn( 0,				"Source", 				30),
				new MetricsTable.MetricColumn(1, 				"Metric",		30),	
				new MetricsTable.ValueColumn(2, 					"Value", 				20),
				new MetricsTable.CurrencyColumn(3, 				"Date & Time", 			20)																											
			};	
		}
		
		/** create the table */
		m_table = new JRowTable( columns, getClass().getName() );
		m_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Applies only to cells that have no renderer of their own. CurrencyColumn sets its own
		// date-time renderer.
		m_table.setDefaultRenderer( Object.class, new MetricsTableCellRenderer() );
	}


	protected class CurrencyColumn extends RowTableColumn
	{
		CurrencyColumn( int nModelIndex, String title, int columnPercentageWidth )
		{
			super(nModelIndex, title, columnPercentageWidth);
			// The currency is a timestamp, so it is declared Long and drawn with the shared
			// date-time renderer.
			this.setColumnClass( Long.class );
			setCellRenderer( Helper.getDateTimeTableCellRenderer() );
		}
		
		public Object getColumnValue( Object obj )
		{
			return ((MetricValue)obj).getCurrency();
		}
	}

	protected class ValueColumn extends RowTableColumn
	{
		ValueColumn( int nModelIndex, String title, int columnPercentageWidth )
		{
			super(nModelIndex, title, columnPercentageWidth);
			this.setColumnClass( Long.class );
		}
		
		public Object getColumnValue( Object obj )
		{
			Object val =  ((MetricValue)obj).getValue();
			
			// Numbers become formatted strings. Any other value is returned unchanged.
			if(val instanceof Number)
				val = m_formatter.format( val );
				
			return val;
		}
	}

	protected class MetricColumn extends RowTableColumn
	{
		MetricColumn( int nModelIndex, String title, int columnPercentageWidth )
		{
			super(nModelIndex, title, columnPercentageWidth);
		}
		
		public Object getColumnValue( Object obj )
		{
			return ((MetricValue)obj).getMetric();
		}
	}	


	protected class SourceColumn extends RowTableColumn
	{
		SourceColumn( int nModelIndex, String title, int columnPercentageWidth )
		{
			super(nModelIndex, title, columnPercentageWidth);
		}
		
		public Object getColumnValue( Object obj )
		{
			return ((MetricValue)obj).getSource();
		}
	}	


	public Collection getSelectedRowValues()
	{
		ArrayList list = new ArrayList();
		
		int[] selectedRows = m_table.getSelectedRows();
		
		// Guards against a null selection array. Each selected row index is mapped back to its row
		// object through the model.
		for(int x=0; selectedRows != null && x<selectedRows.length; x++)
		{
			Object obj = ((IModelTableModel)m_table.getModel()).getRowModel(selectedRows[x]);
			
			list.add(obj);
		}
		
		return list;
	}
}
