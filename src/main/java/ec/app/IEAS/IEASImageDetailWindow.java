/*
 * Shows one evolved individual at a large size beside a tree view of its GP trees, with view
 * filters and export to PNG and text. GetWindow hands out a shared window, or a fresh one when
 * UseSingleWindow is false, and binds the individual to it. BindImage renders the individual once
 * at ImageSize through the IEAS problem, stores the result in BiggerSourceImage and rebuilds the
 * tree model. Each filter change reruns FilterImage on that stored render instead of rendering
 * again. The filter controls and both save buttons read the bound individual and state, so a
 * binding must happen before they are used.
 */
package ec.app.IEAS;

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

/**
 * @details Detail window to show enlarged, front-and-center display of
 *          individual Image with tree inspector for closer inspection.
 */
public class IEASImageDetailWindow extends JFrame {
    /**
     * Most recently created window. GetWindow reuses it while UseSingleWindow is true; when that
     * flag is false, each call replaces it with a new window.
     */
    protected static IEASImageDetailWindow LastWindow = null;

    /**
     * When false, every GetWindow call builds a new window, so several individuals can be open
     * side by side.
     */
    public static boolean UseSingleWindow = true;

    /**
     * Even a reused window is rebound, so clicking another image swaps the contents of the open
     * window instead of opening a second one. The caller still has to make the window visible.
     */
    public static IEASImageDetailWindow GetWindow(IEASIndividual indv, EvolutionState state) {
        if(LastWindow == null || !UseSingleWindow) {
            LastWindow = new IEASImageDetailWindow();
        }

        LastWindow.BindImage(indv, state);

        return LastWindow;
    }

    /**
     * Edge length in pixels of the on-screen render; it is also the default text of the save-size
     * field.
     */
    protected final int ImageSize = 800;
    /**
     * Labels for tree indices 0, 1 and 2. They are used only when the individual has exactly three
     * trees.
     */
    protected final String[] ChannelNames = new String[] {
            "R", "G", "B"
    };

    protected EvolutionState BoundState;
    protected IEASIndividual BoundIndividual;

    /**
     * Unfiltered render at ImageSize. Filters always start from a copy of it, so switching views
     * never loses pixel data.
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
     * Both arguments must be non-null before any filter or save action runs, since those actions
     * dereference them.
     */
    public void BindImage(IEASIndividual indv, EvolutionState state) {
        BoundIndividual = indv;
        BoundState = state;

        UpdateBoundDisplay();
    }

