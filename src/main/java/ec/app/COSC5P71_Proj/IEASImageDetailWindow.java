/*
 * Swing window that shows one individual's image at large size beside its GP trees. It can show
 * the image as single channels or as a four-panel channel split, and can save the image as PNG or
 * the trees as indented text. Binding an individual renders it once at 800 pixels through the
 * run's problem and rebuilds the tree view. Each filter control then re-filters that stored render
 * without rendering again. Saving an image renders again at the size typed in the text field and
 * applies the same filter.
 */
package ec.app.COSC5P71_Proj;

import ec.EvolutionState;
import ec.gp.GPNode;
import ec.gp.GPTree;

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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class IEASImageDetailWindow extends JFrame {
	/**
	 * Most recently created window; GetWindow returns it again while UseSingleWindow is true.
	 */
	protected static IEASImageDetailWindow LastWindow;
	public static boolean UseSingleWindow = true;

	/**
	 * Rebinds whichever window it returns, so a reused window replaces the individual it was
	 * showing; when UseSingleWindow is false a new window is made on each call and LastWindow just
	 * tracks it.
	 */
	public static IEASImageDetailWindow GetWindow(IEASIndividual indv, EvolutionState state) {
		if (LastWindow == null || !UseSingleWindow)
			LastWindow = new IEASImageDetailWindow();
		LastWindow.BindImage(indv, state);
		return LastWindow;
	}

	/**
	 * Edge length passed to RenderImage for the on-screen render, and the starting value of the
	 * save-size field.
	 */
	protected final int ImageSize = 800;
	protected final String[] ChannelNames = {"R", "G", "B"};

	protected EvolutionState BoundState;
	protected IEASIndividual BoundIndividual;

	/**
	 * Unfiltered render of the bound individual, kept so filters are applied to the original and
	 * never to an already filtered image.
	 */
	BufferedImage BiggerSourceImage;

	JLabel ImageLabel;
	JTextField ImageSaveSize;

	JRadioButton rbImageFilter_Norm;
	JRadioButton rbImageFilter_ChanR;
	JRadioButton rbImageFilter_ChanG;
	JRadioButton rbImageFilter_ChanB;
	JRadioButton rbImageFilter_Multi;
	JCheckBox cbImageFilter_Gray;

	JTree TreeView;

	protected IEASImageDetailWindow() {
		initialize();
	}

	protected IEASImageDetailWindow(IEASIndividual indv, EvolutionState state) {
		initialize();
		BindImage(indv, state);
	}

	/**
	 * Both fields must be set before UpdateBoundDisplay, which reads them to render the image and
	 * to build the tree.
	 */
	public void BindImage(IEASIndividual indv, EvolutionState state) {
		BoundIndividual = indv;
		BoundState = state;
		UpdateBoundDisplay();
	}

	protected void initialize() {
		setSize(1024, 768);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		// Closing only hides the frame, so the instance stays alive for GetWindow to reuse.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent windowEvent) {
				windowEvent.getWindow().setVisible(false);
			}
		});

		// Form Layout: 2x2 grid
		//| Picture  | Tree        |
		//| Img Opts | Save Opts   |

		getContentPane().setLayout(new GridBagLayout());
		getContentPane().setBackground(Color.BLACK);
		GridBagConstraints c = null;

		JPanel pImage = new JPanel();
		pImage.setBackground(Color.WHITE);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		getContentPane().add(pImage, c);

		pImage.setLayout(new GridBagLayout());
		GridBagConstraints ic = new GridBagConstraints();
		ic.anchor = GridBagConstraints.CENTER;
		ic.fill = GridBagConstraints.NONE;
		ic.insets = new Insets(5, 5, 5, 5);

		ImageLabel = new JLabel();

		pImage.add(ImageLabel, ic);

		JPanel pTree = new JPanel();

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		getContentPane().add(pTree, c);

		TreeView = new JTree();

		pTree.setLayout(new GridBagLayout());
		TreeView.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		ic = new GridBagConstraints();
		ic.anchor = GridBagConstraints.CENTER;
		ic.fill = GridBagConstraints.BOTH;
		ic.weightx = 1.0;
		ic.weighty = 1.0;

		JScrollPane TreeScroll = new JScrollPane(TreeView);
		pTree.add(TreeScroll, ic);

		JPanel pImageOpts = new JPanel();

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0.0;
		getContentPane().add(pImageOpts, c);

		rbImageFilter_Norm = new JRadioButton("Normal", true);
		rbImageFilter_ChanR = new JRadioButton("Channel[R]");
		rbImageFilter_ChanG = new JRadioButton("Channel[G]");
		rbImageFilter_ChanB = new JRadioButton("Channel[B]");
		rbImageFilter_Multi = new JRadioButton("Multiple");
		cbImageFilter_Gray = new JCheckBox("Channels Show As Grayscale.");

		ButtonGroup bg = new ButtonGroup();
		bg.add(rbImageFilter_Norm);
		bg.add(rbImageFilter_ChanR);
		bg.add(rbImageFilter_ChanG);
		bg.add(rbImageFilter_ChanB);
		bg.add(rbImageFilter_Multi);

		pImageOpts.setLayout(new GridBagLayout());

		// Starts at -1 so the pre-increment puts the first button in column 0; after the five
		// buttons it is 4.
		int cur_grid_x = -1;

		ic = new GridBagConstraints();
		ic.insets = new Insets(10, 10, 5, 10);
		ic.gridy = 0;
		ic.gridx = ++cur_grid_x;
		pImageOpts.add(rbImageFilter_Norm, ic);
		ic.gridx = ++cur_grid_x;
		pImageOpts.add(rbImageFilter_Multi, ic);
		ic.gridx = ++cur_grid_x;
		pImageOpts.add(rbImageFilter_ChanR, ic);
		ic.gridx = ++cur_grid_x;
		pImageOpts.add(rbImageFilter_ChanG, ic);
		ic.gridx = ++cur_grid_x;
		pImageOpts.add(rbImageFilter_ChanB, ic);
		// The grayscale checkbox sits in the second row, starting under the second button and
		// spanning cur_grid_x (4) columns, so it covers Multiple through Channel[B].
		ic.gridy = 1;
		ic.gridx = 1;
		ic.gridwidth = cur_grid_x;
		ic.insets = new Insets(0, 0, 5, 0);
		pImageOpts.add(cbImageFilter_Gray, ic);

		// One shared listener: any filter change redraws from BiggerSourceImage using the current
		// selections.
		ActionListener ImageOptActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				UpdateBoundImage();
			}
		};
		rbImageFilter_Norm.addActionListener(ImageOptActionListener);
		rbImageFilter_Multi.addActionListener(ImageOptActionListener);
		rbImageFilter_ChanR.addActionListener(ImageOptActionListener);
		rbImageFilter_ChanG.addActionListener(ImageOptActionListener);
		rbImageFilter_ChanB.addActionListener(ImageOptActionListener);
		cbImageFilter_Gray.addActionListener(ImageOptActionListener);

		JPanel pSaveOpts = new JPanel();

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 0.0;
		getContentPane().add(pSaveOpts, c);

		JButton bSaveImage = new JButton("Save Image");
		bSaveImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				SaveImage();
			}
		});

		JButton bSaveTrees = new JButton("Save Trees");
		bSaveTrees.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				SaveTrees();
			}
		});

		ImageSaveSize = new JTextField();
		ImageSaveSize.setText(String.valueOf(ImageSize));
		ImageSaveSize.setColumns(5);

		pSaveOpts.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		pSaveOpts.add(new JLabel("Image Size: "));
		pSaveOpts.add(ImageSaveSize);
		pSaveOpts.add(bSaveImage);
		pSaveOpts.add(bSaveTrees);
	}

	protected void UpdateBoundDisplay() {
		// Renders once per binding; later filter changes reuse this image instead of rendering
		// again.
		BiggerSourceImage = ((IEAS)BoundState.evaluator.p_problem).RenderImage(BoundState, BoundIndividual, 0, 0, ImageSize);
		UpdateBoundImage();

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Individual");
		for (int i = 0; i < BoundIndividual.trees.length; i++) {
			// Channel labels R, G and B are used only when there are exactly three trees; any
			// other count labels every tree "?".
			String chanName = "?";
			if (BoundIndividual.trees.length == 3)
				chanName = ChannelNames[i];
			DefaultMutableTreeNode chanHeader = new DefaultMutableTreeNode("Channel[" + chanName + "]");
			DefaultMutableTreeNode chanNodes = GPNode_to_JTree(BoundIndividual.trees[i].child);
			chanHeader.add(chanNodes);
			root.add(chanHeader);
		}

		TreeView.setModel(new DefaultTreeModel(root));
		// getRowCount is read again on each pass and grows as rows expand, so nested nodes shown
		// by expanding row i are expanded later in the same loop, leaving the whole tree open.
		for (int i = 0; i < TreeView.getRowCount(); i++)
			TreeView.expandRow(i);
	}

	protected void UpdateBoundImage() {
		// Null until UpdateBoundDisplay has rendered, e.g. if a filter control fires before any
		// individual is bound.
		if (BiggerSourceImage == null)
			return;

		BufferedImage DisplayedImage = FilterImage(BiggerSourceImage);

		Dimension picSizing = new Dimension(DisplayedImage.getWidth(), DisplayedImage.getHeight());

		ImageLabel.setIcon(new ImageIcon(DisplayedImage));
		ImageLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		// Setting minimum, maximum and preferred size to the image size keeps GridBagLayout from
		// shrinking or stretching the label.
		ImageLabel.setMinimumSize(picSizing);
		ImageLabel.setMaximumSize(picSizing);
		ImageLabel.setPreferredSize(picSizing);

		ImageLabel.revalidate();
	}

	/**
	 * Recursive pre-order copy of a GP subtree into Swing tree nodes, each labelled with the
	 * node's human-readable string.
	 */
	public DefaultMutableTreeNode GPNode_to_JTree(GPNode node) {
		DefaultMutableTreeNode tNode = new DefaultMutableTreeNode(node.toStringForHumans());
		for (GPNode child : node.children)
			tNode.add(GPNode_to_JTree(child));
		return tNode;
	}

	public BufferedImage FilterImage(BufferedImage src) {
		// Works on a copy of the raster, so src (BiggerSourceImage on screen) is never changed.
		BufferedImage out = new BufferedImage(src.getColorModel(), src.copyData(null), src.isAlphaPremultiplied(), null);

		if (rbImageFilter_ChanR.isSelected() || rbImageFilter_ChanG.isSelected() || rbImageFilter_ChanB.isSelected()) {
			// Picks a mask for the selected channel: red keeps bits 16-23, green 8-15, blue 0-7;
			// e.g. green on 0x123456 leaves 0x003400.
			int filter = 0xff << (rbImageFilter_ChanR.isSelected() ? 16 : (rbImageFilter_ChanG.isSelected() ? 8 : 0));

			for (int y = 0; y < out.getHeight(); y++)
				for (int x = 0; x < out.getWidth(); x++) {
					int newVal = out.getRGB(x, y) & filter;
					// With grayscale on, the two shift-and-or steps copy the kept byte into all
					// three colour bytes, so 0x003400 becomes a grey whose red, green and blue are
					// all 0x34.
					if (cbImageFilter_Gray.isSelected()) {
						// Chop off the unmatching components
						newVal = (newVal >> 16) | (newVal >> 8) | newVal;
						// Copy the correct component to all of them.
						newVal = (newVal << 16) | (newVal << 8) | newVal;
					}
					out.setRGB(x, y, newVal);
				}
		}

		if (rbImageFilter_Multi.isSelected()) {
			// condense the image
			for (int y = 0; y+1 < out.getHeight(); y+=2)
				for (int x = 0; x+1 < out.getWidth(); x+=2) {
					// Each 2x2 block is averaged into one pixel at (x/2, y/2), which fills the
					// top-left quadrant; a trailing odd row or column is skipped.
					int b=0, g=0, r=0, rgb = 0;
					for (int offy = 0; offy < 2; offy++)
						for (int offx = 0; offx < 2; offx++) {
							// Masking with 0xffffff drops the alpha byte before the components are
							// split out and summed.
							rgb = src.getRGB(x+offx, y+offy) & 0xffffff;
							r += (rgb & 0xff0000)>>16;
							g += (rgb & 0xff00)>>8;
							b += (rgb & 0xff)>>0;
						}
					// Rounded average per component; e.g. reds 10, 11, 12 and 14 sum to 47, and
					// 47/4.0 = 11.75 rounds to 12.
					r = (int) Math.round(r / 4.0);
					g = (int) Math.round(g / 4.0);
					b = (int) Math.round(b / 4.0);
					rgb = (r<<16) + (g<<8) + b;
					out.setRGB(x/2, y/2, rgb);
				}
			// render image 3 times as channels
			for (int y = 0; y < out.getHeight()/2; y++)
				for (int x = 0; x < out.getWidth()/2; x++) {
					// Reads the averaged top-left quadrant built above and copies each pixel to
					// the other three quadrants, keeping one component in each.
					int val = out.getRGB(x, y) & 0xffffff;
					int valR = val & 0xff0000, valG = (val&0xff00), valB = (val&0xff);
					// Grayscale copies each kept byte into all three colour bytes; e.g. green 0x34
					// becomes 0x343434.
					if (cbImageFilter_Gray.isSelected()) {
						valR = valR | (valR >> 8) | (valR >> 16);
						valG = valG | (valG >> 8) | (valG << 8);
						valB = valB | (valB << 8) | (valB << 16);
					}
					// Top-right gets red only, bottom-left green only and bottom-right blue only;
					// the top-left keeps the full-colour average.
					out.setRGB(x+out.getWidth()/2, y, valR);
					out.setRGB(x, y+out.getHeight()/2, valG);
					out.setRGB(x+out.getWidth()/2, y+out.getHeight()/2, valB);
				}
		}

		return out;
	}

	public void SaveImage() {
		String sSize = ImageSaveSize.getText();
		int iSize;
		try {
			// Non-numeric text becomes 0, so it gets the same rejection message as a zero or
			// negative size.
			iSize = Integer.parseInt(sSize);
		} catch (NumberFormatException e) {
			iSize = 0;
		}

		if (iSize <= 0) {
			JOptionPane.showMessageDialog(this, "Exported image size should be a positive integer.");
			return;
		} else if (iSize > 5000) {
			// Sizes above 5000 need an explicit Yes, because RenderImage runs at the full
			// requested size.
			int conf = JOptionPane.showConfirmDialog(this, "That's a pretty big render size you've specified there.\nYou sure?", "Correct Parameter?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (conf != JOptionPane.YES_OPTION)
				return;
		}

		JFileChooser fileChooser = new JFileChooser();
		int fileChooserResult = fileChooser.showSaveDialog(this);
		if (fileChooserResult == JFileChooser.APPROVE_OPTION) {
			File outFile = fileChooser.getSelectedFile();

			// The check ignores case, so "a.PNG" is kept as is while "a" becomes "a.png".
			if (!outFile.getName().toUpperCase().endsWith(".PNG"))
				outFile = new File(outFile.toString() + ".png");

			// Renders again at the requested size instead of scaling BiggerSourceImage, then
			// applies whichever filter is currently selected.
			BufferedImage tmpImage = ((IEAS)BoundState.evaluator.p_problem).RenderImage(BoundState, BoundIndividual, 0, 0, iSize);
			BufferedImage outImage = FilterImage(tmpImage);

			try {
				ImageIO.write(outImage, "PNG", outFile);
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, "Image not saved: " + e.getMessage());
				return;
			}

			JOptionPane.showMessageDialog(this, "Image saved.");
		}
	}

	public void SaveTrees() {
		JFileChooser fileChooser = new JFileChooser();
		int fileChooserResult = fileChooser.showSaveDialog(this);
		if (fileChooserResult == JFileChooser.APPROVE_OPTION) {
			File outFile = fileChooser.getSelectedFile();
			if (!outFile.getName().toUpperCase().endsWith(".TXT"))
				outFile = new File(outFile.toString() + ".txt");

			PrintWriter writer;
			try {
				// An existing file with this name is truncated.
				writer = new PrintWriter(outFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, "Tree not saved: " + e.getMessage());
				return;
			}

			for (int treeNum = 0; treeNum < BoundIndividual.trees.length; treeNum++) {
				String c = "?";
				if (BoundIndividual.trees.length == 3)
					c = ChannelNames[treeNum];
				// Uses the same channel naming rule as the tree view: R, G and B only when there
				// are exactly three trees.
				writer.append(String.format("Channel[%s] %n", c));

				GPTree tree = BoundIndividual.trees[treeNum];
				printGPNodeWithChildren(writer, tree.child, 1);
				writer.append(String.format("%n"));
			}

			// PrintWriter does not throw on write errors, so checkError is what reports whether an
			// append or the close failed.
			writer.flush();
			writer.close();
			JOptionPane.showMessageDialog(this, writer.checkError() ? "Tree not saved." : "Tree saved.");
		}
	}

	/**
	 * Writes one line per node in pre-order, indented with one tab per level of depth; the tree
	 * root gets one tab and its children two.
	 */
	private void printGPNodeWithChildren(PrintWriter writer, GPNode curNode, int tabLevel) {
		for (int t = 0; t < tabLevel; t++)
			writer.append("\t");

		writer.append(curNode.toStringForHumans());
		writer.append(String.format("%n"));

		for (GPNode child : curNode.children) {
			printGPNodeWithChildren(writer, child, tabLevel+1);
		}
	}
}
