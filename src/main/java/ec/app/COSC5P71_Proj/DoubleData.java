/*
 * Holds the one double that tree nodes pass between them; copyTo copies it.
 */
package ec.app.COSC5P71_Proj;

import ec.gp.GPData;

public class DoubleData extends GPData {
	public double x;

	public void copyTo(final GPData gpd) {
		((DoubleData) gpd).x = x;
	}
}