    protected void initialize() {
        setSize(1024, 768);
        setExtendedState(MAXIMIZED_BOTH);
        // Closing only hides the window through the listener below, so the instance held in
        // LastWindow stays usable for the next GetWindow call.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                windowEvent.getWindow().setVisible(false);
            }
        });

        //Master Layout. Left Image, Right Trees, and Options along the Bottom
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().setBackground(Color.BLACK);

        //Upper Left - Image View
        JPanel pImage = new JPanel();
        pImage.setBackground(Color.WHITE);
        // Two-by-two grid: image at (0,0), tree view at (1,0), filter options at (0,1) and save
        // controls at (1,1). The top cells take all the extra height because the bottom ones have
        // weighty 0.
        GridBagConstraints c = new GridBagConstraints();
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
        // Fill NONE keeps the label at the exact size set in UpdateBoundImage, centred in the
        // white panel.
        ic.fill = GridBagConstraints.NONE;
        ic.insets = new Insets(5, 5, 5, 5);

        ImageLabel = new JLabel();
        pImage.add(ImageLabel, ic);

        //Upper Right - Tree Viewer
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

        //Bottom Left - Image Options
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
        // Starts at -1 so the pre-increments below place the five view buttons in columns 0 to 4.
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

        ic.gridy = 1;
        ic.gridx = 1;
        // After the buttons are placed cur_grid_x is 4, so the checkbox spans columns 1 to 4,
        // under the Multiple and channel buttons.
        ic.gridwidth = cur_grid_x;
        ic.insets = new Insets(0, 0, 5, 0);
        pImageOpts.add(cbImageFilter_Gray, ic);

        // All six filter controls share one listener that re-filters the stored render. The
        // ButtonGroup keeps exactly one view button selected at a time.
        ActionListener ImageOptActionListener = new ActionListener() {
            @Override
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

        //Bottom Right - Image Export Controls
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
            @Override
            public void actionPerformed(ActionEvent event) {
                SaveImage();
            }
        });

        JButton bSaveTrees = new JButton("Save Trees");
        bSaveTrees.addActionListener(new ActionListener() {
            @Override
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
        // Renders once per binding at 800 px. The cast throws ClassCastException if the
        // evaluator's problem is not an IEAS.
        BiggerSourceImage = ((IEAS)BoundState.evaluator.p_problem).RenderImage(BoundState, BoundIndividual, 0, 0, ImageSize);

        UpdateBoundImage();

        //Construct Tree Model
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Individual");
        for(int i=0; i<BoundIndividual.trees.length; ++i) {
            String chanName = "?";
            // Trees are named R, G and B only when there are exactly three of them; any other
            // count labels every tree "?".
            if(BoundIndividual.trees.length==3) chanName = ChannelNames[i];
            DefaultMutableTreeNode chanHeader = new DefaultMutableTreeNode("Channel[" + chanName + "]");
            // The root GPNode of each tree is its child field, and it is converted recursively.
            DefaultMutableTreeNode chanNodes = GPNode_to_JTree(BoundIndividual.trees[i].child);
            chanHeader.add(chanNodes);
            root.add(chanHeader);
        }
        TreeView.setModel(new DefaultTreeModel(root));
        // getRowCount grows as rows expand, so this loop also reaches newly shown rows and leaves
        // the whole tree expanded.
        for(int i=0; i<TreeView.getRowCount(); ++i) TreeView.expandRow(i); //Auto-expand as appropriate
    }

    protected void UpdateBoundImage() {
        // Returns early when filter events arrive before anything has been rendered.
        if(BiggerSourceImage==null) return; //Do nothing.

        BufferedImage DisplayedImage = FilterImage(BiggerSourceImage);

        Dimension picSizing = new Dimension(DisplayedImage.getWidth(), DisplayedImage.getHeight());
        ImageLabel.setIcon(new ImageIcon(DisplayedImage));

        ImageLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
        // Pinning the minimum, maximum and preferred size to the image size shows it unscaled.
        // revalidate then lays out the panel again for the new size.
        ImageLabel.setMinimumSize(picSizing);
        ImageLabel.setMaximumSize(picSizing);
        ImageLabel.setPreferredSize(picSizing);

        ImageLabel.revalidate();
    }

    /**
     * Recursively constructs a JTree node using a GPNode.
     */
    public DefaultMutableTreeNode GPNode_to_JTree(GPNode node) {
        // The label text comes from toStringForHumans. Children are added in the GPNode's own
        // order, so the JTree mirrors the GP tree.
        DefaultMutableTreeNode tNode = new DefaultMutableTreeNode(node.toStringForHumans());
        for(GPNode child : node.children) {
            tNode.add(GPNode_to_JTree(child)); //recurse
        }
        return tNode;
    }

    /**
     * Returns a filtered copy and never writes to src. The selected radio button picks the view: a
     * single channel, the four-quadrant Multiple view, or an unchanged copy for Normal.
     */
    public BufferedImage FilterImage(BufferedImage src) {
        //Duplicate Source Image
        BufferedImage out = new BufferedImage(
                src.getColorModel(),
                src.copyData(null),
                src.isAlphaPremultiplied(),
                null
        );

        //Channel Selections
        if(rbImageFilter_ChanR.isSelected() || rbImageFilter_ChanG.isSelected() || rbImageFilter_ChanB.isSelected()) {
            // Builds a mask for the chosen channel in the packed RGB value: red 0xFF0000, green
            // 0xFF00, blue 0xFF. Masking clears the other two channels and also the top alpha
            // byte.
            int filter = 0xFF << (rbImageFilter_ChanR.isSelected() ? 16 : (rbImageFilter_ChanG.isSelected() ? 8 : 0));
            int newVal;
            for(int y=0; y<out.getHeight(); ++y) {
                for(int x=0; x<out.getWidth(); ++x) {
                    newVal = out.getRGB(x, y);
                    newVal = newVal & filter;

                    if(cbImageFilter_Gray.isSelected()) {
                        // Together with the next line, this repeats the kept byte in all three
                        // channel positions. For example, green selected on 0x40A0C0 leaves
                        // 0xA000; this line makes it 0xA0A0, and the next line makes the colour
                        // bits 0xA0A0A0.
                        newVal = ((newVal >> 16) | (newVal >> 8) | newVal); //Set all colors to channel-selected value
                        newVal = (newVal << 16) | (newVal << 8) | newVal;
                    }

                    out.setRGB(x, y, newVal);
                }
            }
            return out;
        }

        //Multiple Views.
        if(rbImageFilter_Multi.isSelected()) {
            int r,g,b;
            int rgb;
            //Downsample top left quadrant
            for(int y=0; y+1<out.getHeight(); y+=2) {
                for(int x=0; x+1<out.getWidth(); x+=2) {
                    b=0; g=0; r=0; rgb = 0;
                    for(int offy=0; offy<2; ++offy) {
                        for(int offx=0; offx<2; ++offx) {
                            rgb = src.getRGB(x+offx, y+offy) & 0xFFFFFF; //Drop Chan[A]
                            r += (rgb & 0xff0000) >> 16;
                            g += (rgb & 0xff00) >> 8;
                            b += (rgb & 0xff) >> 0;
                        }
                    }

                    // Takes the rounded mean of the four samples. For example, red values 1, 2, 2
                    // and 2 sum to 7, and 7 / 4.0 = 1.75 rounds to 2.
                    r = (int)Math.round(r / 4.0);
                    g = (int)Math.round(g / 4.0);
                    b = (int)Math.round(b / 4.0);

                    rgb = (r << 16) + (g << 8) + (b << 0);
                    out.setRGB(x/2, y/2, rgb);
                }
            }
            //Spread out over beginning
            for(int y=0; y<out.getHeight()/2; ++y) {
                for(int x=0; x<out.getWidth()/2; ++x) {
                    int val = out.getRGB(x,y) & 0xFFFFFF;
                    int valR = val & 0xff0000;
                    int valG = val & 0xff00;
                    int valB = val & 0xff;

                    if(cbImageFilter_Gray.isSelected()) {
                        // In gray mode, each channel byte is repeated in all three positions; for
                        // example, valR 0xAB0000 becomes 0xABABAB. The shifts differ per line
                        // because each channel starts at a different byte.
                        valR = valR | (valR >> 8) | (valR >> 16);
                        valG = valG | (valG >> 8) | (valG << 8);
                        valB = valB | (valB << 8) | (valB << 16);
                    }

                    out.setRGB(x + (out.getWidth()/2), y, valR);
                    out.setRGB(x, y + (out.getHeight()/2), valG);
                    out.setRGB(x + (out.getWidth()/2), y + (out.getHeight()/2), valB);
                }
            }

            //Quadrants of original, with 2x2 downsampled image
            return out;
        }

        //Default, do nothing.
        return out;

    }

    /**
     * Renders again at the requested size instead of scaling the on-screen image. It then applies
     * the selected filter, so the file matches the chosen view.
     */
    public void SaveImage() {
        int iSize;

        try {
            String sSize = ImageSaveSize.getText();
            iSize = Integer.parseInt(sSize);
        }
        catch(NumberFormatException e) {
            // Non-numeric text becomes 0, so it meets the same rejection as zero and negative
            // sizes.
            iSize = 0;
        }
        if(iSize <= 0) {
            JOptionPane.showMessageDialog(this, "Exported image size should be a positive integer.");
            return;
        }
        if(iSize > 5000) {
            int message = JOptionPane.showConfirmDialog(this, "That's a pretty big render size you've specified there.\nYou sure?" ,
                    "Correct Parameter?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            // OK_OPTION and YES_OPTION share one value in JOptionPane, so only a Yes answer
            // continues.
            if(message != JOptionPane.OK_OPTION) return; //no. of course not.
        }

        JFileChooser fileChooser = new JFileChooser();
        int fileChooserResult = fileChooser.showSaveDialog(IEASImageDetailWindow.this);
        if(fileChooserResult == JFileChooser.APPROVE_OPTION) {
            File outFile = fileChooser.getSelectedFile();

            // The check ignores case, so "a.PNG" is kept as is and "a" becomes "a.png".
            if(!outFile.getName().toUpperCase().endsWith(".PNG")) {
                outFile = new File(outFile.toString() + ".png");
            }

            BufferedImage tmpImage = ((IEAS) BoundState.evaluator.p_problem).RenderImage(BoundState, BoundIndividual, 0, 0, iSize);
            BufferedImage outImage = FilterImage(tmpImage);

            try {
                ImageIO.write(outImage, "PNG", outFile);
            }
            catch(IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(IEASImageDetailWindow.this, "Image not saved: " + e.getMessage());
                return;
            }

            JOptionPane.showMessageDialog(IEASImageDetailWindow.this, "Image saved.");
        }
    }

    /**
     * Writes each tree under a "Channel[..]" header, followed by its nodes one per line. Each line
     * is indented with one tab per depth, starting with one tab for the root.
     */
    public void SaveTrees() {
        JFileChooser fileChooser = new JFileChooser();
        int fileChooserResult = fileChooser.showSaveDialog(IEASImageDetailWindow.this);
        if(fileChooserResult == JFileChooser.APPROVE_OPTION) {
            File outFile = fileChooser.getSelectedFile();

            if(!outFile.getName().toUpperCase().endsWith(".TXT")) {
                outFile = new File(outFile.toString() + ".txt");
            }

            PrintWriter writer;
            try {
                // Opening the PrintWriter creates or truncates the file. A failure here is the
                // only one reported through an exception.
                writer = new PrintWriter(outFile);
            }
            catch(FileNotFoundException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(IEASImageDetailWindow.this, "Tree not saved: " + e.getMessage());
                return;
            }

            //Output Clean Textual Representation of Trees
            String chan;
            for(int treeNum=0; treeNum<BoundIndividual.trees.length; ++treeNum) {
                chan = "?";
                if(BoundIndividual.trees.length==3) chan = ChannelNames[treeNum];
                writer.append(String.format("Channel[%s] %n", chan));

                GPTree tree = BoundIndividual.trees[treeNum];
                printGPNodeWithChildren(writer, tree.child, 1);
                writer.append(String.format("%n"));
            }
            writer.flush();
            writer.close();
            // PrintWriter does not throw on write errors, so checkError after closing is what
            // tells a failed write from a successful one.
            JOptionPane.showMessageDialog(IEASImageDetailWindow.this, writer.checkError() ? "Tree not saved." : "Tree saved.");
        }
    }

    /**
     * Writes in pre-order: each node comes before its children, and each child is one tab deeper.
     */
    private void printGPNodeWithChildren(PrintWriter writer, GPNode curNode, int tabLevel) {
        for(int t=0; t<tabLevel; ++t) {
            writer.append("\t");
        }
        writer.append(curNode.toStringForHumans());
        writer.append(String.format("%n"));

        for(GPNode child : curNode.children) {
            printGPNodeWithChildren(writer, child, tabLevel + 1);
        }
    }

}
