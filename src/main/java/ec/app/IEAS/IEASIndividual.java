package ec.app.IEAS;

import ec.gp.GPIndividual;

import java.awt.image.BufferedImage;

/**
 * @details Special Individual class to hold rendering of itself,
 *          to simplify the rating process.
 */
public class IEASIndividual extends GPIndividual {
    /**
     * Image shown for rating. Its size also sets the rating component's size.
     */
    public BufferedImage Rendering;
}
