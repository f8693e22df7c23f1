/*
 * A Swing panel for browsing and picking files in a remote file system reached through
 * SonicFSFileSystem. It is shown modally in a JDialog by showOpenDialog, showSaveDialog or
 * showDialog, which return OPTION_APPROVE, OPTION_CANCEL or OPTION_ERROR. A combo box model holds
 * the directory path from the top-level directory down to the current one, and choosing an entry
 * there makes the combo's action listener reload the file list model. Double-clicks, the Up button
 * and setCurrentDirectory therefore all navigate through that model. List selection feeds
 * m_selectedFile or m_selectedFiles and the name field, limited by the selection mode and the
 * chosen filter, and the list can rename entries in place and create uniquely named folders.
 */
package com.bradetec.ma.gui.file;

import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mf.common.security.ManagementPermissionDeniedException;
import com.bradetec.mx.config.ConfigServerUtility;
import com.bradetec.mx.config.util.SonicFSException;
import com.bradetec.mx.config.util.SonicFSFile;
import com.bradetec.mx.config.util.SonicFSFileSystem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JSonicFileChooser extends JPanel {

	/**
	 * Compile-time switch for debugPrintln; while false nothing is printed, including the selected
	 * URLs listed by main.
	 */
	private final static boolean DEBUG = false;

	private static void debugPrintln(String s)
	{
		if (DEBUG)
		{
			System.out.println(s);
		}
	}

	private static int PREF_WIDTH = 500;
	private static int PREF_HEIGHT = 326;
	/**
	 * Preferred panel size of 500 by 326 pixels, applied at the end of the constructor so the
	 * dialog packs to it.
	 */
	private static Dimension PREF_SIZE = new Dimension(PREF_WIDTH, PREF_HEIGHT);

	/**
	 * MessageFormat pattern for new folder names: {0} is the base name and {1} a counter whose
	 * choice part yields nothing for counts up to 1 and a space plus the number above it, so
	 * counter 0 or 1 gives "New Folder" and 2 gives "New Folder 2".
	 */
	protected static final String[] FORMAT_NEW =  { "New {0}{1,choice,1#|1< {1,number,integer}}" };

	/**
	 * Shared filter that accepts everything; setIncludeAllFilter and resetChoosableFileFilters add
	 * it to or remove it from m_filters and the filter combo.
	 */
	protected static final SonicFileFilter ALL_FILTER = new AllFileFilter();

	/**
	 * Dialog types accepted by setDialogType; at construction time the type picks the approve
	 * button label.
	 */
	public static final int	OPEN_DIALOG		= 0;
	public static final int	SAVE_DIALOG		= 1;
	public static final int	CUSTOM_DIALOG	= 2;

	/**
	 * Return codes of showDialog; m_returnValue starts as OPTION_ERROR and is set by
	 * approveSelection, cancelSelection or closing the window.
	 */
	public static final int	OPTION_CANCEL	= 1;
	public static final int	OPTION_APPROVE	= 0;
	public static final int	OPTION_ERROR	= -1;

	/**
	 * Selection modes that decide, through isFileSelectionEnabled and isDirectorySelectionEnabled,
	 * which list entries may become the selection.
	 */
	public static final int	FILES_ONLY				= 0;
	public static final int	DIRECTORIES_ONLY		= 1;
	public static final int	FILES_AND_DIRECTORIES	= 2;

	private String		m_dialogTitle			= null;
	private String		m_approveButtonText		= null;
	private JDialog		m_dialog				= null;

	private int			m_dialogType			= OPEN_DIALOG;
	private int			m_returnValue			= OPTION_ERROR;
	private int			m_fileSelectionMode		= FILES_ONLY;
	/**
	 * Choosable filters, kept in step with the items of m_cbFilter by the filter methods below.
	 */
	private Vector		m_filters				= new Vector(5);
	private boolean		m_includeAllFilter		= true;
	/**
	 * Active filter used by SonicShowModel.build to hide files; null means no filtering.
	 */
	private SonicFileFilter	m_fileFilter			= null;

	/**
	 * Directory whose contents m_lShow shows; after construction it is changed only by the
	 * directory combo listener, so list and combo agree.
	 */
	private SonicFSFile			m_currentDirectory		= null;
	private SonicFSFile			m_selectedFile			= null;
	private SonicFSFile[]		m_selectedFiles			= null;
	/**
	 * Optional root for navigation; when null, getTopLevelDirectory falls back to the file system
	 * root.
	 */
	private SonicFSFile			m_baseDir				= null;

	private DirectoryComboBoxModel directoryComboBoxModel;

	private SonicFSFileSystem m_fs = null;

	private JComboBox		m_cbDirectory;
	private JFileList	m_lShow;
	private JFileTextField	m_tSelected;
	private JComboBox		m_cbFilter;
	private JToolBar		m_toolbar;

	private static DefaultIconProvider defaultIconProvider = DefaultIconProvider.getInstance();

	//
	//******************************************
	//  Main method for testing.
	//******************************************
	//

	public static void main(String[] args)
	{
		try 
		{
			// A look and feel that cannot be applied is ignored and the default one stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} 
		catch (Exception e) {}

		// Test harness: connects to a local domain, limits browsing to /System with two extension
		// filters, shows an open dialog and lists the chosen files when DEBUG is set; a failed
		// connection is ignored.
		ConfigServerUtility util = new ConfigServerUtility();
		try
		{
			util.connect("Domain1", "localhost", "Administrator", "<password>", false);
		}
		catch (Exception ex)
		{
		}

		JSonicFileChooser chooser = new JSonicFileChooser(util.getDirectoryService(), "test");
		chooser.setMultiSelectionEnabled(true);
		chooser.setIncludeAllFilter(false);
		chooser.setBaseDirectory("/System");

		chooser.addChoosableFileFilter(
						new SonicFileFilter()
						{
							public boolean accept(SonicFSFile f)
							{
								return f.getFullName().toLowerCase().endsWith(".zip");
							}
							public String getDescription()
							{
								return "Zip Files";
							}
						}
					);
		chooser.addChoosableFileFilter(
						new SonicFileFilter()
						{
							public boolean accept(SonicFSFile f)
							{
								return f.getFullName().toLowerCase().endsWith(".jar");
							}
							public String getDescription()
							{
								return "JAR Files";
							}
						}
					);
		chooser.setCurrentDirectory("sonicfs:///Containers");

		int returnVal = chooser.showOpenDialog(null);
		if (returnVal == JSonicFileChooser.OPTION_APPROVE)
		{
			SonicFSFile[] files = chooser.getSelectedFiles();
			
			for (int i = 0; i < files.length; i++)
			{
				String msg = "Selected = '"+files[i].toURL()+"'";
				debugPrintln(msg);
			}
		}

		System.exit(0);
	}

	//
	//******************************************
	//  ChooserPanel
	//******************************************
	//

	public JSonicFileChooser(IDirectoryFileSystemService fsService, String domainName)
	{
		// Wraps the directory service in a file system for the given domain.
		this(new SonicFSFileSystem(fsService, domainName));
	}
	
	public JSonicFileChooser(SonicFSFileSystem fs)
	{
		// A null start file makes the chooser open at the file system root.
		this(fs, null);
	}

	public JSonicFileChooser(SonicFSFileSystem fs, SonicFSFile startFile)
	{
		super(new GridBagLayout());

		m_fs = fs;
		m_currentDirectory = startFile;
        if (startFile == null)
        {
            // No base directory can be set yet, so the file system root is the only fallback here.
            m_currentDirectory = m_fs.getRootFile();
        }

        // The combo model must be built before the list and combo exist, and m_currentDirectory
        // must be set before SonicShowModel, whose constructor lists getCurrentDirectory.
        directoryComboBoxModel = new DirectoryComboBoxModel();
        directoryComboBoxModel.build(m_currentDirectory);

		m_toolbar = createToolBar();

		m_lShow = new JFileList(new SonicShowModel());
		m_lShow.setCellRenderer(new FileRenderer());
		// The list wraps vertically into columns, and -1 visible rows lets it fill the viewport
		// height; it stays single-selection until setMultiSelectionEnabled changes it.
		m_lShow.setLayoutOrientation(JList.VERTICAL_WRAP);
		m_lShow.setVisibleRowCount(-1);
		m_lShow.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_lShow.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Double-clicking a directory rebuilds the combo model at it; the model's new
				// selection makes the combo fire its action event, whose listener reloads the
				// list. Double-clicking a file approves and hides the dialog.
				if (e.getClickCount() == 2 && !e.isPopupTrigger())
                {
					int index = m_lShow.locationToIndex(e.getPoint());
					if (index >= 0)
                    {
						SonicFSFile file = (SonicFSFile)m_lShow.getModel().getElementAt(index);
						if (file.isDirectory())
                        {
                            directoryComboBoxModel.build(file);
						}
						else
                        {
							approveSelection();
						}
					}
				}
			}
		});

		// Listen for filechooser selection events
		m_lShow.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
            {
                try
                {
                    // Intermediate events during a drag selection are skipped; only the final
                    // selection is processed.
                    if (e.getValueIsAdjusting())
                        return;

                    int mode = getFileSelectionMode();

                    if (isMultiSelectionEnabled())
                    {
                        // Collects only entries the selection mode allows into a HashSet, so
                        // duplicates collapse and the array order need not match the list order;
                        // an empty result clears the name field.
                        Object[] selectedValues = m_lShow.getSelectedValues();
                        Set selection = new HashSet();
                        for (int i = 0; i < selectedValues.length; i++)
                        {
                            SonicFSFile file = (SonicFSFile)selectedValues[i];
                            
                            if ((isDirectorySelectionEnabled() && file.isDirectory()) ||
                                (isFileSelectionEnabled() && file.isFile()))
                            {
                                if (!selection.contains(file))
                                    selection.add(file);
                            }
                        }
                        m_selectedFiles = (SonicFSFile[])selection.toArray(new SonicFSFile[0]);
                        m_tSelected.setFiles(m_selectedFiles.length==0 ? null : m_selectedFiles);
                        return;
                    }

                    // In single mode a cleared selection or a disallowed entry leaves
                    // m_selectedFile and the name field as they were.
                    SonicFSFile file = (SonicFSFile)m_lShow.getSelectedValue();
                    if (file == null)
                        return;

                    if ((isDirectorySelectionEnabled() && file.isDirectory()) ||
                         (isFileSelectionEnabled() && file.isFile()))
                    {
                        m_selectedFile = file;
                        m_tSelected.setFile(m_selectedFile);
                    }
                }
                catch (Exception ex)
                {
                    // Errors are printed instead of escaping the Swing event handler.
                    ex.printStackTrace();
                }
			}
		});

		m_cbDirectory = new JComboBox(directoryComboBoxModel);
		m_cbDirectory.setRenderer(new DirectoryComboBoxRenderer());
		m_cbDirectory.setAlignmentX(LEFT_ALIGNMENT);
		m_cbDirectory.setAlignmentY(TOP_ALIGNMENT);
		m_cbDirectory.setMaximumRowCount(8);
		// Selected before the action listener is attached, so this first selection does not
		// rebuild the list.
		m_cbDirectory.setSelectedItem(m_currentDirectory);
		m_cbDirectory.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
            {
				JComboBox cb = (JComboBox)e.getSource();
				SonicFSFile directory = (SonicFSFile)cb.getSelectedItem();
				
				debugPrintln("Directory ComboBox Action");
				// The early return when the directory is unchanged stops the build call below from
				// looping back through this listener.
				if (getCurrentDirectory().equals(directory))
					return;

				m_currentDirectory = directory;
				((SonicShowModel)m_lShow.getModel()).build(directory);
                // Rebuilding the combo fits its path entries to the new directory; its selection
                // already equals this directory, so no further action event follows.
                directoryComboBoxModel.build(directory);
				
				JButton btnUp = getButtonWithCommand(m_toolbar, "Up");
				// The Up button is disabled at the top-level directory, which UpFolderAction never
				// goes above.
				boolean isUp = !directory.equals(getTopLevelDirectory());
				if (btnUp != null)
					btnUp.setEnabled(isUp);
			}
		});

		m_tSelected = new JFileTextField();

		// m_filters is still empty here, since the All filter is only added by
		// resetChoosableFileFilters further down.
		m_cbFilter = new JComboBox(getChoosableFileFilters());
		m_cbFilter.setMaximumRowCount(6);
		m_cbFilter.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
            {
				// Applies the chosen filter, pruning selected files it rejects, then relists the
				// current directory through it.
				_setSonicFileFilter((SonicFileFilter)m_cbFilter.getSelectedItem());
				((SonicShowModel)m_lShow.getModel()).build(getCurrentDirectory());
			}
		});

		GBConstraints gc = new GBConstraints();

		// Three rows in one column: the Look in bar, the scrolling file list that takes all extra
		// space, and the name, filter and button area.
		gc.set(0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		gc.insets = new Insets(5, 0, 0, 0);
		gc.anchor = GridBagConstraints.WEST;
		add(createTopPanel(), gc);

		gc.set(0, 1, 1, 1, GridBagConstraints.BOTH, 1.0, 1.0);
		gc.insets = new Insets(5, 5, 5, 5);
		add(new JScrollPane(m_lShow), gc);

		gc.set(0, 2, 1, 1, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		gc.insets = new Insets(5, 0, 0, 0);
		gc.anchor = GridBagConstraints.WEST;
		add(createBottomPanel(), gc);

		// End of set up

		resetChoosableFileFilters();
		
        // Runs the clamping of setCurrentDirectory on the start directory; because it equals
        // m_currentDirectory, the combo listener returns early.
        setCurrentDirectory(m_currentDirectory);

		setPreferredSize(PREF_SIZE);
	}

    protected SonicFSFile getTopLevelDirectory()
    {
        // The base directory if set, else the file system root; navigation through the combo, Up
        // and setCurrentDirectory stays under it.
        SonicFSFile topLevelDirectory = getBaseDirectory();
        if (topLevelDirectory == null)
        {
            topLevelDirectory = m_fs.getRootFile();
        }
        return topLevelDirectory;
    }

	public void setBaseDirectory(SonicFSFile dir)
	{
		// A file given as base is replaced by its parent; rebuilding at the new top selects it,
		// and the combo listener then makes it the current directory.
		m_baseDir = dir.isDirectory() ? dir : dir.getParentFile();
        directoryComboBoxModel.build(getTopLevelDirectory());
	}

	public void setBaseDirectory(String filename)
	{
		SonicFSFile dir = null;
		try
		{
			// A failed lookup is printed and the base stays unchanged.
			dir = m_fs.getDetails(filename);
		}
		catch (SonicFSException e)
		{
			e.printStackTrace();
			return;
		}
		setBaseDirectory(dir);
	}

	public SonicFSFile getBaseDirectory()
	{
		return m_baseDir;
	}

	public SonicFSFile getCurrentDirectory()
	{
		return m_currentDirectory;
	}

	private JToolBar createToolBar()
	{
		// Toolbar of Up, New Folder and Details buttons, built from actions; the Details button is
		// then found by its action command and disabled.
		JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
		toolbar.setBorderPainted(false);
		toolbar.setFloatable(false);
		toolbar.setRollover(true);

		toolbar.add(new UpFolderAction());
		toolbar.add(new NewFolderAction());
		toolbar.add(new DetailsViewAction());

		JButton b = getButtonWithCommand(toolbar, "Details");
		b.setEnabled(false);

		return toolbar;
	}

	private JPanel createTopPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GBConstraints gc = new GBConstraints();

		// Label, then the directory combo taking all extra width, then the toolbar at its natural
		// size.
		gc.set(0, 0, 1, 1, GridBagConstraints.NONE, 0.0, 0.0);
		gc.insets = new Insets(0, 5, 0, 5);
		gc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel("Look in:"), gc);

		gc.set(1, 0, 1, 1, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		gc.insets = new Insets(0, 0, 0, 0);
		gc.anchor = GridBagConstraints.WEST;
		panel.add(m_cbDirectory, gc);
		
		gc.set(2, 0, 1, 1, GridBagConstraints.NONE);
		gc.anchor = GridBagConstraints.WEST;
		gc.insets = new Insets(0, 5, 0, 5);
		panel.add(m_toolbar, gc);

		return panel;
	}

	private JPanel createBottomPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GBConstraints gc = new GBConstraints();

		// Name and filter fields span two columns and stretch; the button column keeps its natural
		// size at the right edge.
		gc.set(0, 2, 2, 1, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		gc.insets = new Insets(0, 5, 0, 5);
		gc.anchor = GridBagConstraints.WEST;
		panel.add(createSelPanel(), gc);

		gc.set(2, 2, 1, 1, GridBagConstraints.NONE);
		gc.insets = new Insets(0, 5, 5, 5);
		gc.anchor = GridBagConstraints.EAST;
		panel.add(createButtonPanel(), gc);

		return panel;
	}

	private JPanel createSelPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GBConstraints gc = new GBConstraints();

		// Two label and field rows; the fields get all horizontal weight.
		gc.set(0, 0, 1, 1, GridBagConstraints.NONE);
		gc.insets = new Insets(0, 0, 0, 5);
		panel.add(new JLabel("File name:"), gc);

		gc.set(1, 0, 1, 1, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		gc.insets = new Insets(0, 0, 5, 0);
		panel.add(m_tSelected, gc);

		gc.set(0, 1, 1, 1, GridBagConstraints.NONE);
		gc.insets = new Insets(0, 0, 0, 5);
		panel.add(new JLabel("File of types:"), gc);

		gc.set(1, 1, 1, 1, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		gc.insets = new Insets(0, 0, 0, 0);
		panel.add(m_cbFilter, gc);

		return panel;
	}

	private JPanel createButtonPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GBConstraints gc = new GBConstraints();

		gc.set(0, 0, 1, 1, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		gc.insets = new Insets(0, 0, 5, 0);
		// The approve label is fixed now, from the dialog type at construction time: Open, Save or
		// the custom approve text.
		panel.add(new JButton(new OkAction(getDialogType())), gc);

		gc.set(0, 1, 1, 1, GridBagConstraints.HORIZONTAL, 1.0, 0.0);
		gc.insets = new Insets(0, 0, 0, 0);
		panel.add(new JButton(new CancelAction()), gc);

		return panel;
	}

	private JButton getButtonWithCommand(JComponent root, String command)
	{
		// Depth-first search of root and its descendants for a JButton with the given action
		// command; returns the first match or null. Each child is cast to JComponent, so the tree
		// must hold only Swing components.
		int m, n;
		JButton b = null;
		if  (root instanceof JButton &&
			((JButton)root).getActionCommand().equals(command))
		{
			return (JButton)root;
		}

		for (m = 0, n = root.getComponentCount(); m < n; m++)
		{
			JComponent c = (JComponent)root.getComponent(m);
			b = getButtonWithCommand(c, command);
			if (b != null)
				return b;
		}

		return b;
	}

	//
	//******************************************
	//  FileRenderer
	//******************************************
	//

	String getFSName(SonicFSFile sonicFile)
	{
		try
		{
			// The root is shown by the domain name of the directory service; if reading it is
			// denied, the plain file name is used.
			if (sonicFile.equals(m_fs.getRootFile()))
			{
				return m_fs.getDirectoryService().getDomain();
			}
		}
		catch (ManagementPermissionDeniedException mpdEx)
		{
			;
		}
		return sonicFile.getName();
	}

	Icon getFSIcon(SonicFSFile file, boolean selected)
	{
		// Files get the file icon; directories get the look and feel's open or closed tree icon,
		// chosen by the selected state, with a classpath image when the look and feel has none.
		Icon icon = null;
		if (file.isFile())
		{
			icon = getFileIcon();
		}
		else 
		if (selected)
		{
			icon = UIManager.getIcon("Tree.openIcon"); 
			if (icon == null)
			{
				icon = defaultIconProvider.getIcon("com/sun/java/swing/plaf/motif/icons/TreeOpen.gif");
			}
		}
		else 
		{
			icon = UIManager.getIcon("Tree.closedIcon"); 
			if (icon == null)
			{
				icon = defaultIconProvider.getIcon("com/sun/java/swing/plaf/motif/icons/TreeClosed.gif");
			}
		}

		return icon;
	}

	public Icon getFileIcon()
	{
		// Loads the icon through the class loader on every call; any failure is printed and null
		// returned, leaving the cell without an icon.
		try
		{
            String resName = "com/bradetec/ma/gui/image/type/MF_FILE.gif";
			ClassLoader ldr = getClass().getClassLoader();
            URL resURL = ldr.getResource(resName);
			Icon icon = new ImageIcon(resURL);
			return icon;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	//
	//******************************************
	//  File Filters
	//******************************************
	//

	public void setIncludeAllFilter(boolean include)
	{
		// Updates the flag, m_filters and the combo together; the All filter goes to the top of
		// the combo, and a repeated call with the same value changes nothing.
		m_includeAllFilter = include;
		if (m_includeAllFilter)
		{
			if (!m_filters.contains(ALL_FILTER))
			{
				m_filters.add(ALL_FILTER);
				m_cbFilter.insertItemAt(ALL_FILTER, 0);
			}
		}
		else
		{
			if (m_filters.contains(ALL_FILTER))
			{
				m_filters.remove(ALL_FILTER);
				m_cbFilter.removeItem(ALL_FILTER);
			}
		}
	}

	public boolean isIncludeAllFilter()
	{
		return m_includeAllFilter;
	}

	public SonicFileFilter[] getChoosableFileFilters()
	{
		// Returns a new array, so callers cannot change m_filters through it.
		return (SonicFileFilter[])m_filters.toArray(new SonicFileFilter[m_filters.size()]);
	}

	public void addChoosableFileFilter(SonicFileFilter f)
	{
		// Null and already-present filters are ignored; new ones are appended to both m_filters
		// and the combo.
		if (f != null && !m_filters.contains(f))
		{
			m_filters.addElement(f);
			m_cbFilter.addItem(f);
		}
	}

	public boolean removeChoosableFileFilter(SonicFileFilter f)
	{
		// Removes from the combo and from m_filters; the result tells whether m_filters held the
		// filter.
		m_cbFilter.removeItem(f);
		return m_filters.removeElement(f);
	}

	public void resetChoosableFileFilters()
	{
		// The active filter is cleared first, then the combo gets a fresh model holding only the
		// All filter when it is included.
		setSonicFileFilter(null);
		m_filters.removeAllElements();
		if (isIncludeAllFilter())
		{
			m_filters.add(ALL_FILTER);
		}
		m_cbFilter.setModel(new DefaultComboBoxModel(getChoosableFileFilters()));
	}

	private void _setSonicFileFilter(SonicFileFilter filter)
	{
		// Sets the filter without touching the combo, for use from the combo's own listener, and
		// drops selected entries the filter rejects.
		m_fileFilter = filter;
		if (m_fileFilter != null)
		{
			// In multi mode the selection is replaced only if some entry was rejected: with a.zip
			// and b.jar selected and a filter accepting .zip, it becomes just a.zip, and if
			// nothing passes it becomes null.
			if (isMultiSelectionEnabled() && m_selectedFiles != null &&
				m_selectedFiles.length > 0)
			{
				Vector fList = new Vector();
				boolean set = false;
				for (int i = 0; i < m_selectedFiles.length; i++)
				{
					if (m_fileFilter.accept(m_selectedFiles[i]))
					{
						fList.add(m_selectedFiles[i]);
					}
					else
					{
						set = true;
					}
				}
				if (set)
				{
					setSelectedFiles(fList.size()==0 ? null : (SonicFSFile[])fList.toArray(new SonicFSFile[fList.size()]));
				}
			}
			else
			if (m_selectedFile != null && !m_fileFilter.accept(m_selectedFile))
			{
				setSelectedFile(null);
			}
		}
	}

	public void setSonicFileFilter(SonicFileFilter filter)
	{
		// Public setter that also shows the filter in the combo; null only clears the active
		// filter.
		_setSonicFileFilter(filter);
		if (filter != null)
			m_cbFilter.setSelectedItem(filter);
	}

	public SonicFileFilter getSonicFileFilter()
	{
		return m_fileFilter;
	}

	//
	//******************************************
	//  JFileChooser compatible methods
	//******************************************
	//

	public void setFileSelectionMode(int mode)
	{ 
		// The same mode returns at once; values other than the three mode constants raise
		// IllegalArgumentException.
		if (m_fileSelectionMode == mode)
			return;

		if ((mode == FILES_ONLY) || 
			(mode == DIRECTORIES_ONLY) || 
			(mode == FILES_AND_DIRECTORIES))
		{
			int oldValue = m_fileSelectionMode;
			m_fileSelectionMode = mode;
		}
		else
		{
			throw new IllegalArgumentException("Incorrect Mode for Dialog: " + mode);
		}
	}

	public int getFileSelectionMode()
	{
		return m_fileSelectionMode;
	}

	public boolean isFileSelectionEnabled()
	{
		// True for FILES_ONLY and FILES_AND_DIRECTORIES.
		return m_fileSelectionMode == FILES_ONLY || m_fileSelectionMode == FILES_AND_DIRECTORIES;
	}

	public boolean isDirectorySelectionEnabled()
	{
		return m_fileSelectionMode == DIRECTORIES_ONLY || m_fileSelectionMode == FILES_AND_DIRECTORIES;
	}

	public int showOpenDialog(Component parent) throws HeadlessException
	{
		// Setting the type first clears any custom approve text before the dialog is shown.
		setDialogType(OPEN_DIALOG);
		return showDialog(parent, null);
	}

	public int showSaveDialog(Component parent) throws HeadlessException
	{
		setDialogType(SAVE_DIALOG);
		return showDialog(parent, null);
	}

	public int getDialogType()
	{
		return m_dialogType;
	}

	public void setDialogType(int dialogType)
	{ 
		// Open and save types clear the custom approve text; any value outside the three types
		// raises IllegalArgumentException.
		if (m_dialogType == dialogType)
			return;

		if ((dialogType != OPEN_DIALOG) &&
			(dialogType != SAVE_DIALOG) &&
			(dialogType != CUSTOM_DIALOG))
		{
			throw new IllegalArgumentException("Incorrect Dialog Type: " + dialogType);
		}
		int oldValue = m_dialogType;
		m_dialogType = dialogType;
		if (m_dialogType == OPEN_DIALOG || m_dialogType == SAVE_DIALOG)
		{
			setApproveButtonText(null);
		}
	}

	public void setDialogTitle(String dialogTitle)
	{ 
		String oldValue = m_dialogTitle;
		m_dialogTitle = dialogTitle;
		// An open dialog is retitled at once; otherwise the title is used by the next
		// createDialog.
		if (m_dialog != null)
		{
			m_dialog.setTitle(dialogTitle);
		}
	}

	public String getDialogTitle()
	{
		return m_dialogTitle;
	}

	public void setApproveButtonText(String approveButtonText)
	{ 
		// Strings are compared by reference, so an equal but distinct string is still stored.
		if (m_approveButtonText == approveButtonText)
			return;
		String oldValue = m_approveButtonText;
		m_approveButtonText = approveButtonText;
	}

	public String getApproveButtonText()
	{
		return m_approveButtonText;
	}

	public void setMultiSelectionEnabled(boolean enable)
	{
		// Multi-selection state lives only in the list's selection model; isMultiSelectionEnabled
		// reads it back from there.
		m_lShow.getSelectionModel().setSelectionMode(enable ? 
								ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :
								ListSelectionModel.SINGLE_SELECTION);
	}

	public boolean isMultiSelectionEnabled()
	{
		return m_lShow.getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION;
	}

	public void approveSelection()
	{
		// Records approval and hides the modal dialog, which lets the blocked showDialog call
		// continue.
		m_returnValue = OPTION_APPROVE;
		if (m_dialog != null)
		{
			m_dialog.setVisible(false);
		}
	}

	public void cancelSelection()
	{
		m_returnValue = OPTION_CANCEL;
		if (m_dialog != null)
		{
			m_dialog.setVisible(false);
		}
	}

	public SonicFSFile getSelectedFile()
	{
		return m_selectedFile;
	}

	public void setSelectedFile(SonicFSFile file)
	{
		SonicFSFile oldValue = m_selectedFile;
		m_selectedFile = file;
		if (m_selectedFile != null)
		{
			// An absolute file outside the current directory first moves the view to its parent,
			// so the scroll below can find it.
			if (file.isAbsolute() && !getCurrentDirectory().isParent(m_selectedFile))
			{
				setCurrentDirectory(m_selectedFile.getParentFile());
			}
			// Scrolls to the file unless multi-selection holds a single entry.
			if (!isMultiSelectionEnabled() ||
				m_selectedFiles == null || m_selectedFiles.length > 1)
			{
				ensureFileIsVisible(m_selectedFile);
			}
		}
	}

	public SonicFSFile[] getSelectedFiles()
	{
		// Returns a copy, or an empty array when nothing is selected.
		SonicFSFile[] files = m_selectedFiles != null ? m_selectedFiles.clone() : new SonicFSFile[0];
		return files;
	}

	public void setSelectedFiles(SonicFSFile[] files)
	{
		SonicFSFile[] oldValue = m_selectedFiles;
		// An empty array is stored as null; the first file also becomes m_selectedFile.
		if (files != null && files.length == 0)
		{
			files = null;
		}
		m_selectedFiles = files;
		setSelectedFile(m_selectedFiles != null ? files[0] : null);
	}

	private void ensureFileIsVisible(SonicFSFile file)
	{
		// Scrolls only when the file is in the current listing; otherwise nothing happens.
		int index = ((SonicShowModel)m_lShow.getModel()).indexOf(file);
		if (index >= 0)
        {
			m_lShow.ensureIndexIsVisible(index);
		}
	}

	public void setCurrentDirectory(SonicFSFile dir)
	{
        SonicFSFile newCurrDir = null;

        // Null means the top-level directory; a plain file means its parent.
        if (dir == null)
        {
            newCurrDir = getTopLevelDirectory();
        }
        else
        {
            newCurrDir = dir.isDirectory() ? dir : dir.getParentFile();
        }
		
        String dirName = newCurrDir.getFullName();
        String topName = getTopLevelDirectory().getFullName();

		// Directories outside the top level are replaced by it, using a string prefix test on full
		// names: with top /System, /Containers becomes /System while /System/Logs is kept.
		if (!dirName.startsWith(topName))
        {
			newCurrDir = getTopLevelDirectory();
		}

        // Building the combo model selects the new directory, which fires the combo listener that
        // reloads the list.
        directoryComboBoxModel.build(newCurrDir);
        m_cbDirectory.setSelectedItem(newCurrDir);
	}

	public void setCurrentDirectory(String filename)
	{
		SonicFSFile dir = null;
		try
		{
			String prefix = "sonicfs://";
			if (filename.startsWith(prefix))
			{
				filename = filename.substring(prefix.length());
			}
			dir = m_fs.getDetails(filename);
		}
		catch (SonicFSException e)
		{
			e.printStackTrace();
			return;
		}
		setCurrentDirectory(dir);
	}

	public int showDialog(Component parent, String approveButtonText)
               throws HeadlessException
	{
		// A non-null approve text switches the chooser to CUSTOM_DIALOG.
		if (approveButtonText != null)
		{
			setApproveButtonText(approveButtonText);
			setDialogType(CUSTOM_DIALOG);
		}
		m_dialog = createDialog(parent);
		// Closing the window counts as cancel.
		m_dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				m_returnValue = JSonicFileChooser.OPTION_CANCEL;
			}
		});
		// show blocks on the modal dialog until approveSelection or cancelSelection hides it or
		// the window closes; the dialog is then disposed and forgotten.
		m_dialog.show();
		m_dialog.dispose();
		m_dialog = null;
		return m_returnValue;
	}

	protected JDialog createDialog(Component parent) throws HeadlessException
	{
		// The owner is the parent itself if it is a Frame, else its Frame ancestor, or null when
		// there is none.
		Frame frame = parent instanceof Frame ? 
								(Frame)parent : 
								(Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
		String title = getDialogTitle();
		JDialog dialog = new JDialog(frame, title, true);
		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(this, BorderLayout.CENTER);
		// File chooser window decorations are used only when default decoration is on and the look
		// and feel supports it.
		if (JDialog.isDefaultLookAndFeelDecorated())
		{
			boolean supportsWindowDecorations = 
			UIManager.getLookAndFeel().getSupportsWindowDecorations();
			if (supportsWindowDecorations)
			{
				dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
			}
		}
		// Sizes the dialog to the panel's preferred size before centring it on the parent.
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		return dialog;
	}

	//
	//******************************************
	//  DirectoryComboBox
	//******************************************
	//

	class DirectoryComboBoxRenderer extends DefaultListCellRenderer
	{
		/**
		 * One IndentIcon is shared by all cells; its icon and depth are overwritten on each call
		 * before it is set.
		 */
		IndentIcon indentIcon = new IndentIcon();

		public Component getListCellRendererComponent(
									JList list,
									Object value,
									int index,
									boolean isSelected,
									boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index,
				   							isSelected, cellHasFocus);

			// A null value, such as an empty selection, renders as blank text.
			if (value == null)
			{
				setText("");
				return this;
			}

			SonicFSFile directory = (SonicFSFile)value;
			setText(getFSName(directory));
			Icon icon = getFSIcon(directory, isSelected);
			indentIcon.icon = icon;
            // Depth is looked up by row; the closed combo box renders its selection at index -1,
            // for which getDepth gives 0.
            indentIcon.depth = directoryComboBoxModel.getDepth(index);
			setIcon(indentIcon);

			return this;
		}
	}

	/**
	 * Wraps an icon and, in left-to-right layouts, shifts it right by 10 pixels per depth level,
	 * widening by the same amount, so depth 2 indents by 20 pixels; in right-to-left layouts only
	 * the width grows.
	 */
	class IndentIcon implements Icon
	{
		Icon icon = null;
		int depth = 0;

		public void paintIcon(Component c, Graphics g, int x, int y) 
		{
			if (c.getComponentOrientation().isLeftToRight())
            {
				icon.paintIcon(c, g, x+depth*10, y);
			}
			else 
            {
				icon.paintIcon(c, g, x, y);
			}
		}

		public int getIconWidth() 
        {
			return icon.getIconWidth() + depth * 10;
		}

		public int getIconHeight() 
        {
			return icon.getIconHeight();
		}
	}

    /**
     * Combo model listing the top-level directory, its direct subdirectories and the chain down to
     * a start directory, with per-row depths for indentation; build replaces the contents and
     * selects the start directory, which is how every navigation reaches the combo's action
     * listener.
     */
    protected class DirectoryComboBoxModel extends AbstractListModel implements ComboBoxModel
    {
        Vector directories = new Vector();  // Vector of SonicFSFile objects
        int[] depths = null;
        SonicFSFile selectedDirectory = null;

        public DirectoryComboBoxModel()
        {
            SonicFSFile dir = getCurrentDirectory();
        }
        
        private void build(SonicFSFile startFile) 
        {
            // A null start leaves the old contents in place.
            if (startFile == null)
                return;

            directories.clear();        
            
            SonicFSFile topLevel = getTopLevelDirectory();
            SonicFSFile[] topLevelFiles = null;
            directories.add(topLevel);
            try 
            {
                // A failed listing is ignored, leaving only the top-level entry before the chain
                // is added.
                topLevelFiles = m_fs.listDetails(topLevel.getFullName());
            }
            catch (SonicFSException ex){}

            if (topLevelFiles != null)
            {
                for (int i = 0; i < topLevelFiles.length; i++)
                {
                    if (topLevelFiles[i].isDirectory())
                        directories.add(topLevelFiles[i]);
                }
            }

            try //insert startFile and all parents
            {
                SonicFSFile file = startFile;
                Vector v = new Vector(10);
                // Collects startFile and each ancestor up to the one whose parent is null, nearest
                // first.
                do
                {
                    v.addElement(file);
                }
                while ((file = file.getParentFile()) != null);
                
                // Find the nearest ancestor already listed and insert the
                // descendants below it after that entry.
                
                int size = v.size();
                // Finds the nearest listed ancestor and inserts the closer descendants after it.
                // Example: list [/, /A, /B] and start /A/x/y give v = [/A/x/y, /A/x, /A, /]; /A is
                // found at i=2, index 1, so /A/x goes to 2 and /A/x/y to 3, giving [/, /A, /A/x,
                // /A/x/y, /B].
                for (int i = 0; i < size; i++)
                {
                    SonicFSFile currFile = (SonicFSFile)v.get(i);
                    if (directories.contains(currFile))
                    {
                        int index = directories.indexOf(currFile);
                        for (int j = i-1; j >= 0; j--)
                        {
                            directories.insertElementAt(v.get(j), index+i-j);
                        }
                        break;
                    }
                }
                // Depths are recomputed on success and failure alike, so they match the list size;
                // selecting startFile fires the contents change the combo box reacts to.
                calculateDepths();
                setSelectedItem(startFile);
            }
            catch (Exception ex) 
            {
                calculateDepths();
            }
        }

        public void removeAllELements()
        {
            // Empties the list and reports the removed range 0 to size-1; an empty list fires
            // nothing.
            if (directories.size() > 0)        
            {
                int start = 0;
                int end = directories.size() - 1;
                directories.removeAllElements();
                fireIntervalRemoved(this, start, end);
            }        
        }

        private void calculateDepths()
        {
            // Depth counts getParent steps until null: the root is 0, a child of the root 1.
            depths = new int[directories.size()];
            for (int i = 0; i < depths.length; i++) 
            {
                SonicFSFile dir = (SonicFSFile)directories.get(i);
                depths[i] = 0;
                if (dir.getParent() != null) 
                {
                    do 
                    {
                        dir = dir.getParentFile();
                        depths[i]++;
                    }
                    while (dir.getParent() != null);
                }
            }
        }

        public int getDepth(int i)
        {
            // Out-of-range indexes, including -1, give depth 0.
            return (depths != null && i >= 0 && i < depths.length) ?
                    depths[i] : 0;
        }

        // ComboBoxModel
        public void setSelectedItem(Object selectedDirectory) {
            this.selectedDirectory = (SonicFSFile)selectedDirectory;
            // The range -1 to -1 tells listeners that the selection changed rather than the
            // entries.
            fireContentsChanged(this, -1, -1);
        }

        public Object getSelectedItem() {
            return selectedDirectory;
        }

        // ListModel
        public int getSize() { return directories.size(); }
        public Object getElementAt(int index) { 
            return directories.elementAt(index);
            }
    }

	//
	//******************************************
	//  Custom Components
	//******************************************
	//

    class JFileTextField extends JTextField
    {
        private SonicFSFile[] m_file = null;

        public JFileTextField()
        {
            super();
        }

        public void setFiles(SonicFSFile[] files)
        {
            // Keeps the files and shows their names joined by "; ", for example "a.zip; b.zip";
            // null shows an empty field.
            m_file = files;

            StringBuffer sbDocument = new StringBuffer();
            if (files != null)
            {
                for (int i = 0; i < files.length; i++)
                {
                    if (i != 0)
                        sbDocument.append("; ");

                    sbDocument.append(files[i].getName());
                }
            }
            setText(sbDocument.toString());
        }

        public void setFile(SonicFSFile file)
        {
            // A single file is wrapped in a one-element array; null clears the field.
            setFiles(file==null ? null : new SonicFSFile[]{file});
        }

        public SonicFSFile[] getFiles()
        {
            return m_file;
        }
    }

	/**
	 * List model of one directory's entries, filled by build: directories are always kept, files
	 * only when there is no active filter or it accepts them.
	 */
	protected class SonicShowModel extends DefaultListModel
	{
		public SonicShowModel()
		{
			build(getCurrentDirectory());
		}

		public void build(SonicFSFile file)
		{
			// Cleared first, so a failed listing is printed and leaves the list empty.
			clear();

			try
            {
				SonicFSFile[] files = m_fs.listDetails(file.getFullName());
				for (int i = 0; i < files.length; i++)
                {
					if (files[i].isDirectory() ||
						(getSonicFileFilter()==null || getSonicFileFilter().accept(files[i])))
					{
						addElement(files[i]);
					}
				}
			}
			catch (Exception ex)
            {
				ex.printStackTrace();
			}
		}

		public int nearestIndexOf(Object o)
        {
			// Scans in order with SonicFSFileSystem.COMPARATOR and returns the index of the first
			// entry ordering after o, the size when none does, or -1 when an equal entry exists;
			// it gives an insertion point only when the list follows that comparator's order.
			for (int i = 0; i < getSize(); i++)
			{
				Object elem = getElementAt(i);
				int cmp = SonicFSFileSystem.COMPARATOR.compare(o, elem);
				if (cmp == 0)
					return -1;
				else
				if (cmp < 0)
					return i;
			}
			return getSize();
		}
	}

	/**
	 * JList with in-place renaming. A single click on a cell starts a 750 ms timer, and if the
	 * selection has not changed when it fires, a FileCellEditor text field is laid over the cell's
	 * text; stopping the editor renames the file and stores the result in the model. While editing
	 * it listens to the editor and to focus changes, which can end the edit when focus moves
	 * elsewhere in the same window.
	 */
	class JFileList extends JList implements CellEditorListener, MouseMotionListener
	{
		protected transient ListCellEditor m_cellEditor;
		protected transient Component 		m_editorComp;
		/**
		 * Row being edited, -1 when none.
		 */
		protected transient int				m_editingRow		= -1;
		private boolean						m_surrendersFocusOnKeystroke = false;
		private PropertyChangeListener		m_editorRemover = null;
		protected transient Timer			m_timer;
		protected transient int				m_delayRow			= -1;
		protected transient Point			m_currPos			= null;
		/**
		 * Set by the selection listener when a change covers more than the edited row; the timer
		 * reads and clears it to tell a selecting click from a second click on an already selected
		 * entry.
		 */
		protected transient boolean			m_selectionChanged	= true;

		public JFileList(ListModel model)
        {
			super(model);

			// The timer runs once per click, since its handler stops it; the motion listener added
			// by the click is removed there too.
			m_timer = new Timer(750, new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					debugPrintln("Timer stop : sel changed = "+m_selectionChanged);

					removeMouseMotionListener(JFileList.this);
					m_timer.stop();
					// A click that also changed the selection only resets the flag; a click on an
					// unchanged selection starts editing m_delayRow.
					if (m_selectionChanged)
                    {
						m_selectionChanged = false;
					}
					else
					{
						editCellAt(m_delayRow);
					}
					m_currPos = null;
					m_delayRow = -1;
				}
			});

			getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
	            {
			        if (e.getValueIsAdjusting())
					    return;

					// A change limited to the edited row, as made when editingStopped or
					// editingCanceled reselect it, does not count as a selection change.
					if (m_editingRow >= 0 && 
						e.getFirstIndex() == m_editingRow && 
						e.getLastIndex() == m_editingRow)
                    {
						m_selectionChanged = false;
					}
					else
					{
						m_selectionChanged = true;
					}
				}
			});

			// Forward focus traversal only with Ctrl+Tab
			Set forward = new HashSet();
			// Only Ctrl+Tab and Ctrl+Shift+Tab move focus out of the list; plain Tab is no longer
			// a traversal key for it.
			forward.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK));
			
			// Backward focus traversal only with Ctrl+Shift+Tab
			Set backward = new HashSet();
			backward.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK|KeyEvent.CTRL_MASK));
			setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);
			setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);

			addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					// Any click while editing cancels the edit.
					if (isEditing())
                    {
						editingCanceled(null);
					}
					else
                    {
						if (e.getClickCount() != 1)
							return;

						int row = locationToIndex(e.getPoint());
						Rectangle bounds = getCellBounds(row, row);
						// Clicks beyond the last cell, where locationToIndex still returns the
						// nearest row, fail the bounds test and are ignored.
						if (row < 0 || !bounds.contains(e.getPoint()))
							return;
						
						m_delayRow = row;
						m_currPos = e.getPoint();
						debugPrintln("Timer start");
						addMouseMotionListener(JFileList.this);
						m_timer.start();
					}
				}
			});
		}

		public void mouseDragged(MouseEvent e)
		{
			mouseMoved(e);
		}
		
		public void mouseMoved(MouseEvent e)
        {
			m_currPos = e.getPoint();
		}

		public void removeNotify()
        {
			// Detaches the focus listener when the list leaves its component hierarchy.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", m_editorRemover);
			m_editorRemover = null;
			super.removeNotify();
		}
	
		public void setSurrendersFocusOnKeystroke(boolean surrendersFocusOnKeystroke)
        {
			m_surrendersFocusOnKeystroke = surrendersFocusOnKeystroke;
		}
	
		public boolean getSurrendersFocusOnKeystroke()
		{
			return m_surrendersFocusOnKeystroke;
		}

		public boolean editCellAt(int row)
        {
			return editCellAt(row, null);
		}
	
		public boolean editCellAt(int row, EventObject e)
        {
			debugPrintln("editCellAt "+row);
			// An active edit must stop first; if its rename fails, no new edit starts.
			if (m_cellEditor != null && !m_cellEditor.stopCellEditing())
				return false;

			// Rows outside the model or under /System are not editable.
			if (row >= 0 && row < getModel().getSize())
            {
				if (!isCellEditable(row))
					return false;
		
				// The focus listener is installed once per edit and removed again by removeEditor.
				if (m_editorRemover == null)
                {
					KeyboardFocusManager fmgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
					m_editorRemover = new CellEditorRemover(fmgr);
					fmgr.addPropertyChangeListener("permanentFocusOwner", m_editorRemover);
				}		
		
				ListCellEditor editor = new FileCellEditor();
				if (editor != null && editor.isCellEditable(e))
                {
					m_editorComp = prepareEditor(editor, row);
					if (m_editorComp == null)
                    {
						removeEditor();
						return false;
					}
					
					// The edited row is removed from the selection; editingStopped and
					// editingCanceled reselect it when m_selectionChanged is false.
					getSelectionModel().removeIndexInterval(row, row);
					// The editor is placed over the text part of the cell and added as a child of
					// the list.
					m_editorComp.setBounds(getCellRect(row));
					add(m_editorComp);
					m_editorComp.validate();
		
					setCellEditor(editor);
					setEditingRow(row);
					
					((JTextField)m_editorComp).selectAll();

					editor.addCellEditorListener(this);
		
					return true;
				}
			}
			return false;
		}

		private Rectangle getCellRect(int row)
		{
			// Cell bounds moved right by the text x offset from the renderer's last layout, so the
			// editor covers the name and not the icon: a text offset of 20 on a cell at x 100,
			// width 120 gives x 120, width 100.
			Rectangle r = getCellBounds(row, row);
			Rectangle tr = ((FileRenderer)getCellRenderer()).getTextRectangle();
			r.x += tr.x;
			r.width -= tr.x;
            return r;
		}

		public void removeEditor()
        {
			// Removes the focus listener, editor component and editor, resets the editing row and
			// repaints the freed cell; the rectangle is taken before the row is reset to -1.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", m_editorRemover);
			m_editorRemover = null;

			CellEditor editor = getCellEditor();
			if (editor != null)
            {
				debugPrintln("removeEditor");
				editor.removeCellEditorListener(this);
				if (m_editorComp != null)
                {
					remove(m_editorComp);
				}

				Rectangle rect = getCellRect(m_editingRow);

				setCellEditor(null);
				setEditingRow(-1);
				m_editorComp = null;
		
				repaint(rect);
			}
		}
	
		public ListCellEditor getCellEditor()
        {
			return m_cellEditor;
		}
	
		public void setCellEditor(ListCellEditor editor)
        {
			ListCellEditor old = m_cellEditor;
			m_cellEditor = editor;
			// Fires a cellEditor property change so listeners see edits begin and end.
			firePropertyChange("cellEditor", old, editor);
		}
	
		public boolean isCellEditable(int index)
        {
			// Null entries and any path starting with /System cannot be renamed.
			SonicFSFile file = (SonicFSFile)getModel().getElementAt(index);
			if (file == null)
				return false;

			if (file.getFullName().startsWith("/System"))
				return false;

			return true;
		}

		public void setEditingRow(int row)
        {
			m_editingRow = row;
		}
	
		public boolean isEditing()
        {
			return (m_cellEditor == null)? false : true;
		}
	
		public Component prepareEditor(ListCellEditor editor, int index)
        {
			Object value = getModel().getElementAt(index);
			boolean isSelected = isSelectedIndex(index);
			Component comp = editor.getListCellEditorComponent(this, value, isSelected, index);
			// An editor component without a next focus target gets the list, so focus returns to
			// the list from the editor.
			if (comp instanceof JComponent)
            {
				JComponent jComp = (JComponent)comp;
				if (jComp.getNextFocusableComponent() == null)
                {
					jComp.setNextFocusableComponent(this);
				}
			}
		
			return comp;
		}
	
		/**
		 * Replaces the model entry in place, e.g. with the renamed file.
		 */
		public void setValueAt(Object oNewVal, int index)
		{
			((DefaultListModel)getModel()).set(index, oNewVal);
		}

		private void updateSubComponentUI(Object editor)
        {
			if (editor == null)
				return;
		
			Component component = null;
			if (editor instanceof Component)
            {
				component = (Component)editor;
			}
			if (editor instanceof DefaultCellEditor)
            {
				component = ((DefaultCellEditor)editor).getComponent();
			}
			if (component != null)
			{
				if (component instanceof JComponent)
                {
					((JComponent)component).updateUI();
				}
			}
		}

		public void editingStopped(ChangeEvent e)
        {
			debugPrintln("editingStopped");
			ListCellEditor editor = getCellEditor();
			if (editor != null)
            {
				debugPrintln("editingStopped - ok");
				// The editor value is the renamed file, or the same file when the name did not
				// change.
				setValueAt(editor.getCellEditorValue(), m_editingRow);
				if (!m_selectionChanged)
                {
					getSelectionModel().setSelectionInterval(m_editingRow, m_editingRow);
				}
				removeEditor();
			}
		}
	
		public void editingCanceled(ChangeEvent e)
        {
			if (!m_selectionChanged)
            {
				getSelectionModel().setSelectionInterval(m_editingRow, m_editingRow);
			}
			removeEditor();
		}

		class CellEditorRemover implements PropertyChangeListener
        {
			KeyboardFocusManager focusManager;
			public CellEditorRemover(KeyboardFocusManager fmgr)
            {
				this.focusManager = fmgr;
			}
			
			public void propertyChange(PropertyChangeEvent ev)
            {
				// Acts only while editing and when the terminateEditOnFocusLost client property is
				// Boolean.TRUE.
				if (!isEditing() || getClientProperty("terminateEditOnFocusLost") != Boolean.TRUE)
					return;
			
				Component c = focusManager.getPermanentFocusOwner();
				// Walks up from the new focus owner: focus inside the list keeps the edit;
				// reaching the list's own window stops it, or cancels it if stopping fails; focus
				// in another window leaves it alone.
				while(c != null)
                {
					if (c == JFileList.this)
						return;
					else
					if (c instanceof Window)
                    {
						if (c == SwingUtilities.getRoot(JFileList.this))
                        {
							if (!getCellEditor().stopCellEditing())
                            {
								getCellEditor().cancelCellEditing();
							}
						}
						break;
					}
					c = c.getParent();
				}
			}
		}
    }

	//
	//******************************************
	//  Other inner classes
	//******************************************
	//

	class FileCellEditor	extends DefaultCellEditor	implements ListCellEditor
	{
		private SonicFSFile m_oldFile;
		private SonicFSFile m_newFile;

		public FileCellEditor()
		{
			super(new JTextField());
		}

		public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index)
		{
			JTextField comp = (JTextField)editorComponent;

			// Remembers the edited file; m_newFile stays null until stopCellEditing succeeds.
			m_oldFile = (SonicFSFile)value;
			m_newFile = null;

			comp.setText(((SonicFSFile)value).getName());

			return comp;
		}

		public Object getCellEditorValue()
		{
			return m_newFile;
		}

		public boolean stopCellEditing()
		{
			boolean ok = false;

			debugPrintln("stopCellEditing");
			try
			{
				if (m_oldFile != null)
                {
					String name = ((JTextField)editorComponent).getText();
					// Renames through the file system only when the text differs; m_oldFile is
					// cleared in both branches, so a second stop call does not rename again.
					if (!name.equals(m_oldFile.getName()))
                    {
						debugPrintln("rename");
						m_newFile = m_fs.rename(m_oldFile, name);
						m_oldFile = null;
					}
					else
                    {
						debugPrintln("nothing to rename");
						m_newFile = m_oldFile;
						m_oldFile = null;
					}
				}
				// Any exception, e.g. from the rename, is printed and keeps the editor open by
				// returning false.
				ok = true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			if (ok)
			{
				// Notifies the editor's listeners, which runs JFileList.editingStopped.
				super.stopCellEditing();
			}
			return ok;
		}
	}

	/**
	 * Cell editor that supplies an editing component for a list cell, used by JFileList.
	 */
	interface ListCellEditor extends CellEditor
	{
		public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index);
	}

	//
	//******************************************
	//  Actions
	//******************************************
	//

	class CancelAction	extends AbstractAction
	{
		public CancelAction()
		{
			super("Cancel");
		}

		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			cancelSelection();
		}
	}

	class OkAction			extends AbstractAction
	{
		public OkAction(int dialogType)
		{
			super("OK");
			// Label chosen by dialog type; with CUSTOM_DIALOG it is the current approve text.
			if (dialogType == OPEN_DIALOG)
            {
				putValue(Action.NAME, "Open");
			}
			else
			if (dialogType == SAVE_DIALOG)
            {
				putValue(Action.NAME, "Save");
			}
			else
			if (dialogType == CUSTOM_DIALOG)
            {
				putValue(Action.NAME, getApproveButtonText());
			}
		}

		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			approveSelection();
		}
	}

	class NewFolderAction	extends AbstractAction
	{
		public NewFolderAction()
		{
			super("New Folder", UIManager.getIcon("FileChooser.newFolderIcon"));
			putValue(Action.ACTION_COMMAND_KEY, "New Folder");
			putValue(Action.SHORT_DESCRIPTION, "Create New Folder");
		}

		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			try
			{
				// Builds an unused path in the current directory, creates the folder, inserts it
				// at its position by the comparator, selects it and opens the name editor on it;
				// any failure is printed.
				String folder = getValidPath(getCurrentDirectory().getFullName(), "Folder", FORMAT_NEW);
				SonicFSFile newDir = m_fs.createDirectory(folder);
				int index = ((SonicShowModel)m_lShow.getModel()).nearestIndexOf(newDir);
				((SonicShowModel)m_lShow.getModel()).add(index, newDir);
				m_lShow.setSelectedValue(newDir, true);

				m_lShow.editCellAt(index);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		private String getValidPath(String prefix, String base, String[] patterns)
		{
			// Ensures a trailing slash, then tries patterns with a rising counter until
			// m_fs.exists is false; past the array end the last pattern repeats. In /Containers:
			// New Folder at 0, New Folder again at 1, then New Folder 2, New Folder 3.
			if (!prefix.endsWith("/"))
				prefix = prefix + "/";
			int index = 0;
			String path = prefix;
			String pattern = null;
			do
			{
				pattern = index >= patterns.length ?
								patterns[patterns.length-1] : patterns[index];
				path = prefix + MessageFormat.format(pattern, base, new Integer(index)).trim();
				index++;
			}
			while (m_fs.exists(path));

			return path;
		}

	}

	class UpFolderAction	extends AbstractAction
	{
		public UpFolderAction()
		{
			super("Up", UIManager.getIcon("FileChooser.upFolderIcon"));
			putValue(Action.ACTION_COMMAND_KEY, "Up");
			putValue(Action.SHORT_DESCRIPTION, "Up One Level");
		}

		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			SonicFSFile current = getCurrentDirectory();
			SonicFSFile parent = current.getParentFile();
			// Goes up only when the parent lies under the top-level directory; building the combo
			// at the parent selects it, and the combo listener loads it.
			if (parent != null && parent.getFullName().startsWith(getTopLevelDirectory().getFullName()))
            {
                directoryComboBoxModel.build(parent);
			}
		}
	}

	class HomeFolderAction	extends AbstractAction
	{
		public HomeFolderAction()
		{
			super("Home", UIManager.getIcon("FileChooser.homeFolderIcon"));
			putValue(Action.ACTION_COMMAND_KEY, "Home");
		}

		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			
		}
	}

	class ListViewAction	extends AbstractAction
	{
		public ListViewAction()
		{
			super("List", UIManager.getIcon("FileChooser.listViewIcon"));
			putValue(Action.ACTION_COMMAND_KEY, "List");
		}

		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			
		}
	}

	class DetailsViewAction	extends AbstractAction
	{
		public DetailsViewAction()
		{
			super("Details", UIManager.getIcon("FileChooser.detailsViewIcon"));
			putValue(Action.ACTION_COMMAND_KEY, "Details");
		}

		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			
		}
	}

	static class AllFileFilter extends SonicFileFilter
	{
		public boolean accept(SonicFSFile f)
		{
			// Accepts every file, directories included.
			return true;
		}

		public String getDescription()
		{
			return "All Files";
		}
	}

	public abstract static class SonicFileFilter
	{
		public abstract boolean accept(SonicFSFile file);
	
		public abstract String getDescription();

		public String toString()
		{
			// The filter combo shows items by toString, so the description becomes the visible
			// label.
			return getDescription();
		}
	}

	/**
	 * Renderer for file list cells that shows the icon and name from getFSIcon and getFSName and
	 * records the selected state; JFileList uses its getTextRectangle to place the name editor.
	 */
	protected class FileRenderer	extends DefaultListCellRenderer
	{
		boolean sel = false;
	
		public Component getListCellRendererComponent(JList list,
								    Object value,
								    int index,
								    boolean isSelected,
								    boolean cellHasFocus)
		{
			setComponentOrientation(list.getComponentOrientation());
			
			sel = isSelected;
	
			if (isSelected)
            {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
            {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Icons render as an image only, other non-file values as text.
			if (value instanceof Icon)
            {
				setIcon((Icon)value);
				setText("");
			}
			else if (value instanceof SonicFSFile)
            {
				SonicFSFile file = (SonicFSFile)value;
				Icon icon = getFSIcon(file, isSelected);
				setIcon(icon);
				String name = getFSName(file);
				setText(name);
			}
			else
            {
				setIcon(null);
				setText((value == null) ? "" : value.toString());
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			// The focused cell gets the look and feel's focus border.
			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

			return this;
		}

		private Rectangle getTextRectangle()
		{
			// Recomputes where the text sits within this renderer at its current size; returns
			// null without icon and text or without graphics, and paintTextR is filled by
			// layoutCompoundLabel.
			String text = getText();
			Icon icon = (isEnabled()) ? getIcon() : getDisabledIcon();

			if ((icon == null) && (text == null))
            {
				return null;
			}
    
			Rectangle paintIconR = new Rectangle();
			Rectangle paintTextR = new Rectangle();
			Rectangle paintViewR = new Rectangle();
			Insets paintViewInsets = getInsets(new Insets(0, 0, 0, 0));
    
			paintViewR.x = paintViewInsets.left;
			paintViewR.y = paintViewInsets.top;
			paintViewR.width = getWidth() - (paintViewInsets.left + paintViewInsets.right);
			paintViewR.height = getHeight() - (paintViewInsets.top + paintViewInsets.bottom);
    
			Graphics g = getGraphics();
			if (g == null)
				return null;

			String clippedText = SwingUtilities.layoutCompoundLabel(
								this, 
								g.getFontMetrics(), 
								text, 
								icon, 
								getVerticalAlignment(), 
								getHorizontalAlignment(), 
								getVerticalTextPosition(), 
								getHorizontalTextPosition(), 
								paintViewR, 
								paintIconR, 
								paintTextR, 
								getIconTextGap());

			return paintTextR;
		}

    }

	/**
	 * GridBagConstraints with 5-pixel top and left insets and a west anchor by default; set
	 * assigns grid cell, span, fill and weights, the short form using zero weights.
	 */
	class GBConstraints extends GridBagConstraints
	{
		public GBConstraints()
		{
			insets = new Insets(5, 5, 0, 0);
			anchor = WEST;
		}

		public void set(int gx, int gy, int gw, int gh, int f)
		{
			set(gx, gy, gw, gh, f, 0.0, 0.0);
		}

		public void set(int gx, int gy, int gw, int gh, int f, double wx, double wy)
		{
			gridx = gx;
			gridy = gy;
			gridwidth = gw;
			gridheight = gh;
			fill = f;
			weightx = wx;
			weighty = wy;
		}
	}

}
