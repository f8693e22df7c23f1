/*
 * Builds a Swing panel, preferred size 400 by 300, with a header label reading "Annotation" at the
 * top and a text area in a scroll pane filling the centre. The getters return the three components
 * so callers can change the header or the annotation text. main shows the panel alone in a packed
 * frame.
 */
package com.bradetec.ma.plugin;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Panel showing an annotation header and a scrollable annotation text area.
 */
public class DefaultAnnotationProviderJPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    
    protected JLabel lblHeader;
    protected JTextArea txtAreaAnnotation;
    protected JScrollPane textAreaScrollPane;

    /**
     * launch the project as an application
     * @param args
     */
    public static void main(final String[] args)
    {
        final JFrame frame = new JFrame();
        frame.getContentPane().add(new DefaultAnnotationProviderJPanel());
        // DISPOSE_ON_CLOSE releases only this frame when the window is closed.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    public DefaultAnnotationProviderJPanel()
    {
        this.initialize();
    }

    /**
     * This method initializes this
     */
    protected void initialize()
    {
        try
        {
            //--- Creation of the GUI elements
            this.setLayout(new BorderLayout());
            // frame.pack() in main sizes the window from this preferred size.
            this.setPreferredSize(new Dimension(400, 300));

            lblHeader = new JLabel();
            this.add(lblHeader, BorderLayout.NORTH);
            lblHeader.setText("Annotation");

            textAreaScrollPane = new JScrollPane();
            // The getter returns the field assigned just above, so that assignment must stay first
            // or null would be added.
            this.add(getTextAreaScrollPane(), BorderLayout.CENTER);

            txtAreaAnnotation = new JTextArea();
            // Making the text area the viewport view is what lets it scroll inside the centre
            // region.
            textAreaScrollPane.setViewportView(txtAreaAnnotation);
        }
        catch (final Exception ex)
        {
            // Failures are only printed, so fields assigned after the failing step stay null.
            ex.printStackTrace();
        }
    }

    public JLabel getLblHeader()
    {
        return this.lblHeader;
    }

    public JTextArea getTxtAreaAnnotation()
    {
        return this.txtAreaAnnotation;
    }

    public JScrollPane getTextAreaScrollPane()
    {
        return this.textAreaScrollPane;
    }

}
