/*
 * Modal dialog for editing annotation text, with a text panel above OK and Cancel buttons. The
 * constructor builds the layout, fills the text area and then attaches listeners. OK sets
 * exitedOnOk and hides the dialog, while Cancel and closing the window clear it, so callers read
 * exitedOnOk and getText after setVisible returns.
 */
package com.bradetec.ma.plugin;

import javax.swing.JButton;
import javax.swing.JFrame;

public class DefaultAnnotationProviderJDialog extends javax.swing.JDialog
{
	private static final long serialVersionUID = 1L;
	
	protected javax.swing.JButton btnCancel = null;
	protected javax.swing.JButton btnOk = null;
	protected DefaultAnnotationProviderJPanel annotationPanel = null;
	
	/**
	 * Stays false until OK is pressed, so a dialog closed any other way reports that it was not
	 * accepted.
	 */
	protected boolean exitedOnOk = false;

	/**
	 * Main method that can be used for testing
	 */
	public static void main(String[] args) 
	{
		javax.swing.JFrame frame = new javax.swing.JFrame();
		DefaultAnnotationProviderJDialog dialog = new DefaultAnnotationProviderJDialog(frame, "Initial annotation");
		// Because the dialog is modal, this call blocks until it is hidden.
		dialog.setVisible(true);
	}
	
	/**
	 * Constructor
	 */
	public DefaultAnnotationProviderJDialog(JFrame owner, String initialAnnotation)
	{
		super(owner);
		
		// Must run before the text is set, because it creates the panel that getTxtAreaAnnotation
		// reads.
		initialize();
		setModal(true);
		
		if (null == initialAnnotation)
		{
			// A null annotation is shown as an empty text area.
			this.getTxtAreaAnnotation().setText("");
		}
		else
		{
			this.getTxtAreaAnnotation().setText(initialAnnotation);
		}
		
		setListeners();
	}
	
	/**
	 * Initialize the form
	 */
	protected void initialize()
	{
		try 
		{
			//-- Form layout
			java.awt.GridBagLayout gridBagLayout = new java.awt.GridBagLayout();
			// These weights give the first column and row most of any extra space, so the
			// annotation panel in row 0 grows with the dialog while the button row stays small.
			gridBagLayout.columnWeights = new double[] {0.9, 0.1};
			gridBagLayout.columnWidths = new int[] {7, 7};
			gridBagLayout.rowWeights = new double[] {0.9, 0.1};
			gridBagLayout.rowHeights = new int[] {7, 7};			
			this.getContentPane().setLayout(gridBagLayout);
			this.setTitle("Default Annotation Provider");
			this.setLocation(new java.awt.Point(300, 300));
			this.setModal(true);

			//-- Button [OK]
			btnOk = new JButton();
			// OK sits at the right edge of the first column and Cancel at the left edge of the
			// second, 5 pixels apart, so the two buttons meet at the column boundary.
			this.getContentPane().add(btnOk,
							new java.awt.GridBagConstraints(0,1,1,1,0.0,0.0,
															java.awt.GridBagConstraints.LINE_END,
															java.awt.GridBagConstraints.NONE,
															new java.awt.Insets(0,0,0,0), 0,0));
	
			btnOk.setText("Ok");
			
			//-- Button [Cancel]
			btnCancel = new JButton();
			this.getContentPane().add(btnCancel,
							new java.awt.GridBagConstraints(1,1,1,1,0.0,0.0,
															java.awt.GridBagConstraints.LINE_START,
															java.awt.GridBagConstraints.NONE,
															new java.awt.Insets(0,5,0,0), 0,0));
		
			btnCancel.setText("Cancel");
							
			
			//-- Panel for the annotation display and edition
			annotationPanel = new DefaultAnnotationProviderJPanel();
			// The panel spans both columns of row 0 and fills its cell.
			this.getContentPane().add(this.getAnnotationPanel(),
							new java.awt.GridBagConstraints(0,0,2,1,0.0,0.0,
															java.awt.GridBagConstraints.CENTER,
															java.awt.GridBagConstraints.BOTH,
															new java.awt.Insets(0,0,0,0), 0,0));
																								
			this.setSize(400, 300);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	protected void setListeners()
	{
		this.getBtnOk().addActionListener(new java.awt.event.ActionListener()
		{ 
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					exitedOnOk = true;	
					setVisible(false);
				}
		}
		);
	
		this.getBtnCancel().addActionListener(new java.awt.event.ActionListener()
		{ 
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{ 					
					doCancel();
					setVisible(false);
				}
		}
		);
	
		this.addWindowListener(new java.awt.event.WindowAdapter()
		{
			// This only clears the flag; the dialog's default close behaviour hides it, which ends
			// the modal wait.
			public void windowClosing(java.awt.event.WindowEvent e)
			{
				doCancel();				
			}
		}
		);
	}

	protected void doCancel()
	{
		exitedOnOk = false;
	}
	
	public javax.swing.JButton getBtnOk()
	{
		return btnOk;
	}
	
	public javax.swing.JButton getBtnCancel()
	{
		return btnCancel;
	}
	
	public DefaultAnnotationProviderJPanel getAnnotationPanel()
	{
		return annotationPanel;
	}
	
	public javax.swing.JLabel getLblHeader()
	{
		return this.getAnnotationPanel().getLblHeader();
	}
	
	public javax.swing.JTextArea getTxtAreaAnnotation()
	{
		return this.getAnnotationPanel().getTxtAreaAnnotation();
	}
	
	public boolean exitedOnOk()
	{
		return exitedOnOk;
	}
	
	public String getText()
	{
		return this.getTxtAreaAnnotation().getText();
	}
}
