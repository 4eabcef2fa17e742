package ec.app.COSC4P76_Proj;

import ec.EvolutionState;
import ec.Individual;
import ec.Subpopulation;
import ec.app.IEAS.IEASImageRatingComponent;
import ec.app.IEAS.IEASIndividual;
import ec.app.IEAS.IEASPopSettingComponent;
import ec.app.IEAS.WrapLayout;
import ec.gp.GPSpecies;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * A collecton of {@link IEASImageRatingComponent}
 * <p>
 * Based on {@link ec.app.IEAS.IEASWindow}
 */
public class IEASLearningWindow extends JFrame {
	/* Singleton */
	private static IEASLearningWindow _Instance = null;
	/**
	 * Created lazily on first call with no locking, so whichever thread calls first builds the
	 * frame.
	 */
	public static IEASLearningWindow Instance() {
		if (_Instance == null)
			_Instance = new IEASLearningWindow();
		return _Instance;
	}
	

	private IEASLearningWindow() {
		super();
		
		try {
			// On failure the default look and feel stays in place.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		SetupWindow();
	}
	
	/* Flags */
	protected static boolean UserExited = false;
	public static boolean hasUserExited() { return UserExited; }
	protected static boolean UserDeferred = false;
	public static boolean hasUserDeferred() { return UserDeferred; }
	public static void setUserDeferred(boolean isDeferred) {
		UserDeferred = isDeferred;
	}
	
	// Main section which displays grids of images to be rated.
	public JPanel ItemPanel;
	// Side panel which is used to modify evolution settings that are relevant to the user.
	public JPanel SidePanel;
	
	// for priting and setting variables used. Not for operations.
	protected EvolutionState BoundState;
	
	/** 
	 * Setup and extend window
	 * <p>Binding Listeners
	 */
	protected void SetupWindow() {
		/* Window Setting */
        setSize(1024, 768);
        setExtendedState(MAXIMIZED_BOTH);

		// Closing must go through the confirmation dialog below, so the default close action is
		// disabled.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		/* Binding Listeners */
		// Window Closing Handler
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowEvent) {
				JFrame wind = Instance();

				// Quit confirmation
				if (JOptionPane.showConfirmDialog(wind,
						"This will terminate the system.\nAre you sure you want to exit?", "Really Closing?",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					// Set flag
					UserExited = true;
					wind.setVisible(false);
					wind.dispose();
					// Allow halt
					UserFinished();
				}
			}
		});

		// Add containers
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().setBackground(Color.BLACK);
		
