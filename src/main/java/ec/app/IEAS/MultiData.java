package ec.app.IEAS;

import ec.app.COSC5P71_Proj.DoubleData;

/**
 * The value passed between the nodes of a tree. It is version 1's
 * DoubleData, so that one function set serves both versions.
 */
@SuppressWarnings("serial")
public class MultiData extends DoubleData
{
	/**
	 * @return The value held.
	 */
	public double GetD()
	{
		return x;
	}
}
