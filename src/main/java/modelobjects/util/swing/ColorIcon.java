package modelobjects.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;

//--............................................................................

/**
   A 16x16 icon filled with a color (white by default).
   The color and label character of the icon may be set after the icon has been
   created.
*/


public class ColorIcon 
               implements Icon, Serializable 
{

    // Default constructor.  
    public ColorIcon () {
        this (Color.white, false);
    }
    
    // Constructor taking a color. 
    public ColorIcon (Color color) {
        this (color, false);
    }
    
    // This constructor allows drawing a larger square, which may also
    // show the label character. By default a smaller square is drawn.
    public ColorIcon (Color color, boolean large) {
        this.color = color;
        this.large = large;
    }
   
    // Return the height.
    public int getIconHeight () {
        return 16;
    }

    // Return the width.
    public int getIconWidth () {
        return 16;
    }

    // Return the foreground color.
    public Color getColor() {
        return color;
    }
    
    // Sets the foreground color.
    public void setColor( Color color ) {
        this.color = color;
    }
    
    // Return the border color.
    public Color getBorderColor() {
        return borderColor;
    }

    // Sets the border color.
    public void setBorderColor( Color borderColor ) {
        this.borderColor = borderColor;
    }
    
    // Gets the single character label.
    public char getLabelChar(){       
        // '\0' stands for "no label", and setLabelChar maps it back to null.
        return (labelString == null) ? '\0' : labelString.charAt(0);
    }

    // Sets the single character label.
    public void setLabelChar ( char c ) {
        labelString = (c == '\0') ? null : new String(new char[] {c});
    }
    
    // Paints this icon, as a solid colored square.
    public void paintIcon(Component c, Graphics g, int iconX, int iconY) {
        // The large square is 12x12 at offset 1 and is the only mode that draws the label; the
        // small one is 8x8 at offset 3, both within the 16x16 bounds.
        if (large) {
        
            // Fill the object.
            g.setColor(color);
            g.fillRect(iconX+1, iconY+1, 12, 12);
        
            // Draw the perimeter.
            g.setColor(borderColor);
            g.drawRect(iconX+1, iconY+1, 12, 12);
            
            // Display the character.
            if (labelString != null){
                g.setColor( getLabelColor() );
                g.setFont ( c.getFont() );
                // Baseline at y+12 places the character inside the 12-pixel square.
                g.drawString( labelString, iconX+3, iconY+12);
            }
         }
        else { // small square (default)
            // Fill the object.
            g.setColor(color);
            g.fillRect(iconX+3, iconY+3, 8, 8);
        
            // Draw the perimeter.
            g.setColor(borderColor);
            g.drawRect(iconX+3, iconY+3, 8, 8);
         }        
    }        
    
    // Picks white for the label on dark fill colors and black otherwise.
    private Color getLabelColor(){
        // Example: dark blue (0,0,128) sums to 128, under 200, so the label is white; mid grey
        // (100,100,100) sums to 300 and gets black.
        Color c = color;
        int r = c.getRed();
        int b = c.getBlue();
        int g = c.getGreen();
        int sum = r + b + g;
        return ( sum < 200 ? Color.white : Color.black );
    }
            
    private Color color;                 // icon color
    private Color borderColor = Color.black; // For draw
    private String labelString;          // Optionally displayed 
    private boolean large;               // larger square with optional label?

}
