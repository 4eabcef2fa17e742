/*
 * Works each version's interactive problem through its window, using Start, Rate and Continue from
 * the base class. Rating sets the fitness and the elite. The detail window shows the channel trees
 * and applies channel filters. Images and trees are saved to a temporary directory through a file
 * chooser and message dialogs. Side-panel spinners set the breeding probabilities and elite count
 * that the next generation uses.
 */
package ec.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ec.BreedingSource;
import ec.Individual;
import ec.gp.GPSpecies;
import ec.gp.koza.KozaFitness;
import ec.simple.SimpleBreeder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.Test;

/** Jobs 1.1, 1.3, 1.4, 1.5 and 2.1, 2.3, 2.4, 2.5. */
public class InteractiveRunTest extends VersionRun {

	@Test
	public void RatingsAreTheFitnessThatBreedsTheNextGeneration() throws Exception {
		JFrame window = Start("generations=2");
		// The generation 0 individuals are held here so their fitness can still be read after
		// breeding.
		Individual[] rated = State.population.subpops[0].individuals;
		Rate(window, 5, 1);
		assertTrue(Continue());
		assertEquals(1, State.generation);
		int[] hits = new int[3];
		double[] standardized = new double[3];
		for (int i = 0; i < 3; i++) {
			hits[i] = ((KozaFitness) rated[i].fitness).hits;
			standardized[i] = ((KozaFitness) rated[i].fitness).standardizedFitness();
		}
		// The given ratings go to the first two individuals, and the third shows 3. By 1 − (hits −
		// 1) / 4, ratings 5, 1 and 3 give 0, 1 and 0.5.
		assertArrayEquals(new int[] {5, 1, 3}, hits);
		assertArrayEquals(new double[] {0.0, 1.0, 0.5}, standardized, 1e-9);
		// The elite of the next generation is the individual rated best
		assertTrue(Arrays.asList(State.population.subpops[0].individuals).contains(rated[0]));

		// With generations=2, the second Continue ends the run.
		assertFalse(Continue());
	}

	protected JFrame OpenDetail(JFrame window) throws Exception {
		// Picks the detail window class that belongs to the version under test.
		Class<? extends JFrame> detail = Problem == ec.app.IEAS.IEAS.class ? ec.app.IEAS.IEASImageDetailWindow.class : ec.app.COSC5P71_Proj.IEASImageDetailWindow.class;
		return Ui.OpenDetail(window, detail);
	}

	@Test
	public void DetailViewShowsTheTreesAndFiltersTheImage() throws Exception {
		JFrame detail = OpenDetail(Start("generations=1"));
		BufferedImage normal = Ui.Shown(detail);
		assertEquals(800, normal.getWidth());

		TreeNode root = (TreeNode) Ui.All(detail, JTree.class).get(0).getModel().getRoot();
		// The tree view has one subtree per channel, named Channel[R], Channel[G] and Channel[B].
		assertEquals(3, root.getChildCount());
		for (int i = 0; i < 3; i++)
			assertEquals("Channel[" + "RGB".charAt(i) + "]", root.getChildAt(i).toString());

		Ui.Click(Ui.Button(detail, "Channel[G]"));
		// The Channel[G] filter keeps only the green byte. The alpha byte that getRGB returns is
		// masked off before comparing.
		assertEquals(normal.getRGB(7, 9) & 0xff00, Ui.Shown(detail).getRGB(7, 9) & 0xffffff);
		Ui.Click(Ui.Button(detail, "Channels Show As Grayscale."));
		// Grayscale repeats the green value in all three bytes, so g = 0x40 gives 0x404040.
		int g = (normal.getRGB(7, 9) >> 8) & 0xff;
		assertEquals((g << 16) | (g << 8) | g, Ui.Shown(detail).getRGB(7, 9) & 0xffffff);

		// Multiple: the image at half size, then its R, G and B channels in the other quarters
		Ui.Click(Ui.Button(detail, "Multiple"));
		BufferedImage multi = Ui.Shown(detail);
		int c = multi.getRGB(10, 10) & 0xffffff;
		int r = c >> 16, b = c & 0xff;
		// Pixel (10, 10) lies in the half-size image at the upper left. The same offset in the
		// upper right quarter shows its red as grey, and in the lower right quarter its blue.
		assertEquals((r << 16) | (r << 8) | r, multi.getRGB(410, 10) & 0xffffff);
		assertEquals((b << 16) | (b << 8) | b, multi.getRGB(410, 410) & 0xffffff);
		Ui.Click(Ui.Button(detail, "Normal"));
		assertEquals(normal.getRGB(7, 9), Ui.Shown(detail).getRGB(7, 9));
	}

