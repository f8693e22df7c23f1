/*
 * Lays out a container's children as a grid with one column per partition spec. Each column is
 * sized as a fixed amount, as its widest member, or as a share of the leftover space. Specs come
 * as an int array or as a string that decodeSizes turns into one, with PREFERRED and REMAINDER as
 * negative markers. Sizing and layout both work in a horizontal frame and pass through an
 * Orientation, so vertical mode swaps axes on the way in and on the way out. layoutContainer
 * records the children it placed in savedInfo, and on the next pass such a child keeps its current
 * size if it is still valid.
 */
package modelobjects.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * A partition is a list of FIXED, PREFERRED, and REMAINDER packets.  For example: 100, 60,
 * PREFERRED, REMAINDER, 50 means a FIXED 100 units of space immediately followed by a FIXED 60
 * units of space. Following that gets the PREFERRED space, then all remaining space (after the
 * previous allocations) is allocated among the remainders in proportion to their preferred widths;
 * if the remainders have no preferred width, each gets at least 50 units. Then 50 allocated as FIXED. etc.
 */
public class PartitionLayout implements LayoutManager, Serializable {
    /**
     * Negative so they never collide with fixed sizes, which decodeFancySpec parses only from
     * tokens that start with a digit.
     */
    public static final int REMAINDER = -1, PREFERRED = -2;
    /**
     * TOP_TO_BOTTOM is true, which makes the Orientation swap axes.
     */
    public static final boolean TOP_TO_BOTTOM = true, LEFT_TO_RIGHT = false;

    private boolean layoutVertically, useSplitters;
    private int lrEdgeGap, tbEdgeGap;
    /**
     * When useSplitters is on, splitterGap replaces sepGap after a remainder column; it starts at
     * 8.
     */
    private int sepGap, splitterGap;
    private int[] sectionSizes;
    private String instanceName;
    /**
     * Not serialized; sizing and layout both reallocate it when it is null or when the child count
     * has changed.
     */
    private transient Component[] savedInfo;
    private Orientation orientation;


  /****************************************************************************/

    /**
     * Creates a panel whose orientation is Left to Right, and which has zero horizontal or vertical gaps.
     */
    public PartitionLayout() {
	// An empty spec decodes to no partitions, so this layout sizes to just its edge gaps and
	// insets and places no children.
	this(LEFT_TO_RIGHT, "", 0);
    }

    public PartitionLayout(boolean layoutVertically, int[] sectionSizes) {
	this(layoutVertically, sectionSizes, 0);
    }

    public PartitionLayout(boolean layoutVertically, int[] sectionSizes, int gap) {
	this(layoutVertically, sectionSizes, gap, gap, gap, "Unnamed");
    }

    public PartitionLayout(boolean layoutVertically, int[] sectionSizes, int gap, String name) {
	this(layoutVertically, sectionSizes, gap, gap, gap, name);
    }

    public PartitionLayout(boolean layoutVertically, String partitionSpecs, int gap) {
	this(layoutVertically, decodeSizes(partitionSpecs), gap, gap, gap, "Unnamed");
    }

    public PartitionLayout(boolean layoutVertically, String partitionSpecs, 
			   int sepGap, int tbEdgeGap, int lrEdgeGap, String name) {
	this(layoutVertically, decodeSizes(partitionSpecs), 
	     sepGap, tbEdgeGap, lrEdgeGap, name);
    }

    /**
     * Keeps the given sectionSizes array itself rather than a copy, so later edits to that array
     * change the layout.
     */
    public PartitionLayout(boolean layoutVertically, int[] sectionSizes, 
			   int sepGap, int tbEdgeGap, int lrEdgeGap, String name) {
	super();
	this.layoutVertically = layoutVertically;
	this.sectionSizes = sectionSizes;
	this.sepGap = sepGap;
	this.splitterGap = 8;
	this.useSplitters = false;
	this.tbEdgeGap = tbEdgeGap;
	this.lrEdgeGap = lrEdgeGap;
	this.instanceName = name;
	this.savedInfo = null;
	this.orientation = new Orientation(layoutVertically);
    }


    /**
     * entries: chars from: &nbsp; <tt> |+.*[0-9]pPrR </tt> Allows FIXED widths specified in numbers
     */
    public static int[] decodeSizes(String str) throws IllegalArgumentException {
	// A string made only of single-character codes gives one partition per character, e.g. "|+."
	// becomes PREFERRED, REMAINDER, PREFERRED. An empty string also passes and yields an empty
	// array. Anything else, digits included, goes to the token parser.
	if (checkSpec(str, "|+.*pPrR"))
	     {
	    int n = str.length(), i;
	    int[] sizes = new int[n];
	    for (i=0; i<n; i++)
		sizes[i] = translateSpecificationChar(str.charAt(i));
	    return sizes;
      

	}
	else
	    return decodeFancySpec(str);
    }


