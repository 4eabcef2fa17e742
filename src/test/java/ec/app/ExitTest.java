/*
 * Sends two close requests to the interactive window. Answering No keeps the run waiting with the
 * window shown. Answering Yes ends the run in generation 0 and hides the window.
 */
package ec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Jobs 1.2 and 2.2, in a JVM of their own: the exit flag stays set. */
public class ExitTest extends VersionRun {

	@Test
	public void ClosingTheWindowAsksAndYesEndsTheRun() throws Exception {
		JFrame window = Start("generations=5");
		WindowEvent closing = new WindowEvent(window, WindowEvent.WINDOW_CLOSING);

		// The close is dispatched later on the event thread, so the test thread stays free to
		// answer the confirm dialog.
		SwingUtilities.invokeLater(() -> window.dispatchEvent(closing));
		Ui.Click(Ui.Button(Ui.AwaitDialog(), "No"));
		assertTrue(Ui.WaitsForUser(Run));
		assertTrue(window.isVisible());

		SwingUtilities.invokeLater(() -> window.dispatchEvent(closing));
		// Release is used, not Click, because Yes lets the blocked run thread go on to its end.
		Ui.Release(Run, Ui.Button(Ui.AwaitDialog(), "Yes"));
		assertFalse(Ui.AwaitUser(Run));
		assertEquals(0, State.generation);
		assertFalse(window.isVisible());
	}
}
