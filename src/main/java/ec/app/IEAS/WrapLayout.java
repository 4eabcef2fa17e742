package ec.app.IEAS;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * A FlowLayout whose preferred and minimum sizes wrap the components into rows
 * that fit the width of the container's parent (a scroll pane's viewport), so that
 * the grid grows downwards and scrolls instead of being cut off at the right.
 */
@SuppressWarnings("serial")
public class WrapLayout extends FlowLayout
{
	/** The preferred size given at the last layout. */
	protected Dimension LastPreferredSize;

	public WrapLayout(int align, int hgap, int vgap)
	{
		super(align, hgap, vgap);
	}

	@Override
	public Dimension preferredLayoutSize(Container target)
	{
		return WrappedSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target)
	{
		return WrappedSize(target, false);
	}

	/** Lays out the rows, and asks for a new layout when the width changed the rows. */
	@Override
	public void layoutContainer(Container target)
	{
		Dimension size = preferredLayoutSize(target);
		super.layoutContainer(target);
		if (!size.equals(LastPreferredSize) && target instanceof JComponent)
		{
			LastPreferredSize = size;
			((JComponent) target).revalidate();
		}
	}

	/**
	 * Places the components in rows as FlowLayout does, at the parent's width.
	 * @return The size of all the rows.
	 */
	protected Dimension WrappedSize(Container target, boolean preferred)
	{
		synchronized (target.getTreeLock())
		{
			Container parent = target.getParent();
			int targetWidth = (parent != null && parent.getWidth() > 0) ? parent.getWidth() : Integer.MAX_VALUE;
			Insets insets = target.getInsets();
			int horizontalSpace = insets.left + insets.right + getHgap() * 2;
			int maxWidth = targetWidth - horizontalSpace;

			int width = 0, height = 0, rowWidth = 0, rowHeight = 0;
			for (Component c : target.getComponents())
			{
				if (!c.isVisible()) continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();

				if (rowWidth > 0 && rowWidth + d.width > maxWidth)
				{
					// Start a new row
					width = Math.max(width, rowWidth);
					height += rowHeight + getVgap();
					rowWidth = rowHeight = 0;
				}
				if (rowWidth > 0) rowWidth += getHgap();
				rowWidth += d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			width = Math.max(width, rowWidth);
			height += rowHeight;

			return new Dimension(width + horizontalSpace, height + insets.top + insets.bottom + getVgap() * 2);
		}
	}
}