    /**
     * Makes two passes over the same split: the first sizes the array and the second fills it.
     * Comma, semicolon and space all separate tokens, so "100, 60, P, R, 50" gives 100, 60,
     * PREFERRED, REMAINDER, 50.
     */
    static int[] decodeFancySpec(String str) throws IllegalArgumentException {
	// count the number of tokens
	StringTokenizer countTokens = new StringTokenizer(str, ",; ", false);
	int n = 0;
	while (countTokens.hasMoreTokens()) {
	    countTokens.nextToken();
	    n++;
	}
	int[] sizes = new int[n];
	// really get the tokens
	StringTokenizer tokens = new StringTokenizer(str, ",; ", false);
	int idx = 0;
	while (tokens.hasMoreTokens()) {
	    String tok = tokens.nextToken();
	    // Only the first character decides the kind. A token led by a digit goes to
	    // Integer.parseInt, which throws NumberFormatException on input such as "12x". For any
	    // other token only the first letter is translated, so "Pref" means PREFERRED.
	    char ch = tok.charAt(0);
	    if (Character.isDigit(ch)){
		sizes[idx] = Integer.parseInt(tok);
	    } else {
		sizes[idx] = translateSpecificationChar(ch);
	    }
	    idx++;
	}
	return sizes;
    }

    /**
     * Throws an IllegalArgumentException if the character is unknown.
     */
    static int translateSpecificationChar(char ch) {
	switch (ch) {
	case '|':
	case '.':
	case 'p':
	case 'P':
	    return PREFERRED;
	case '+':
	case '*':
	case 'r':
	case 'R':
	    return REMAINDER;
	default:
	    throw new IllegalArgumentException("unrecognized partition-spec character: '"+ch+"'");
	}
    }

    /**
     * Scans from the end and returns false at the first character not found in allowed.
     */
    static boolean checkSpec(String spec, String allowed) {
	for (int i=spec.length()-1; i>=0; i--)
	    if (allowed.indexOf(spec.charAt(i)) == -1)
		return false;
	return true;
    }


  /****************************************************************************/
    public boolean isVertical() { return layoutVertically; }

    public void setVertical(boolean vertically) {
	layoutVertically = vertically;
	// Orientation is immutable, so a new one is built to match the new direction.
	orientation = new Orientation(vertically);
    }

    /**
     * An unknown code throws before the assignment, so the old specs stay in place.
     */
    public void setPartitionSpecs(String partitions) {
	sectionSizes = decodeSizes(partitions);
    }

    public void setPartitionSpecs(int[] partitions) {
	sectionSizes = partitions;
    }

    /**
     * Builds a string that decodeSizes reads back into the same array, e.g. 100, PREFERRED,
     * REMAINDER gives "100, P, R". That string contains digits and commas, so it goes through
     * decodeFancySpec.
     */
    public String getPartitionSpecs() {
	int i, np = getNumPartitions();
	StringBuffer sb = new StringBuffer();
	for (i=0; i<np; i++) {
	    int cmd = getPartitionSpec(i);
	    switch (cmd) {
	    case PREFERRED: sb.append("P");  break;
	    case REMAINDER: sb.append("R");  break;
	    default:        sb.append(cmd);  break;
	    }
	    if (i<np-1) sb.append(", ");
	}
	return new String(sb);
    }

    public int getPartitionSpec(int i) {
	return sectionSizes[i];
    }


    public int getTbEdgeGap() {
	return tbEdgeGap;
    }

    public void setTbEdgeGap(int gap) {
	this.tbEdgeGap = gap;
    }

    public int getLrEdgeGap() {
	return lrEdgeGap;
    }

    public void setLrEdgeGap(int gap) {
	this.lrEdgeGap = gap;
    }

    public int getSepGap() {
	return sepGap;
    }

    public void setSepGap(int gap) {
	this.sepGap = gap;
    }

    public int getSplitterGap() {
	return splitterGap;
    }

    public void setSplitterGap(int gap) {
	this.splitterGap = gap;
    }

    public int getNumPartitions() {
	return (sectionSizes == null) ? 0 : sectionSizes.length;
    }

    public boolean getUseSplitters() {
	return this.useSplitters;
    }

    public void setUseSplitters(boolean yes) {
	this.useSplitters = yes;
    }

