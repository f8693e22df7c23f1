/*
 * A chart plugin that highlights the scatter point under the mouse with a red dot of size 10. On
 * each mouse move it looks up the hot-spot entity under the cursor. If the highlight has moved
 * off, it repaints the old dot's bounds to erase it. For a newly hovered marker it positions and
 * lays out the dot, then repaints that area, and paint draws the dot whenever a point is current.
 * Any drag clears the highlight, and activate and deactivate attach and detach the listener.
 */
package com.bradetec.ma.gui.runtime.metrics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import lt.monarch.chart.AbstractChartPlugin;
import lt.monarch.chart.ChartEntity;
import lt.monarch.chart.chart2D.ScatterSeries;
import lt.monarch.chart.marker.DotMarker;

public class MarkerSelector extends AbstractChartPlugin implements MouseMotionListener
{
	private ScatterSeries.MarkerEntity currentEntity;
	private DotMarker marker = new DotMarker();
	
	public MarkerSelector()
	{
		marker.setDotSize( 10 );
		marker.setFillColor( Color.RED );
	}
	
	public void activate()
	{
		chart().container().addMouseMotionListener( this );
	}
	
	public void deactivate()
	{
		chart().container().removeMouseMotionListener( this );
	}
	
	public void mouseDragged( MouseEvent e ) 
	{
		if( currentEntity != null ){
			// The bounds are read before currentEntity is cleared, so the repaint covers where the
			// old dot was drawn.
			Rectangle bounds = marker.getBounds();
			currentEntity = null;
			chart().repaint( bounds );
		}
	}
	public void mouseMoved( MouseEvent e )
	{
		ChartEntity entity = chart().container().getHotSpotMap().findEntityAt( e.getPoint() );
		if( currentEntity != null && !currentEntity.equals( entity )){
			Rectangle bounds = marker.getBounds();
			currentEntity = null;
			chart().repaint( bounds );
		}
		// The equals check skips redundant repaints while the cursor stays over the same point.
		if( entity instanceof ScatterSeries.MarkerEntity && !entity.equals( currentEntity )){
			e.consume();
			currentEntity = ( ScatterSeries.MarkerEntity ) entity;
			Graphics g = chart().container().getUpdateGraphics();
			marker.setLocation( chart().projector(), currentEntity.getPosition() );
			marker.prepare( g );
			// Bounds are taken after setLocation and prepare, so they describe the dot at its new
			// position.
			Rectangle bounds = marker.getBounds();
			// The graphics context is created here, so it is disposed here once the bounds are
			// known.
			g.dispose();
			chart().repaint( bounds );
		}
	}
	
	public void paint( Graphics g )
	{
		if( currentEntity != null ){
			marker.draw( g );
		}
	}
}