		SetupSidePanel();
		SetupItemPanel();
	} // end of SetupWindow( )
	
	/* Item Panel */
	/**
	 * Image panel Setup
	 */
	public void SetupItemPanel() {
		// Create
		JPanel p = ItemPanel = new JPanel();

		// Layout
		GridBagConstraints c = new GridBagConstraints();
		p.setLayout(new WrapLayout(FlowLayout.CENTER, 10, 10));

		// Style
		p.setBackground(Color.DARK_GRAY);

		// Add component
		c = new GridBagConstraints();
		// The item panel sits in column 0 and the side panel in column 1, whatever order they are
		// added in.
		c.gridx = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 1;
		c.weighty = 1;

		// Horizontal scrolling is disabled, so WrapLayout must wrap the images onto new rows.
		JScrollPane jsp = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		getContentPane().add(jsp, c);
	} // end of SetupItemPanel( )
	
	/* Side panel */
	/**
	 * Setup side panel with buttons and setting controller
	 */
	public void SetupSidePanel() {
		// Create
        JPanel FullSidePanel = new JPanel();

        // Make regions
        FullSidePanel.setLayout(new BorderLayout());
        // Fixed at 300 wide with weightx 0, the side panel keeps its width while the item panel
        // takes the extra space.
        FullSidePanel.setMinimumSize(new Dimension(300, 0));
        FullSidePanel.setPreferredSize(new Dimension(300, 0));

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_END;
        c.weightx = 0;
        c.weighty = 1;

        getContentPane().add(FullSidePanel, c);
        
        // Side controller
        JPanel p = SidePanel = new JPanel();
        p.setLayout(new GridBagLayout());

		JScrollPane jsp = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		FullSidePanel.add(jsp, BorderLayout.CENTER);
		
        JPanel ButtonContainer = new JPanel();
        ButtonContainer.setLayout(new GridBagLayout());
        
        // Continue
        JButton b_cont = new JButton();
        
        c = new GridBagConstraints();
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        b_cont.setText("Continue");
        b_cont.setMinimumSize(new Dimension(250,100));
        b_cont.setPreferredSize(new Dimension(300,100));
        b_cont.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
            	Instance().UserFinished();
            }
        });
		ButtonContainer.add(b_cont, c);
        
        // Automatic Evaluation
		JButton b_auto = new JButton();
        
        c = new GridBagConstraints();
        c.gridy = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        b_auto.setText("Automatic Evaluation");
        b_auto.setMinimumSize(new Dimension(250,100));
        b_auto.setPreferredSize(new Dimension(300,100));
        b_auto.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
            	Instance().UserDeferred();
            }
        });
		ButtonContainer.add(b_auto, c);
		
		
        FullSidePanel.add(ButtonContainer, BorderLayout.PAGE_END);
	} // end of SetupSidePanel( )
	
	/**
	 *  Rating boxes
	 */
	protected Collection<IEASImageRatingComponent> RatingBoxes = new LinkedList<>();
	protected Collection<IEASPopSettingComponent> PopSettings = new LinkedList<>();
	
	/**
	 * Bind the state to the window
	 */
	public void BindEvolutionState(EvolutionState state) {
		BoundState = state;
		
		// Clearing first keeps a rebind from duplicating setting controls.
		SidePanel.removeAll();
		PopSettings.clear();
		
		/* Auto layout components */
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets = new Insets(5, 5, 5, 5);
		
		// Starting at -1 puts the header at row 0, and each subpopulation takes the next row.
		int cur_grid_y = -1;
		
        JLabel l = new JLabel();
        l.setText("Setting");
        // Anchor the label to the top
        c.anchor = GridBagConstraints.PAGE_START;
        cur_grid_y++;
        c.gridy = cur_grid_y;
        c.gridx = 0;
        SidePanel.add(l, c);
        
        l = new JLabel();
        l.setText("Value");
        // Anchor the label to the top
        c.anchor = GridBagConstraints.PAGE_START;
        c.gridy = cur_grid_y;
        c.gridx = 1;
        SidePanel.add(l, c);
        
        // These fresh constraints drop the header's insets and anchor. gridwidth 2 spans both
        // header columns.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        
        // Add population fitness setting
        for (int s = 0; s < BoundState.population.subpops.length; s++) {
            Subpopulation subpop = BoundState.population.subpops[s];
            // s is passed as the subpopulation index.
            IEASPopSettingComponent psc = new IEASPopSettingComponent((GPSpecies) subpop.species, s, BoundState);
            PopSettings.add(psc);
            
            cur_grid_y++;
            
            c.gridy = cur_grid_y;
            
			SidePanel.add(psc, c);
		}		

	} // end of BindEvolutionState(, );
	
	/**
	 * Confirm and save genation's settings
	 */
	protected void UpdateStateSettings() {
        for (IEASPopSettingComponent psc : PopSettings) {
			psc.Confirm();
		}
	} // end of UpdateStateSettings( )
	
	/**
	 * Rebuild the rating components for the bound population
	 * <p> and clear old controls
	 */
	public void RefreshIndividuals() {
		// Clearing first limits UpdateFitnessValues to the current population's components.
		ItemPanel.removeAll();
		RatingBoxes.clear();
		
		for(Subpopulation subpop : BoundState.population.subpops) {
            for(Individual indv : subpop.individuals) {
            	IEASImageRatingComponent rater = new IEASImageRatingComponent((IEASIndividual)indv, BoundState);
                ItemPanel.add(rater);
                RatingBoxes.add(rater);
            }
        }
		
		// Both calls are needed after swapping children so the layout and pixels update.
		revalidate();
		repaint();
	} // end of RefreshIndividuals( , )
	
	/**
	 * Collect ratings from registered {@link IEASImageRatingComponent}
	 */
	protected void UpdateFitnessValues() {
		for (IEASImageRatingComponent rating : RatingBoxes) {
			rating.Confirm();
		}
	} // end of UpdateFitnessValues( )
	
	/** WaitingPool */
	protected Object waitingPool =new Object();
	protected boolean UserResponded = false;
	
	public void WaitForUser() {
		synchronized(waitingPool) {
			HideWaitingMessage();
			try {
				// The flag is reset under the lock. A response given before this call is
				// discarded. The loop guards against spurious wakeups. An interrupt stops waiting
				// and only prints the trace.
				UserResponded = false;
				while(!UserResponded)
					waitingPool.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	} // end of WaitForUser( )
	
	/**
	 * Resume the waiting pool and collect fitness values
	 */
	public void UserFinished() {
		// Set deferral to false
		UserDeferred = false;
		
		synchronized(waitingPool) {
			ShowWaitingMessage();
			UpdateFitnessValues(); // uses indexes from render, so run first
			UpdateStateSettings();
			UserResponded = true;
			waitingPool.notifyAll();
		}
	} // end of UserFinished( )

	/**
	 * Resume the waiting pool and collect fitness values
	 */
	public void UserDeferred() {
		// Set deferral to true
		UserDeferred = true;
		
		synchronized(waitingPool) {
			ShowWaitingMessage();
			UpdateFitnessValues(); // uses indexes from render, so run first
			UpdateStateSettings();
			UserResponded = true;
			waitingPool.notifyAll();
		}
	} // end of UserDeferred( )
	
	/**
	 * Cover the window with an opaque glass pane while waiting
	 */
	protected void ShowWaitingMessage() {
		JPanel glass = (JPanel)getGlassPane();
		
		// Alpha 255 makes the cover fully opaque, hiding the images until the next refresh.
		Color glassColor = new Color(200, 200, 200, 255);
		
		glass.setOpaque(true);
		glass.setBackground(glassColor);
		
		// Show the glass panel now
		glass.setVisible(true);
		
	} // end of ShowWaitingMessage( )
	
	protected void HideWaitingMessage() {
		JPanel glass = (JPanel)getGlassPane();
		glass.setVisible(false);
	} // end of HideWaitingMessage( )

};