  /****************************************************************************/
    public void addLayoutComponent(String s, Component c) {
      // nothing to do, we don't maintain a map
    }

    public void removeLayoutComponent(Component c) {
	// nothing to do, we don't maintain a map
    }

    public Dimension minimumLayoutSize(Container parent) {
	return computeLayoutSize(parent, true);
    }

    public Dimension preferredLayoutSize(Container parent) {
	return computeLayoutSize(parent, false);
    }

    /**
     * Measures the grid in the horizontal frame. Each row's height is its tallest visible child,
     * and each column's width is the fixed spec or else its widest visible child. Both are summed
     * with sepGap between non-empty entries and splitter extras are added. The result is then
     * transformed back, and edge gaps and insets are added on both sides.
     */
    protected Dimension computeLayoutSize(Container parent, boolean minSize) {
	Insets insets = parent.getInsets();
	int ncomponents = parent.getComponentCount();

	int nsections = Math.min(ncomponents, sectionSizes.length);
	// With no partitions or no children, zeroing the count skips every loop below and avoids
	// dividing by nsections.
	if (nsections == 0) ncomponents = 0;
	int[] tbSizes = new int[ceiling(ncomponents, nsections)];
	int[] lrSizes = new int[nsections];
	if (this.savedInfo == null || this.savedInfo.length != ncomponents) {
	    this.savedInfo = new Component[ncomponents];
	}

	Dimension[] actualSizes = new Dimension[ncomponents];

	int c;
	for (c=0; c<ncomponents; c++) {
	    // Child c sits in row c/nsections and column c%nsections; with 3 sections, child 7 is in
	    // row 2, column 1.
	    final int r = c/nsections;
	    Component comp = parent.getComponent(c);
	    if (!comp.isVisible())
		continue;
	    Dimension d = minSize ? comp.getMinimumSize() : comp.getPreferredSize();
	    // Transforming here puts the partition axis in width and the cross axis in height,
	    // whichever the direction.
	    d = orientation.transform(d);
	    // i know r < tbSizes.length
	    actualSizes[c] = d;
	    tbSizes[r] = Math.max(tbSizes[r], d.height);
	}

	int groupHeight = 0;
	// Rows whose children are all invisible stay at 0 and add neither height nor a gap; rows of
	// 20, 0 and 30 with sepGap 5 give 55.
	for (int r=0, anything=0; r<tbSizes.length; r++) {
	    if (tbSizes[r] > 0) {
		groupHeight += tbSizes[r];
		if (anything++ != 0)
		    groupHeight += sepGap;
	    }
	}

	for (c=0; c<ncomponents; c++) {
	    int s = c % nsections;
	    Component comp = parent.getComponent(c);
	    if (!comp.isVisible())
		continue;
	    int lr = sectionSizes[s];
	    // PREFERRED and REMAINDER both take the child's own width here; only layoutContainer
	    // splits spare space among remainders.
	    if (lr < 0)
		lr = actualSizes[c].width;
	    lrSizes[s] = Math.max(lrSizes[s], lr);
	}

	int totalWidth = 0;
	for (int i=0, anything=0; i<lrSizes.length; i++) {
	  if (lrSizes[i] > 0) {
	      totalWidth += lrSizes[i];
	      if (anything++ != 0)
		  totalWidth += sepGap;
	  }
	}

	// When the two gaps are equal, each splitter adds nothing, so the count is skipped.
	if (this.useSplitters && (this.splitterGap != this.sepGap)) {
		// Adjust for splitter gaps:
		totalWidth += adjustForSplitterGaps(parent, nsections);
	}

	Dimension totalSize = orientation.transform(new Dimension(totalWidth, groupHeight));
	totalSize.width  += lrEdgeGap*2 + insets.left + insets.right;
	totalSize.height += tbEdgeGap*2 + insets.top  + insets.bottom;
	return totalSize;

    }

