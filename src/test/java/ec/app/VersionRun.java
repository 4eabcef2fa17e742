package ec.app;

import static org.junit.Assert.assertTrue;

import ec.EvolutionState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/** Versions 1 and 2: an ECJ run of the version's ieas.params, worked through its window. */
@RunWith(Parameterized.class)
public abstract class VersionRun {
	/**
	 * Each row fills parameters 0 to 2 in order; {0} names each test by its Version.
	 */
	@Parameters(name = "{0}")
	public static Object[][] Versions() {
		return new Object[][] {
			{ "version 1", ec.app.COSC5P71_Proj.IEAS.class, (Supplier<JFrame>) ec.app.COSC5P71_Proj.IEASWindow::Instance },
			{ "version 2", ec.app.IEAS.IEAS.class, (Supplier<JFrame>) ec.app.IEAS.IEASWindow::Instance },
		};
	}

	@Parameter(0)
	public String Version;
	@Parameter(1)
	public Class<?> Problem;
	@Parameter(2)
	public Supplier<JFrame> Window;

	protected EvolutionState State;
	protected Thread Run;

	/** Starts a run of six individuals and waits for the window. */
	protected JFrame Start(String... params) throws Exception {
		List<String> all = new ArrayList<>(List.of("pop.subpop.0.size=6", "stat.file=$target/test.stat"));
		all.addAll(List.of(params));
		State = Ui.Initialize("ieas.params", Problem, all.toArray(new String[0]));
		Run = Ui.Start(State);
		assertTrue(Ui.AwaitUser(Run));
		return Window.get();
	}

	/** Presses Continue. @return true once the run waits for the user again, false once it has ended. */
	protected boolean Continue() throws Exception {
		Ui.Release(Run, Ui.Button(Window.get(), "Continue"));
		return Ui.AwaitUser(Run);
	}

	/** Ends what a test leaves running. */
	@After
	public void Finish() throws Exception {
		// Run stays null if Start was never reached; otherwise Continue is pressed until AwaitUser
		// reports the run has ended, so no run outlives its test.
		while (Run != null && Ui.AwaitUser(Run))
			Continue();
	}

	protected void Rate(JFrame window, int... ratings) throws Exception {
		List<JSlider> sliders = Ui.All(window, JSlider.class);
		// Swing sliders are changed on the event thread. Ratings go to sliders in the order Ui.All
		// lists them; extra ratings throw, and sliders without one keep their value.
		Ui.OnEdt(() -> {
			for (int i = 0; i < ratings.length; i++)
				sliders.get(i).setValue(ratings[i]);
		});
	}
}
