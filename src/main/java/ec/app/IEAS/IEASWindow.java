package ec.app.IEAS;

import ec.BreedingPipeline;
import ec.EvolutionState;
import ec.Individual;
import ec.Population;
import ec.Subpopulation;
import ec.breed.MultiBreedingPipeline;
import ec.gp.GPSpecies;
import ec.gp.breed.MutateERCPipeline;
import ec.gp.koza.CrossoverPipeline;
import ec.simple.SimpleBreeder;
import ec.simple.SimpleEvolutionState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class IEASWindow extends JFrame
{
	/** The global GUI singleton. */
	private static IEASWindow _Instance = null;

	/**
	 * Used to retrieve an instance of the evolver's GUI
	 * @return The GUI singleton.
	 */
	public static IEASWindow Instance()
	{
		// The window is built on the first call, and later calls return that same window.
		if (_Instance == null)
			_Instance = new IEASWindow();

		return _Instance;
	}

	/**
	 * Basic constructor, prepares the UI.
	 */
	private IEASWindow()
	{
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		} catch (Exception ex) {
			// A failed look-and-feel change is only printed, and the window is still built with
			// the default look.
			ex.printStackTrace();
		}

		SetupWindow();
	}

	protected static boolean UserExited = false;

	/**
	 * Reports whether the user has requested the cancellation of the current run.
	 * @return true if the user has requested cancellation.
	 */
	public static boolean hasUserExited()
	{
		return UserExited;
	}

	/** The individual image rater section. */
	public JPanel ItemPanel;

	/** The control panel. */
	public JPanel SidePanel;

	/** Basic setup of the GUI's elements. */
	protected void SetupWindow()
	{
		setSize(1024, 768);
		setExtendedState(MAXIMIZED_BOTH);
		// Closing is handled by the listener below, so declining the confirmation leaves the
		// window open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e)
				{
					JFrame wind = Instance();

					String confirmation = "This will terminate the system.\nAre you sure you want to exit?";
					int userYesNo = JOptionPane.showConfirmDialog(wind, confirmation, "Really Closing?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (userYesNo == JOptionPane.YES_OPTION)
					{
						// Set before UserFinished wakes the evolving thread, so that thread sees
						// the exit request when it resumes. Nothing here resets it to false.
						UserExited = true;
						wind.setVisible(false);
						wind.dispose();
						UserFinished();
					}
				}
			});

		getContentPane().setLayout(new GridBagLayout());
		getContentPane().setBackground(Color.BLACK);

		SetupSidePanel();
		SetupItemPanel();
	}


	/** Allocation of individual image raters. */
	public void SetupItemPanel()
	{
		JPanel p = (ItemPanel = new JPanel());
		GridBagConstraints c = new GridBagConstraints();

		// Vertical scrolling only, so raters wrap onto new rows instead of widening the panel.
		ItemPanel.setLayout(new WrapLayout(WrapLayout.CENTER, 10, 10));
		ItemPanel.setBackground(Color.DARK_GRAY);

		c = new GridBagConstraints();
		// Set panel's attributes
		c.gridx = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 1.0; c.weighty = 1.0;
		// Add this panel to the current one
		JScrollPane jsp = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		getContentPane().add(jsp, c);
	}

	/** Allocation of control panel components. */
	public void SetupSidePanel()
	{
		JPanel FullSidePanel = new JPanel();
		FullSidePanel.setLayout(new BorderLayout());
		FullSidePanel.setMinimumSize(new Dimension(300, 0));
		FullSidePanel.setPreferredSize(new Dimension(300, 0));

		GridBagConstraints c = new GridBagConstraints();
		// Set panel's attributes
		c.gridx = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_END;
		// Zero horizontal weight keeps the side panel at its 300 pixel width, and the item panel
		// takes all extra width.
		c.weightx = 0.0; c.weighty = 1.0;
		// Add this panel to the current one
		getContentPane().add(FullSidePanel, c);

		JPanel p = (SidePanel = new JPanel());
		SidePanel.setLayout(new GridBagLayout());
		JScrollPane jsp = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		FullSidePanel.add(jsp, BorderLayout.CENTER);

		JButton b = new JButton();
		b.setText("Continue");
		// The zero width is ignored because the bottom slot of a BorderLayout stretches to the
		// panel's width, so only the 100 pixel height matters.
		b.setMinimumSize(new Dimension(0, 100));
		b.setPreferredSize(new Dimension(0, 100));
		b.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					Instance().UserFinished();
				}
			});
		FullSidePanel.add(b, BorderLayout.PAGE_END);
	}

	/** List of all current individual image raters. */
	protected Collection<IEASImageRatingComponent> RatingBoxes = new LinkedList<IEASImageRatingComponent>();

	/** List of all population setting components. */
	protected Collection<IEASPopSettingComponent> PopSettings = new LinkedList<IEASPopSettingComponent>();

	/** Currently linked evolutionary run state. */
	protected EvolutionState BoundState;

	/**
	 * Binds the GUI to aid in communication with the given evolutionary state.
	 * @param state The currently bound state.
	 */
	public void BindEvolutionState(EvolutionState state)
	{
		BoundState = state;
		// Set up the panel!
		SidePanel.removeAll();
		PopSettings.clear();

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		// Starts at -1 so the first increment puts the header row at 0 and the subpopulations from
		// row 1.
		int cur_grid_y = -1;

		JLabel l = new JLabel();
		l.setText("Setting");
		c.anchor = GridBagConstraints.PAGE_START;
		c.gridy = ++cur_grid_y; c.gridx = 0;
		SidePanel.add(l, c);
		l = new JLabel();
		l.setText("Value");
		c.anchor = GridBagConstraints.PAGE_START;
		c.gridy = cur_grid_y; c.gridx = 1;
		SidePanel.add(l, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;

		for (int s = 0; s < BoundState.population.subpops.length; ++s)
		{
			Subpopulation subpop = state.population.subpops[s];

			// Every subpopulation's species must be a GPSpecies, or this cast throws.
			IEASPopSettingComponent psc = new IEASPopSettingComponent((GPSpecies) subpop.species, s, BoundState);
			PopSettings.add(psc);

			c.gridy = ++cur_grid_y;
			SidePanel.add(psc, c);
		}
	}

	/** Prods the components these settings represent to store new values. */
	protected void UpdateStateSettings()
	{
		for (IEASPopSettingComponent psc : PopSettings)
			psc.Confirm();
	}

	/** Allocates IEASImageRatingComponent components to match the population
	 * being evolved.*/
	public void RefreshIndividuals()
	{
		ItemPanel.removeAll();
		RatingBoxes.clear();

		for (Subpopulation subpop : BoundState.population.subpops)
			for (Individual indv : subpop.individuals)
			{
				// Needs BindEvolutionState to have been called first, and every individual must be
				// an IEASIndividual.
				IEASImageRatingComponent rater = new IEASImageRatingComponent((IEASIndividual) indv, BoundState);
				ItemPanel.add(rater);
				RatingBoxes.add(rater);
			}

		// Components added to a window that is already shown only appear after revalidate.
		revalidate(); repaint();
	}

	/**
	 * Requests that the Fitness values stored in the list of IEASImageRatingComponent components be updated.
	 */
	protected void UpdateFitnessValues()
	{
		for (IEASImageRatingComponent rating : RatingBoxes)
			rating.Confirm();
	}

	protected Object waitingPool = new Object();
	protected boolean UserResponded = false;

	/**
	 * Instructs the GUI to listen for user input.
	 */
	public void WaitForUser()
	{
		synchronized(waitingPool)
		{
			HideWaitingMessage();

			try {
				// Cleared before waiting, so a UserFinished call made before this point does not
				// release this wait.
				UserResponded = false;
				// The loop re-checks the flag so a spurious wakeup cannot end the wait early; an
				// interrupt leaves the loop even if the user never responded.
				while(!UserResponded)
					waitingPool.wait();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	* Signifies to the thread waiting for GUI input that the user has finished his input.
	* WARNING: Will only function if a thread is waiting for user input.
	*/
	public void UserFinished()
	{
		synchronized(waitingPool)
		{
			ShowWaitingMessage();

			UpdateFitnessValues();
			UpdateStateSettings();

			// Fitness and settings are stored before the flag is set, so the woken thread sees the
			// new values once it retakes the lock.
			UserResponded = true;
			waitingPool.notifyAll();
		}
	}

	/** Covers the application with an opaque grey pane to indicate the user should be patient. */
	protected void ShowWaitingMessage()
	{
		JPanel glass = (JPanel) this.getGlassPane();
		// An alpha of 255 makes the pane cover the content fully.
		Color glassColor = new Color(200, 200, 200, 255);
		glass.setOpaque(true);
		glass.setBackground(glassColor);
		glass.setVisible(true);
	}

	/** Removes the grey pane to indicate the user may interact. */
	protected void HideWaitingMessage()
	{
		JPanel glass = (JPanel) this.getGlassPane();
		glass.setVisible(false);
	}

	public static void main(String[] args)
	{
		// === Test State ===
		EvolutionState es = new SimpleEvolutionState();
		es.population = new Population();
		es.population.subpops = new Subpopulation[1];

		es.population.subpops[0] = new Subpopulation();
		es.population.subpops[0].species = new GPSpecies();
		es.population.subpops[0].individuals = new IEASIndividual[56];

		for (int i = 0; i < es.population.subpops[0].individuals.length; ++i)
		{
			IEASIndividual iv = new IEASIndividual();
				es.population.subpops[0].individuals[i] = iv;

			// Both sides are under 128, so red and green stay below 128 and blue (x + y, at most
			// 254) never carries into green; x=10, y=20 gives 0x0A141E.
			iv.Rendering = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
			// Render a simple colour gradient to the image.
			for (int y = 0; y < iv.Rendering.getHeight(); ++y)
				for (int x = 0; x < iv.Rendering.getWidth(); ++x)
					iv.Rendering.setRGB(x, y, (x << 16) + (y << 8) + (x + y));
		}

		es.population.subpops[0].species.pipe_prototype = new MultiBreedingPipeline();

		es.population.subpops[0].species.pipe_prototype.sources = new BreedingPipeline[2];
		es.population.subpops[0].species.pipe_prototype.sources[0] = new CrossoverPipeline();
			es.population.subpops[0].species.pipe_prototype.sources[0].probability = 0.9;
		es.population.subpops[0].species.pipe_prototype.sources[1] = new MutateERCPipeline();
			es.population.subpops[0].species.pipe_prototype.sources[1].probability = 1.0;

		es.breeder = new SimpleBreeder();
			((SimpleBreeder) es.breeder).elite = new int[es.population.subpops.length];


		IEASWindow.Instance().BindEvolutionState(es);
		IEASWindow.Instance().setVisible(true);

		// Called after the window is shown. It revalidates, so the raters appear without another
		// layout call.
		IEASWindow.Instance().RefreshIndividuals();
	}
}
