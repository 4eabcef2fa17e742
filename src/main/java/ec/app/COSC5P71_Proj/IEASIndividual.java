/*
 * GP individual that also carries Rendering, the image shown for rating.
 */
package ec.app.COSC5P71_Proj;

import ec.gp.GPIndividual;

import java.awt.image.BufferedImage;

public class IEASIndividual extends GPIndividual {
	public BufferedImage Rendering;
}