	/** Clicks the button and answers the file chooser with the file. */
	protected void SaveAs(AbstractButton button, File file) throws Exception {
		Ui.ClickLater(button);
		// The dialog awaited is the file chooser opened by the click.
		JFileChooser chooser = Ui.All(Ui.AwaitDialog(), JFileChooser.class).get(0);
		Ui.OnEdt(() -> {
			// The chooser is set and approved on the event thread, where Swing components are
			// meant to be changed.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** @return the message of the dialog shown, after pressing its button. */
	protected String Answer(String button) throws Exception {
		JDialog dialog = Ui.AwaitDialog();
		String message = Ui.All(dialog, JOptionPane.class).get(0).getMessage().toString();
		Ui.Click(Ui.Button(dialog, button));
		return message;
	}

	@Test
	public void SaveImageAndSaveTrees() throws Exception {
		JFrame detail = OpenDetail(Start("generations=1"));
		JTextField size = Ui.All(detail, JTextField.class).get(0);
		AbstractButton saveImage = Ui.Button(detail, "Save Image");
		File dir = Files.createTempDirectory("ieas").toFile();

		Ui.OnEdt(() -> size.setText("0"));
		Ui.ClickLater(saveImage);
		// Size 0 is rejected with an error, while 5001 only asks for confirmation.
		assertEquals("Exported image size should be a positive integer.", Answer("OK"));
		Ui.OnEdt(() -> size.setText("5001"));
		Ui.ClickLater(saveImage);
		// Answering No declines the large size, so nothing is saved.
		assertTrue(Answer("No").contains("pretty big"));

		Ui.OnEdt(() -> size.setText("300"));
		SaveAs(saveImage, new File(dir, "image"));
		assertEquals("Image saved.", Answer("OK"));
		// The saved file name has ".png" added to the name that was chosen.
		BufferedImage saved = ImageIO.read(new File(dir, "image.png"));
		assertEquals(300, saved.getWidth());
		// The 300-pixel save has the same corner pixel as the 800-pixel view.
		assertEquals(Ui.Shown(detail).getRGB(0, 0), saved.getRGB(0, 0));
		// Multiple, at an odd size
		Ui.Click(Ui.Button(detail, "Multiple"));
		Ui.OnEdt(() -> size.setText("301"));
		SaveAs(saveImage, new File(dir, "multiple"));
		assertEquals("Image saved.", Answer("OK"));
		assertEquals(301, ImageIO.read(new File(dir, "multiple.png")).getWidth());
		// The detail window is reused, with its filter
		Ui.Click(Ui.Button(detail, "Normal"));

		SaveAs(Ui.Button(detail, "Save Trees"), new File(dir, "trees"));
		assertEquals("Tree saved.", Answer("OK"));
		List<String> lines = Files.readAllLines(new File(dir, "trees.txt").toPath());
		// The root line carries a trailing space and is followed by a tab-indented node. There is
		// one Channel[ line for each of the three trees.
		assertEquals("Channel[R] ", lines.get(0));
		assertTrue(lines.get(1).matches("\t\\w+"));
		assertEquals(3, lines.stream().filter(l -> l.startsWith("Channel[")).count());
	}

	@Test
	public void SidePanelSettingsReachTheNextBreeding() throws Exception {
		JFrame window = Start("generations=2");
		List<JSpinner> spinners = Ui.All(window, JSpinner.class);
		// The spinners start at 70, 20 and 10 percent, with an elite of 1.
		assertEquals(List.of(70, 20, 10, 1), spinners.stream().map(JSpinner::getValue).toList());
		Individual[] rated = State.population.subpops[0].individuals;
		Rate(window, 5, 4);
		Ui.OnEdt(() -> {
			spinners.get(0).setValue(50);
			spinners.get(1).setValue(25);
			spinners.get(2).setValue(25);
			spinners.get(3).setValue(2);
		});
		assertTrue(Continue());

		BreedingSource[] sources = ((GPSpecies) State.population.subpops[0].species).pipe_prototype.sources;
		// The cumulative probabilities are 0.5, 0.5 + 0.25 = 0.75 and 1.0. An elite of 2 carries
		// both top-rated individuals into the next generation.
		assertArrayEquals(new double[] {0.5, 0.75, 1.0}, Arrays.stream(sources).mapToDouble(s -> s.probability).toArray(), 1e-9);
		assertEquals(2, ((SimpleBreeder) State.breeder).elite[0]);
		List<Individual> bred = Arrays.asList(State.population.subpops[0].individuals);
		assertTrue(bred.contains(rated[0]) && bred.contains(rated[1]));
		// The spinners keep the chosen values into the next generation.
		assertEquals(List.of(50, 25, 25, 2), Ui.All(window, JSpinner.class).stream().map(JSpinner::getValue).toList());
	}
}
