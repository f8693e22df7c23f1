package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * 
 * class which redefines several operation sof the base JTable class
 * to provide more consistent behavior
 */
public class ExtendedJTable extends JTable
{
	/***************************************************************************
	 * construction
	 ***************************************************************************/
	public ExtendedJTable()
	{
		// The null model lets JTable make its default model. commonInit() then runs twice, which
		// registers the tooltip manager again and installs fresh renderers.
		this((TableModel)null);
		commonInit();
	}

	

	/**
	 *	Creates a table that uses the specified table model and column model.
	 *
	 * @param dataModel  the table model
	 * @param columnModel  the column model
	 */
	public ExtendedJTable(TableModel dataModel, TableColumnModel columnModel) 
	{
		super(dataModel, columnModel);
		commonInit();
	}

	/**
	 *	Creates a table that uses the specified table model, column model and
	 *	list-selection model.
	 *
	 * @param dataModel  the table model
	 * @param columnModel  the column model
	 * @param selectionModel  the list-selection model
	 */
	public ExtendedJTable(TableModel dataModel, TableColumnModel columnModel, ListSelectionModel selectionModel) 
	{
		super(dataModel, columnModel, selectionModel);
		commonInit();
	}

	/**
	 * @param numRows
	 * @param numColumns
	 */
	public ExtendedJTable(int numRows, int numColumns)
	{
		super(numRows, numColumns);
		commonInit();
	}

	/**
	 * @param data
	 * @param columnNames
	 */
	public ExtendedJTable(Vector data, Vector columnNames)
	{
		super(data, columnNames);
		commonInit();
	}

	/**
	 * @param rowData
	 * @param columnNames
	 */
	public ExtendedJTable(Object[][] rowData, Object[] columnNames)
	{
		super(rowData, columnNames);
		commonInit();
	}
	
	/**
	 * @param model
	 */
	public ExtendedJTable(TableModel model)
	{
		super(model);
		commonInit();
	}
	    
	/**
	 * Initializes the renderers used for headers and normal cells
	 */
	public void commonInit()
	{
		ToolTipManager.sharedInstance().registerComponent(this);

		JTableHeader header = getTableHeader();
		header.setDefaultRenderer(new ExtendedTableHeaderRenderer());

		setDefaultRenderer(Object.class, new ExtendedTableCellRenderer()); 
	}
	
	/***************************************************************************
	 * Line drawing fix ups 
	 *
	 * These methods adjust the intercell spacing to match the grid lines
	 * that are shown.
	 ***************************************************************************/
	public void setShowHorizontalLines(boolean turnOn)
	{
		// The spacing tracks which grid lines show: with both on it is 1x1, with horizontal off
		// and vertical on it is 0x1.
		if(turnOn)
		{
			setIntercellSpacing(new Dimension(1, getShowVerticalLines() ? 1 : 0));
		}
		else
		{
			setIntercellSpacing(new Dimension(0, getShowVerticalLines() ? 1 : 0));
		}
		
		super.setShowHorizontalLines(turnOn);
	}
	
	/**
	 * Calls super class and adjust the intercell spacing appropriately
	 * 
	 * def javax.swing.JTable.setShowHorizontalLines(boolean)
	 * def javax.swing.JTable.getShowHorizontalLines()
	 * def javax.swing.JTable.setIntercellSpacing(Dimension)
	 */ 
	public void setShowVerticalLines(boolean turnOn)
	{
		if(turnOn)
		{
			setIntercellSpacing(new Dimension(getShowHorizontalLines() ? 1 : 0, 1));
		}
		else
		{
			setIntercellSpacing(new Dimension(getShowHorizontalLines() ? 1 : 0, 0));
		}

		super.setShowVerticalLines(turnOn);
	}

	/**
	 * Stop editing if there is a celleditor
	 */
	public void stopEditing()
	{
        if (getCellEditor() != null)
        {
            getCellEditor().stopCellEditing();
        }		
	}

