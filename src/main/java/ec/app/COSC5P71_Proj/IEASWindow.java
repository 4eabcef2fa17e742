/*
 * Shows a single maximized window in which a person rates every individual of an evolution run and
 * adjusts per-subpopulation breeding settings. BindEvolutionState fills the right side panel with
 * one setting form per subpopulation, and RefreshIndividuals fills the scrolling left panel with
 * one rating component per individual, so binding must come first. A non-Swing thread calls
 * WaitForUser and blocks until the Continue button or a confirmed close runs UserFinished, which
 * copies ratings and settings into the state and releases it.
 */
package ec.app.COSC5P71_Proj;

import ec.BreedingPipeline;
import ec.EvolutionState;
import ec.Individual;
import ec.Population;
import ec.Subpopulation;
import ec.app.IEAS.WrapLayout;
import ec.breed.MultiBreedingPipeline;
import ec.gp.GPSpecies;
import ec.gp.breed.MutateERCPipeline;
import ec.gp.koza.CrossoverPipeline;
import ec.simple.SimpleBreeder;
import ec.simple.SimpleEvolutionState;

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

public class IEASWindow extends JFrame{

	//Singleton
	private static IEASWindow _Instance = null;
	/**
	 * Lazily creates the one window on first call; later calls return the same frame.
	 */
	public static IEASWindow Instance()
	{
		if (_Instance == null)
			_Instance = new IEASWindow();
		return _Instance;
	}
	private IEASWindow(){
		try {
			// A look-and-feel failure is only printed, and the window is built with the default
			// look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		SetupWindow();
	}
	
	protected static boolean UserExited = false;
	public static boolean hasUserExited()
	{
		return UserExited;
	}
	
	public JPanel ItemPanel, SidePanel;
	protected EvolutionState BoundState;
	
	/* GUI Setup */
	private void SetupWindow()
	{
		this.setSize(1024,768);
		this.setExtendedState(MAXIMIZED_BOTH);
		// Closing goes through the listener so the user must confirm; declining leaves the window
		// open and any waiting thread blocked.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() 
		  {
		    public void windowClosing(WindowEvent windowEvent) {
		      JFrame wind = IEASWindow.Instance();
		        if(JOptionPane.showConfirmDialog(
		          wind, 
		          "This will terminate the system.\nAre you sure you want to exit?", 
		          "Really Closing?", 
		          JOptionPane.YES_NO_OPTION,
		          JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
		        UserExited = true;
		    	wind.setVisible(false);
		        wind.dispose();
		        // Still releases the thread in WaitForUser, which can then read hasUserExited and
		        // stop instead of waiting on a window that is gone.
		        UserFinished();
				}
		      }
		    });
		
        this.getContentPane().setLayout(new GridBagLayout());
        this.getContentPane().setBackground(Color.BLACK);
        SetupSidePanel();
        SetupItemPanel();
	}
	
	public void SetupItemPanel() {
	    JPanel p = ItemPanel = new JPanel();
	    GridBagConstraints c = new GridBagConstraints();
	    
	    p.setLayout(new WrapLayout(FlowLayout.CENTER, 10, 10));
	    p.setBackground(Color.DARK_GRAY);
	    c = new GridBagConstraints();
	    c.gridx = 0; c.fill = GridBagConstraints.BOTH; c.anchor = GridBagConstraints.LINE_START;
	    c.weightx = 1; c.weighty = 1;
	    // Horizontal scrolling is off, so the item panel only scrolls vertically and its rows must
	    // fit the viewport width.
	    JScrollPane jsp = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	    this.getContentPane().add(jsp, c);
	}
	public void SetupSidePanel() {
		JPanel FullSidePanel = new JPanel();
		FullSidePanel.setLayout(new BorderLayout());
		FullSidePanel.setMinimumSize(new Dimension(300, 0));
		FullSidePanel.setPreferredSize(new Dimension(300, 0));
		
	    JPanel p = SidePanel = new JPanel();
	    GridBagConstraints c = new GridBagConstraints();
	    // Column 1 with zero weight keeps the 300-pixel side panel at a fixed width on the right,
	    // while the item panel in column 0 takes all spare width.
	    c.gridx = 1; c.fill = GridBagConstraints.BOTH; c.anchor = GridBagConstraints.LINE_END;
	    c.weightx = 0; c.weighty = 1;
	    this.getContentPane().add(FullSidePanel, c);
	    
	    p.setLayout(new GridBagLayout());
	    JScrollPane jsp = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	    FullSidePanel.add(jsp, BorderLayout.CENTER);
	    
	    JButton b = new JButton();
	    b.setText("Continue");
	    b.setMinimumSize(new Dimension(0,100));
	    b.setPreferredSize(new Dimension(0,100));
	    b.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				Instance().UserFinished();
			}});
	    FullSidePanel.add(b, BorderLayout.PAGE_END);
	}
	
	protected Collection<IEASImageRatingComponent> RatingBoxes = new LinkedList<IEASImageRatingComponent>();
	protected Collection<IEASPopSettingComponent> PopSettings = new LinkedList<IEASPopSettingComponent>();
	public void BindEvolutionState(EvolutionState state)
	{
		BoundState = state;
		// Clearing both the panel and PopSettings lets a state be rebound without stale forms
		// being confirmed later.
		SidePanel.removeAll();
		PopSettings.clear();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5,5,5,5);
        int cur_grid_y = -1;
        
		//Settings Title
        JLabel l = new JLabel(); l.setText("Setting");
        c.anchor = GridBagConstraints.PAGE_START;
        cur_grid_y++; c.gridy = cur_grid_y; c.gridx = 0;
        SidePanel.add(l, c);
        
        //Values Title
        l = new JLabel(); l.setText("Value");
        c.anchor = GridBagConstraints.PAGE_START;
        c.gridy = cur_grid_y; c.gridx = 1;
        SidePanel.add(l, c);

        //Species Settings
        c = new GridBagConstraints();
        // Each subpopulation form spans both header columns and stacks below the Setting/Value
        // row; the GPSpecies cast requires every species to be a GPSpecies.
        c.gridx = 0; c.gridwidth = 2;
        c.anchor = GridBagConstraints.CENTER; c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        for (int s = 0; s < BoundState.population.subpops.length; s++)
        {
        	Subpopulation subpop = BoundState.population.subpops[s];
        	
        	IEASPopSettingComponent psc = new IEASPopSettingComponent((GPSpecies)subpop.species, s, BoundState);
        	PopSettings.add(psc);
            
        	cur_grid_y++; c.gridy = cur_grid_y;
            SidePanel.add(psc, c);
        }
	}
	private void UpdateStateSettings(){
		for (IEASPopSettingComponent psc : PopSettings)
			psc.Confirm();
	}
	
	public void RefreshIndividuals(){
		ItemPanel.removeAll();
		RatingBoxes.clear();
		
		for (Subpopulation subpop : BoundState.population.subpops)
		{
			for (Individual indv : subpop.individuals)
			{
				// Every individual must be an IEASIndividual or the cast throws
				// ClassCastException.
				IEASImageRatingComponent rater = new IEASImageRatingComponent((IEASIndividual)indv, BoundState);
				ItemPanel.add(rater);
				RatingBoxes.add(rater);
			}
		}
		// The frame may already be showing, so the layout is revalidated and repainted for the new
		// components to appear.
		revalidate();
		repaint();
	}
	private void UpdateFitnessValues(){
		for (IEASImageRatingComponent rating : RatingBoxes)
			rating.Confirm();
	}
	
	/* Thread-Locking Synchronization */
    private Object waitingPool = new Object();
    private boolean UserResponded = false;
    /**
     * Must run off the Swing event thread, since it blocks until UserFinished, which runs on that
     * thread from the button or the close dialog.
     */
    public void WaitForUser() {
        synchronized (waitingPool) {
        	HideWaitingMessage();
	        try {
	            UserResponded = false;
	            // The loop re-checks the flag so a spurious wakeup does not return early; an
	            // interrupt prints its trace and returns without a response.
	            while(!UserResponded)
	            	waitingPool.wait();
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
        }
    }  
    private void UserFinished(){
    	synchronized (waitingPool)
    	{
    		// Ratings and settings are copied under the lock before the flag is set and waiters
    		// notified, so the resumed thread sees the new values; the grey glass pane covers the
    		// window until the next WaitForUser hides it.
    		ShowWaitingMessage();
    		UpdateFitnessValues();
    		UpdateStateSettings();
    		UserResponded = true;
    		waitingPool.notifyAll();
    	}
    }
    
    private void ShowWaitingMessage(){
    	JPanel glass = (JPanel)this.getGlassPane();
    	Color glassColor = new Color(200, 200, 200, 255);
    	glass.setOpaque(true);
    	glass.setBackground(glassColor);
    	glass.setVisible(true);
    }
    private void HideWaitingMessage(){
    	JPanel glass = (JPanel)this.getGlassPane();
    	glass.setVisible(false);
    }
	
	
	/* Debug / Tests */
	public static void main(String[] args) {
		EvolutionState es = new SimpleEvolutionState();
		es.population = new Population();
		es.population.subpops = new Subpopulation[1];
		es.population.subpops[0] = new Subpopulation();
		es.population.subpops[0].species = new GPSpecies();
		// One subpopulation of 56 individuals makes the elitism spinner range 0 to 56, starting at
		// 0 from the fresh elite array.
		es.population.subpops[0].individuals = new IEASIndividual[56];
		for (int i = 0; i < es.population.subpops[0].individuals.length; i++)
		{
			IEASIndividual iv = new IEASIndividual();
			es.population.subpops[0].individuals[i] = iv;
			iv.Rendering = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < iv.Rendering.getHeight(); y++)
				for (int x = 0; x < iv.Rendering.getWidth(); x++)
				{
					// Packs x into red, y into green and x+y into blue; with both below 128, blue
					// peaks at 254 and never carries into green.
					iv.Rendering.setRGB(x, y, (x << 16) + (y << 8) + (x + y));
				}
		}
		es.population.subpops[0].species.pipe_prototype = new MultiBreedingPipeline();
		es.population.subpops[0].species.pipe_prototype.sources = new BreedingPipeline[2];
		es.population.subpops[0].species.pipe_prototype.sources[0] = new CrossoverPipeline();
		// Cumulative points 0.9 and 1.0 make the settings form show 90% crossover and 10% ERC
		// mutation.
		es.population.subpops[0].species.pipe_prototype.sources[0].probability = .9;
		es.population.subpops[0].species.pipe_prototype.sources[1] = new MutateERCPipeline();
		es.population.subpops[0].species.pipe_prototype.sources[1].probability = 1.0;
		es.breeder = new SimpleBreeder();
		((SimpleBreeder)es.breeder).elite = new int[es.population.subpops.length];
		IEASWindow.Instance().BindEvolutionState(es);
		IEASWindow.Instance().setVisible(true);
		IEASWindow.Instance().RefreshIndividuals();
	}
}
