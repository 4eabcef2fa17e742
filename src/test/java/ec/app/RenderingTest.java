/*
 * Builds small GP trees by hand and checks them. It evaluates single nodes at a chosen x and y
 * through version 1's problem, and checks pixel by pixel the images that each version's
 * RenderImage draws. Node and Trees attach children and roots directly. Each render test draws a
 * colour image from an individual with three trees, then swaps in one tree to draw a grey image.
 */
package ec.app;

import static org.junit.Assert.assertEquals;

import ec.app.COSC5P71_Proj.DoubleData;
import ec.app.COSC5P71_Proj.Func_Conditional;
import ec.app.COSC5P71_Proj.Func_Math;
import ec.app.IEAS.MultiData;
import ec.gp.GPNode;
import ec.gp.GPTree;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** The function set and the rendering of both problems. */
public class RenderingTest {
	/**
	 * Replaces the node's children with the given array and returns the node, so whole trees can
	 * be written as one nested expression.
	 */
	static GPNode Node(GPNode node, GPNode... children) {
		node.children = children;
		return node;
	}

	static GPTree[] Trees(GPNode... roots) {
		GPTree[] trees = new GPTree[roots.length];
		for (int i = 0; i < roots.length; i++) {
			trees[i] = new GPTree();
			trees[i].child = roots[i];
		}
		return trees;
	}

	static GPNode X() { return Node(new ec.app.COSC5P71_Proj.Func_Terminal.X()); }
	static GPNode Y() { return Node(new ec.app.COSC5P71_Proj.Func_Terminal.Y()); }

	/**
	 * Only the problem's current position is set; state, stack and individual go in as null, and
	 * the result is read from the DoubleData's x.
	 */
	static double Eval(GPNode node, double x, double y) {
		ec.app.COSC5P71_Proj.IEAS problem = new ec.app.COSC5P71_Proj.IEAS();
		problem.Current_Pos_X = x;
		problem.Current_Pos_Y = y;
		DoubleData data = new DoubleData();
		node.eval(null, 0, data, null, null, problem);
		return data.x;
	}

	@Test
	public void MathNodesAndIfGT() {
		assertEquals(0.8, Eval(Node(new Func_Math.Add(), X(), Y()), 0.6, 0.2), 1e-9);
		assertEquals(0.4, Eval(Node(new Func_Math.Sub(), X(), Y()), 0.6, 0.2), 1e-9);
		assertEquals(0.12, Eval(Node(new Func_Math.Mul(), X(), Y()), 0.6, 0.2), 1e-9);
		assertEquals(3.0, Eval(Node(new Func_Math.Div(), X(), Y()), 0.6, 0.2), 1e-9);
		// A zero divisor gives 1.0 here: 0.6 / 0.0 yields 1.
		assertEquals(1.0, Eval(Node(new Func_Math.Div(), X(), Y()), 0.6, 0.0), 1e-9);
		// IfGT(a, b, c, d): c when a > b, else d
		GPNode ifgt = Node(new Func_Conditional.IfGT(), X(), Y(), Node(new Func_Math.Add(), X(), X()), Y());
		assertEquals(1.2, Eval(ifgt, 0.6, 0.2), 1e-9);
		// 0.6 is not greater than 0.6, so the fourth child, Y, is returned.
		assertEquals(0.6, Eval(ifgt, 0.6, 0.6), 1e-9);
		assertEquals(4, ifgt.expectedChildren());
		assertEquals(2, new Func_Math.Add().expectedChildren());
	}

	/** Pixel x of 4 is at -1 + x / 2: R = X, G = Y, B = X * Y, each clamped to [0, 1] and taken to 0..255. */
	static void AssertColours(BufferedImage colour, BufferedImage grey) {
		assertEquals(4, colour.getWidth());
		// Pixel (0, 0) sits at x = y = -1, so R and G clamp to 0 while B = 1 gives 0xff. At (3,
		// 3), x = y = 0.5 gives 0x80 for R and G, and B = 0.25 gives 0x40.
		assertEquals(0x0000ff, colour.getRGB(0, 0) & 0xffffff);
		assertEquals(0x800000, colour.getRGB(3, 0) & 0xffffff);
		assertEquals(0x808040, colour.getRGB(3, 3) & 0xffffff);
		assertEquals(0x000000, colour.getRGB(2, 2) & 0xffffff);
		// With one tree the value goes to all three channels: x = 0.5 at column 3 gives 0x80 each.
		assertEquals(0x808080, grey.getRGB(3, 0) & 0xffffff);
		assertEquals(0x000000, grey.getRGB(1, 3) & 0xffffff);
	}

	@Test
	public void Version1RendersTheTreesAsChannels() {
		ec.app.COSC5P71_Proj.IEAS problem = new ec.app.COSC5P71_Proj.IEAS();
		problem.input = new DoubleData();
		ec.app.COSC5P71_Proj.IEASIndividual ind = new ec.app.COSC5P71_Proj.IEASIndividual();
		ind.trees = Trees(X(), Y(), Node(new Func_Math.Mul(), X(), Y()));
		BufferedImage colour = problem.RenderImage(null, ind, 0, 0, 4);
		// The same individual with a single tree now renders the grey image.
		ind.trees = Trees(X());
		AssertColours(colour, problem.RenderImage(null, ind, 0, 0, 4));
	}

	@Test
	public void Version2RendersTheTreesAsChannels() {
		ec.app.IEAS.IEAS problem = new ec.app.IEAS.IEAS();
		problem.input = new MultiData();
		GPNode x = Node(new ec.app.IEAS.Func_Terminal.X()), y = Node(new ec.app.IEAS.Func_Terminal.Y());
		ec.app.IEAS.IEASIndividual ind = new ec.app.IEAS.IEASIndividual();
		ind.trees = Trees(x, y, Node(new Func_Math.Mul(), x, y));
		BufferedImage colour = problem.RenderImage(null, ind, 0, 0, 4);
		ind.trees = Trees(x);
		AssertColours(colour, problem.RenderImage(null, ind, 0, 0, 4));
	}
}
