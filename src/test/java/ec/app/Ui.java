package ec.app;

import ec.EvolutionState;
import ec.Evolve;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** Starts ECJ runs as ec.Evolve does, and works their windows as a user would. */
public class Ui {
	/** As `ec.Evolve -from FILE -at CLASS -p PARAM ...`, without ending the JVM. */
	public static EvolutionState Initialize(String file, Class<?> at, String... params) {
		List<String> args = new ArrayList<>(List.of("-from", file, "-at", at.getName()));
		for (String p : params) {
			args.add("-p");
			args.add(p);
		}
		// Builds the state as Evolve does, but returns it to the caller instead of running it.
		return Evolve.initialize(Evolve.loadParameterDatabase(args.toArray(new String[0])), 0);
	}

	public static Thread Start(EvolutionState state) {
		// The run gets its own thread, so the test thread can work the windows while the run
		// blocks for the user.
		Thread run = new Thread(() -> state.run(EvolutionState.C_STARTED_FRESH));
		run.start();
		return run;
	}

	public static boolean WaitsForUser(Thread run) {
		// Both the WAITING state and a WaitForUser frame are required, so a wait on some other
		// lock does not count.
		if (run.getState() == Thread.State.WAITING)
			for (StackTraceElement e : run.getStackTrace())
				if (e.getMethodName().equals("WaitForUser"))
					return true;
		return false;
	}

	/** @return true once the run waits for the user, false once it has ended. */
	public static boolean AwaitUser(Thread run) throws InterruptedException {
		// Gives up after about 3000 × 20 ms = 60 s.
		for (int i = 0; i < 3000; i++) {
			if (!run.isAlive())
				return false;
			if (WaitsForUser(run))
				return true;
			Thread.sleep(20);
		}
		throw new AssertionError("The run neither waits for the user nor ends");
	}

	/** Presses the button that lets the waiting run go on, and waits for the run to go on. */
	public static void Release(Thread run, AbstractButton button) throws Exception {
		Click(button);
		// Polls for about 10 s and returns whether or not the run has gone on.
		for (int i = 0; i < 10000 && WaitsForUser(run); i++)
			Thread.sleep(1);
	}

	public static <T> List<T> All(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			// Searches depth first and includes matching containers too. Picks by index, such as
			// spinners.get(0), rely on this order.
			if (c instanceof Container)
				found.addAll(All((Container) c, type));
		}
		return found;
	}

	public static AbstractButton Button(Container root, String text) {
		for (AbstractButton b : All(root, AbstractButton.class))
			if (b.getText().equals(text))
				return b;
		throw new AssertionError("No button " + text);
	}

	public static void OnEdt(Runnable r) throws Exception {
		// Blocks until r has run on the event thread, so its effects are visible on return.
		SwingUtilities.invokeAndWait(r);
	}

	public static void Click(AbstractButton b) throws Exception {
		OnEdt(b::doClick);
	}

	/** Clicks a button whose action opens a modal dialog. */
	public static void ClickLater(AbstractButton b) {
		// A modal dialog would block doClick until it closes, so the click is queued and the
		// caller returns at once.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** @return the shown window of the type. */
	public static <T extends Window> T AwaitWindow(Class<T> type) throws InterruptedException {
		// Gives up after about 500 × 20 ms = 10 s.
		for (int i = 0; i < 500; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(20);
		}
		throw new AssertionError("No " + type.getSimpleName() + " shown");
	}

	/** Clicks the first image of the window. @return the detail window. */
	public static <T extends JFrame> T OpenDetail(JFrame window, Class<T> detail) throws Exception {
		JLabel image = All(window, JLabel.class).stream().filter(l -> l.getIcon() != null).findFirst().get();
		// A single click at (5, 5), sent on the event thread.
		OnEdt(() -> image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		return AwaitWindow(detail);
	}

	/** @return the image the detail window shows. */
	public static BufferedImage Shown(JFrame detail) {
		JLabel label = All(detail, JLabel.class).stream().filter(l -> l.getIcon() != null).findFirst().get();
		// The icon's image is read as a BufferedImage.
		return (BufferedImage) ((ImageIcon) label.getIcon()).getImage();
	}

	public static JDialog AwaitDialog() throws InterruptedException {
		return AwaitWindow(JDialog.class);
	}
}
