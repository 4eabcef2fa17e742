/*
 * Runs the window class's own main to fill its item panel, then checks the wrapped layout. The 56
 * images must fall into more than one row, none may pass the viewport's width, and the panel must
 * be taller than its viewport so that it scrolls.
 */
package ec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;

import org.junit.Test;

/** Jobs 1.6 and 2.6. */
public class PreviewTest extends VersionRun {

	@Test
	public void PreviewShows56ImagesInRowsThatWrapAndScroll() throws Exception {
		JFrame window = Window.get();
		// main is static, so invoke is given a null target.
		window.getClass().getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		// Validating on the event thread settles the layout before positions and sizes are read.
		Ui.OnEdt(window::validate);

		Container items = (Container) window.getClass().getField("ItemPanel").get(window);
		Component[] images = items.getComponents();
		assertEquals(56, images.length);
		int viewWidth = items.getParent().getWidth();
		// The number of distinct y positions is the number of rows.
		long rows = java.util.Arrays.stream(images).mapToInt(Component::getY).distinct().count();
		assertTrue(rows > 1);
		for (Component c : images)
			assertTrue(c.getX() + c.getWidth() <= viewWidth);
		Component last = images[55];
		assertTrue(items.getHeight() >= last.getY() + last.getHeight());
		assertTrue(items.getHeight() > items.getParent().getHeight());
	}
}