    /**
     * Places children in the same grid that computeLayoutSize measures. Rows share the cross-axis
     * space in proportion to their tallest child. Fixed and PREFERRED columns take their width
     * first, and REMAINDER columns split what is left in proportion to their widest child.
     */
    public void layoutContainer(Container parent) {
	int ncomponents = parent.getComponentCount();

	int nsections = Math.min(ncomponents, sectionSizes.length);
	if (ncomponents < nsections)
	    System.out.println("ERROR: too few components in "+this.instanceName);
	if (nsections == 0) ncomponents = 0;

	Dimension origSize = parent.getSize();
	Insets insets = parent.getInsets();
	int[] tbSizes = new int[ceiling(ncomponents, nsections)];
	int[] lrSizes = new int[nsections];

	if (this.savedInfo == null || this.savedInfo.length != ncomponents)
	    this.savedInfo = new Component[ncomponents];

	origSize = orientation.transform(origSize);
	// Edge gaps are folded into the insets before transforming, so in vertical mode tbEdgeGap ends
	// up on the partition axis.
	insets = orientation.transform(new Insets(insets.top+tbEdgeGap, insets.left+lrEdgeGap, 
				    insets.bottom+tbEdgeGap, insets.right+lrEdgeGap));

	int left = insets.left, top = insets.top;
	Dimension avail = new Dimension(origSize.width-insets.left-insets.right,
					origSize.height-insets.top-insets.bottom);
	int availHeight = avail.height;
	int availWidth = avail.width;

	// Count the number of remainder columns:
	int totalRem = 0;
	// Only the first row's children decide which columns count as visible remainders, and that
	// count then serves every row.
	for (int s=0; s<nsections; s++) {
	    try {
		if (parent.getComponent(s).isVisible() && (getPartitionSpec(s) == REMAINDER))
		    totalRem++;
	    } catch (ArrayIndexOutOfBoundsException ex) {
		System.out.println("Error in "+this.instanceName+": "+ex);
		// Rethrown after naming the layout so the failure still reaches the caller.
		throw ex;
	    }
	}

	Dimension[] actualSizes = new Dimension[ncomponents];

	int c;
	for (c=0; c<ncomponents; c++) {
	    final int r = c/nsections;
	    Component comp = parent.getComponent(c);
	    if (!comp.isVisible())
		continue;
	    // a component laid out earlier and still valid keeps its current size
	    Dimension d = ((savedInfo[c] == comp) && comp.isValid())
		? comp.getSize()
		: comp.getPreferredSize();
	    d = orientation.transform(d);
	    // i know r < tbSizes.length
	    actualSizes[c] = d;
	    tbSizes[r] = Math.max(tbSizes[r], d.height);
	}

	int groupHeight = 0;
	for (int r=0, anything=0; r<tbSizes.length; r++) {
	    if (tbSizes[r] > 0) {
	      groupHeight += tbSizes[r];
	      if (anything++ > 0)
		groupHeight += this.sepGap;
	    }
	}

	for (int r=0; r<tbSizes.length; r++) {
	    // Scales row heights to the available height. With 200 available and rows of 20 and 30
	    // plus a gap of 5, groupHeight is 55 and the rows get 73 and 109. If every row is empty,
	    // groupHeight is 0, the float 0/0 rounds to 0, and each row still gets 1.
	    tbSizes[r] = Math.max(1, java.lang.Math.round((float)(availHeight * tbSizes[r]) / groupHeight));
	}

	for (c=0; c<ncomponents; c++) {
	    final int s = c % nsections;
	    Component comp = parent.getComponent(c);
	    if (!comp.isVisible())
		continue;
	    int lr = actualSizes[c].width;
	    // Unlike in computeLayoutSize, a fixed spec does not enter lrSizes here; fixed widths are
	    // read straight from sectionSizes below.
	    lrSizes[s] = Math.max(lrSizes[s], lr);
	}

	int preferredWidth = 0, nvisible = 0, splitters = 0;
	int prevIsRemainder = 0;
	Component comp;
	// Over the first row only, this loop sums the remainders' preferred widths and subtracts fixed
	// and PREFERRED widths from availWidth. It also counts visible columns for the gaps and counts
	// splitters.
	for (int s=0, r=0; s<nsections; s++) {
	    comp = parent.getComponent(s);
	    if (comp.isVisible()) {
		boolean isRemainder = getPartitionSpec(s) == REMAINDER;
		if (isRemainder)
		    r++;
		if (this.useSplitters) {
			// Count the total number of splitters needed
            if (isRemainder && r < totalRem)
                splitters++;
            if (isRemainder && prevIsRemainder == 0 && r > 1)
                // Indicates that need a splitter gap to show that
                // the sizes of the two consecutive remainder items
                // can be independently user-adjusted
                splitters++;
		}
		prevIsRemainder = isRemainder ? 1 : 0;
		nvisible++;
		if (sectionSizes[s] == REMAINDER)
		    preferredWidth += lrSizes[s];
		else if (sectionSizes[s] == PREFERRED)
		    availWidth -= lrSizes[s];
		else
		    availWidth -= sectionSizes[s];
	    }
	}
	// Compute the remaining amount to allocate, taking into account the separation
	// gaps and splitter gaps
	int remain = availWidth;
	// E.g. 500 available, a fixed 100, a PREFERRED column 80 wide and one remainder with sepGap 5
	// leave 500-100-80-10 = 310 for the remainder.
	remain -= sepGap * Math.max(0,nvisible-1);
	// Each splitter already counted one sepGap, so only the difference is taken off.
	remain -= splitters * (splitterGap - sepGap);

	prevIsRemainder = 0;
	// Walks all children row by row, advancing left along the partition axis and wrapping to the
	// next row after every nsections children.
	for (int s=0, r=0; s<ncomponents; s++) {
	    final int i = s % nsections;
	    comp = parent.getComponent(s);
	    if (!comp.isVisible()) {
		savedInfo[s] = null;
		continue;
	    }
	    boolean isRemainder = getPartitionSpec(i) == REMAINDER;
	    if (isRemainder) {
		r++;
	    }
	    // A new run of remainders after an earlier one shifts left by the extra splitter width,
	    // matching the count above.
	    if (this.useSplitters && isRemainder && prevIsRemainder == 0 && r > 1)
		left += this.splitterGap - this.sepGap;
	    int w = sectionSizes[i];
	    int actualWidth = w;
	    int lr = lrSizes[i];
	    // Records the children this pass placed that are showing and valid, so the next pass keeps
	    // their size.
	    savedInfo[s] = (comp.isShowing() && comp.isValid()) ? comp : null;
	    if (w == REMAINDER) {
           // When the remainders have no preferred width, each gets 50, since lr is 0 there.
           // Otherwise, e.g. remain 300 and widths of 100 and 50 give 200 and 100. Integer
           // division can leave a few units unused.
           w = preferredWidth == 0 
                ? Math.max(50, lr) 
		// otherwise divide the remaining space in proportion to the preferred widths:
                : remain * lr / preferredWidth; 
		actualWidth = w;
	    } else if (w == PREFERRED) {
		w = lr;
		// The column advances by its widest child, but this child keeps its own width, so a
		// narrower child leaves space after it.
		actualWidth = actualSizes[s].width;
	    }
	    // The row index is s/nsections because s counts children, not columns.
	    Rectangle loc = orientation.transform(new Rectangle(left, top, actualWidth, tbSizes[s/nsections]));
	    // Bounds are set only when they differ, so unchanged children are left alone.
	    if (!loc.equals(comp.getBounds())) {
		comp.setBounds(loc.x, loc.y, loc.width, loc.height);
	    }
	    int gap = this.sepGap;
	    // A remainder that comes before the last one in its row is followed by splitterGap instead
	    // of sepGap.
	    if (this.useSplitters && isRemainder && r < totalRem)
		gap = this.splitterGap;
	    prevIsRemainder = isRemainder ? 1 : 0;
	    left += w+gap;
	    // At the end of a row the remainder counters reset, top moves past this row plus sepGap,
	    // and left returns to the start.
	    if ((s+1) % nsections == 0) {
		prevIsRemainder = 0;
		r = 0;
		top += tbSizes[s/nsections] + this.sepGap;
		left = insets.left;
	    }
	}
    }