	/**
	 * returns the width in pixels of the viewport
	 * 
	 * def javax.swing.JTable.getSize()
	 * def java.awt.Dimention.width
	 * def javax.swing.JScrollPane.getViewport()
	 * def javax.swing.Viewport.getWidth()
	 */
	public int getViewportWidth()
	{
		int nResult = getSize().width;
		// Without an enclosing scroll pane, the table's own width is used.
		if(getScroller()!=null)
		{
			nResult = getScroller().getViewport().getWidth();			
		}
		return nResult;
	}
	
	/**
	 * returns the scrollpane that is the parent of this component
	 * 
	 * def javax.swing.SwingUtilities.getAncestorOfClass(Class, Component)
	 * def javax.swing.JScrollPane
	 */
	public JScrollPane getScroller()
	{
		return (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
	}
	
	public void editingStarted()
	{}

	/**
	 * Recreates the columns only for a null event or a structure change while
	 * auto creation of columns is on; otherwise lets the base class handle the change.
	 * 
	 *	def javax.swing.JTable.tableChange(TableModelEvent)
	 *	def javax.swing.TableModelEvent
	 *	def javax.swing.TableModelEvent.getFirstRow();
	 */ 
	public void tableChanged(TableModelEvent event)
	{
		// A null event or a first row of -1 means the header or structure changed; only then are
		// the columns rebuilt. Other changes go to the base class, which updates selection and sorter.
		if((event == null || event.getFirstRow() == -1) && getAutoCreateColumnsFromModel())
		{
			createDefaultColumnsFromModel();		
		}
		else
		{
			super.tableChanged(event);
		}
	}
	
	/**
	 * checks to see if we have something selected
	 * 
	 * @return
	 */
	public boolean hasSelection()
	{
		return getSelectedRowCount()>0 || getSelectedColumnCount()>0;
	}

	/**
	 * Figures out the correct background color to show the component as based
	 * on whether or not the table has focus and is_selected is true
	 * 
	 * @param isSelected
	 * @return
	 */
	public Color getBackgroundColorBySelectionState(boolean isSelected)
	{
		Color backColor = UIManager.getColor("TextField.background");

		if (isSelected)
		{
			// A selected row in a table without focus uses a muted background, so it stays visible
			// but is not highlighted.
			if (!this.hasFocus())
			{
				backColor = UIManager.getColor("ComboBox.disabledBackground");
			}
			else
			{
				backColor = UIManager.getColor("Tree.selectionBackground");
			}
		}
		
		return backColor;
	}

	/**
	 * Figures out the correct foreground color to show the component as based
	 * on whether or not the table has focus and is_selected is true
	 * 
	 * @param isSelected
	 * @return
	 */
	public Color getForegroundColorBySelectionState(boolean isSelected)
	{
		Color foreColor = UIManager.getColor("Tree.textForeground");
		
		if (isSelected)
		{
			if (!this.hasFocus())
			{
				foreColor = UIManager.getColor("Tree.textForeground");
			}
			else
			{
				foreColor = UIManager.getColor("Tree.selectionForeground");
			}
		}
		return foreColor;
	}

public boolean isEditing() {
        return super.isEditing();
}

	
	public int getNumberSelections() {
		return this.getSelectedRows().length;
	}
	
	
	/***************************************************************************
	 * Table Cell Renderer that is used for the Headers.
	 ***************************************************************************/
	public static class ExtendedTableHeaderRenderer extends ExtendedTableCellRenderer
	{
		/* (non-Javadoc)
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean bIsSelected, boolean bHasFocus, int nRow, int nColumn)
		{
			// Reuses the cell renderer for the tooltip and gray icon, then replaces the colours,
			// font and border with the header's.
			Component result = super.getTableCellRendererComponent(table, value, bIsSelected, bHasFocus, nRow, nColumn);

			if (table != null)
			{
				JTableHeader header = table.getTableHeader();
				if (header != null)
				{
					((JComponent)result).setForeground(header.getForeground());
					((JComponent)result).setBackground(header.getBackground());
					((JComponent)result).setFont(header.getFont());
				}
			}

            setText((value == null) ? "" : value.toString());
			((JComponent)result).setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setHorizontalAlignment(CENTER);
			setHorizontalTextPosition(LEADING);
			
			return result;
		}
	}

	/***************************************************************************
	 * Default Table Cell Renderer that is used for the table
	 ***************************************************************************/
	public static class ExtendedTableCellRenderer extends DefaultTableCellRenderer implements SwingConstants
	{
		private int m_gray = 0;
		
		/**
		 *  Constructor with a parameter as the justification for the cell
		 */
		public ExtendedTableCellRenderer(int alignment)
		{
			super();
			setHorizontalAlignment(alignment);
		}

		/**
		 *  Instantiate the cell renderer and default the alignment to left justification
		 */
		public ExtendedTableCellRenderer()
		{
			this(LEFT);
		}
		
		
		/**
		 *  Grays the icon of the object on the clipboard, sets the tool tip and
		 *  the selection colors of the cell
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean bIsSelected, boolean bHasFocus, int nRow, int nColumn)
		{
			Component theComponent = super.getTableCellRendererComponent(table, value, bIsSelected, bHasFocus, nRow, nColumn);
			
			// The renderer is shared across cells, so the gray level is reset for every cell
			// before it is decided again.
			setGrayIcon(0);			
			if (value != null)
			{
				// The icon is greyed only when the clipboard action code is 0 and the clipboard
				// object equals this cell's value.
				if(MgmtConsole.isInitialized() && MgmtConsole.getMgmtConsole().getClipboardAction()==MgmtConsole.CLIP_ACTION_CUT)
				{
					Object theClipboardObject = MgmtConsole.getMgmtConsole().getClipboardObject();
					if(theClipboardObject!=null)
					{
						if(theClipboardObject.equals(value))
						{
							setGrayIcon(40);
						}
					}
				}
				Object toolTip = null;
				String sName;
				if (value instanceof Date)
				{
					sName = DateFormat.getDateTimeInstance().format((Date)value);
				}
				else
				{
					sName = value.toString();
				}

				setToolTipText(theComponent, table, sName, nColumn);
			}
			else
			{
				((JComponent)theComponent).setToolTipText(null);
			}
			
			((JComponent)theComponent).setBackground(((ExtendedJTable)table).getBackgroundColorBySelectionState(table.isRowSelected(nRow)));
			((JComponent)theComponent).setForeground(((ExtendedJTable)table).getForegroundColorBySelectionState(table.isRowSelected(nRow)));

			return theComponent;
		}
		
		
		/**
		 * function sets Tool Tip text of a component so that it will word wrap to fit
		 * a person reading the tip
		 */
		public void setToolTipText(Component componentName, JTable table, String sToolTipText, int nColumn)
		{
			FontMetrics fm = table.getFontMetrics(table.getFont());
			int nStringWidth = SwingUtilities.computeStringWidth(fm, sToolTipText);
			int nIconWidth = (getIcon() == null) ? 0 : getIcon().getIconWidth();
			
			// A tooltip is shown only when the column is narrower than text plus icon; for
			// example, text 120 pixels wide with a 16 pixel icon needs a column of at least 136
			// pixels.
			if (table.getColumnModel().getColumn(nColumn).getWidth() < (nStringWidth + nIconWidth))
			{
				if (sToolTipText != null && sToolTipText.length() > 0)
				{
					((JComponent)componentName).setToolTipText(Helper.formatToHTMLForWrapping(sToolTipText, 128));
				}
			}
			else
			{
				((JComponent)componentName).setToolTipText(null);
			}
		}
		
		
		public void setGrayIcon(int nGray)
		{
			m_gray = nGray;
		}
		
		/**
		 * Called while painting, so the grayed copy is built each time a gray cell is drawn; on
		 * failure, no icon is shown instead of the error stopping the paint.
		 */
		public Icon getIcon()
		{
			Icon result = null;
			try
			{
				result = super.getIcon();
				if(result!=null && m_gray>0)
				{
					result = Helper.createDisabledIcon(result, m_gray);	
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}

			return result;
		}
	}
	
}