	/** Used to compute additional splitter space needed for the 
	 *  gaps separating the splitters.
	 */
	int adjustForSplitterGaps(Container parent, int nsections) {
		// Repeats layoutContainer's splitter count over the first row and returns the width they
		// need beyond sepGap. Remainders R, R, P, R give three splitters: one after each of the
		// first two and one before the last run.
		int splitters = 0;
		// Count the number of remainder columns:
		int totalRem = 0;
		for (int s=0; s<nsections; s++)
			if (parent.getComponent(s).isVisible()
                && (getPartitionSpec(s) == REMAINDER))
				totalRem++;
        boolean prevIsRemainder = false;
        for (int s=0, r=0; s<nsections; s++) {
            Component comp = parent.getComponent(s);
            if (comp.isVisible()) {
                boolean isRemainder = getPartitionSpec(s) == REMAINDER;
    			if (isRemainder)
    				r++;
                if (isRemainder && r < totalRem)
    				splitters++;
                if (isRemainder && !prevIsRemainder && r > 1)
                    // Splitter gap separating this group of remainder items
                    // from an earlier one
                    splitters++;
                prevIsRemainder = isRemainder;
            }
		}
		return (splitters * (this.splitterGap - this.sepGap));
	}



  /** @param i is nonnegative */
    static final int ceiling(int i, int j) {
      // ceiling(7, 3) is 3 and ceiling(6, 3) is 2; if either argument is 0 the result is 0, which
      // also avoids dividing by zero.
      if (i==0 || j==0)
	  return 0;
	return (i/j + ((i%j==0) ? 0 : 1));
    }

}
