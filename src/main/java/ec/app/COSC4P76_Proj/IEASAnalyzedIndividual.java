/*
 * Computes a table of numeric image features from the inherited Rendering image, split over the
 * six regions of FeatureRegionType. Analyze converts every pixel to HSV, to YCbCr and to a 9-bit
 * quantized RGB code. It then derives a local binary pattern code from each pixel's luma and that
 * of its neighbours. For each region it copies these values into flat arrays and stores colour
 * moments, a Benford leading-digit deviation, per-bin LBP moments and histogram entropies through
 * SetFeature. The rendering arrays are fields filled by Analyze, and ComputeLBP reads the luma
 * array, so it is only valid after the first per-pixel pass.
 */
package ec.app.COSC4P76_Proj;

import ec.app.IEAS.IEASIndividual;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class IEASAnalyzedIndividual extends IEASIndividual 
{
	/**
	 * Indexed [region ordinal][feature ordinal], which gives 6 rows of 25 values.
	 */
	public double[][] Features = new double[FeatureRegionType.values().length][FeatureType.values().length];
	
	//
	//	Colour Spaces
	//	
	double[][][] Rendering_HSV;		// [w][h]([H,S,V])
	double[][][] Rendering_YCbCr;		// [w][h]([Y,Cb,Cr])
	int[][] Rendering_LBP;			// [w][h](Out)
	/**
	 * Each entry is 0..511, built from the top 3 bits of R, G and B.
	 */
	int[][] Rendering_RGB_Quantized;	// [w][h](Out)
		
	public IEASAnalyzedIndividual()
	{
		
	}
	
	/**
	 * Reads the cell that Analyze filled for this region and feature; before Analyze runs it is 0.
	 */
	public double GetFeature(FeatureRegionType region, FeatureType feature)
	{
		return Features[region.ordinal()][feature.ordinal()];
	}
	
	public void SetFeature(FeatureRegionType region, FeatureType feature, double value)
	{
		Features[region.ordinal()][feature.ordinal()] = value;
	}
	
	/**
	 * Each row is {x0, y0, x1, y1} as fractions of width and height, and row order must match the
	 * FeatureRegionType ordinals. The end bounds are exclusive.
	 */
	public static double[][] FeatureRegions =
		{
			{ 0.0, 0.0, 1.0, 1.0 },		// Full
			{ 0.0, 0.0, 0.5, 0.5 },		// UL
			{ 0.5, 0.0, 1.0, 0.5 },		// UR
			{ 0.5, 0.5, 1.0, 1.0 },		// BR
			{ 0.0, 0.5, 0.5, 1.0 },		// BL
			{ 0.25, 0.25, 0.75, 0.75 },	// Center
		};
	
	// Neighbour offsets { dx, dy } visited when building the 8-bit LBP code
	private static final int[][] LBP_Order = 
	{ 
		{ -1, -1 },	{ 0, -1 },	{ 1, -1 },
		{ -1, 0 },	{ 1, 0 },	{ -1, 1 },
		{ 0, 1 },	{ 1, 1 }
	};
	/**
	 * A neighbour sets its bit only if its luma exceeds the centre's by at least this much, so
	 * equal luma gives a 0 bit.
	 */
	private static final double LBP_Epsilon = 0.0001;
	/**
	 * Indexed by leading digit; entries 1..9 sum to 1.000. Entry 0 matches the always-zero count
	 * for digit 0, so it adds nothing to the delta.
	 */
	private static final double[] Benford_Distribution = new double[] { 0.0, 0.301, 0.176, 0.125, 0.097, 0.079, 0.067, 0.058, 0.051, 0.046 };
	
	public void Analyze()
	{
		// A bred copy shares its parent's array: give it its own
		Features = new double[FeatureRegionType.values().length][FeatureType.values().length];
		// Arrays are [x][y], width first, matching the loops below.
		Rendering_HSV = new double[Rendering.getWidth()][Rendering.getHeight()][3];
		Rendering_YCbCr = new double[Rendering.getWidth()][Rendering.getHeight()][3];
		Rendering_LBP = new int[Rendering.getWidth()][Rendering.getHeight()];
		Rendering_RGB_Quantized = new int[Rendering.getWidth()][Rendering.getHeight()];
		
		for(int x = 0; x < Rendering.getWidth(); ++x)
		{
			for(int y = 0; y < Rendering.getHeight(); ++y)
			{
				int argb = Rendering.getRGB(x, y);
				// The one-argument constructor ignores the alpha byte.
				Color pColor = new Color(argb);
				
				// Retrieve RGB values
				int r = pColor.getRed();
				int g = pColor.getGreen();
				int b = pColor.getBlue();
				
				// HSV Colour Space
				float[] colour_hsv = new float[3];
				// H, S and V each come out in [0,1]; the complexity step later scales them to 360,
				// 100 and 100 bins.
				Color.RGBtoHSB(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), colour_hsv);
				Rendering_HSV[x][y][0] = colour_hsv[0];
				Rendering_HSV[x][y][1] = colour_hsv[1];
				Rendering_HSV[x][y][2] = colour_hsv[2];
				
				// YCbCr, Y computed with Rec. 709 luma weights
				// Y => ( .213 * R ) + ( .715 * G ) + ( .072 * B )
				Rendering_YCbCr[x][y][0] = ( .213 * r ) + ( .715 * g ) + ( .072 * b );
				Rendering_YCbCr[x][y][1] = ( -.1146 * r ) - ( .3854 * g ) + ( .5 * b );
				Rendering_YCbCr[x][y][2] = ( .5 * r ) - ( .4542 * g ) - ( .0458 * b );
				
				int Q_r = (r >> 5) & 0x07;	// Get 3 bits
				int Q_g = (g >> 5) & 0x07;  // Get 3 bits
				int Q_b = (b >> 5) & 0x07;  // Get 3 bits
				// For example r=200, g=100, b=31 gives 6, 3 and 0, so the code is 6<<6 + 3<<3 + 0
				// = 408.
				int Q_argb = ( 0x00 ) + ( Q_r << 6 ) + ( Q_g << 3 ) + ( Q_b << 0 );
				Rendering_RGB_Quantized[x][y] = Q_argb;
			}
		}
		
		// LBP compares with the neighbours' luma, so all of it is computed first
		for(int x = 0; x < Rendering.getWidth(); ++x)
			for(int y = 0; y < Rendering.getHeight(); ++y)
				Rendering_LBP[x][y] = ComputeLBP(x,y);
		
		for(FeatureRegionType region : FeatureRegionType.values())
		{
			// The bounds are floored, so with width 101 the upper-left region ends at x=50 and the
			// upper-right one starts at 50, and the halves do not overlap.
			int x0 = (int) Math.floor(FeatureRegions[region.ordinal()][0] * Rendering.getWidth());
			int y0 = (int) Math.floor(FeatureRegions[region.ordinal()][1] * Rendering.getHeight());
			int x1 = (int) Math.floor(FeatureRegions[region.ordinal()][2] * Rendering.getWidth());
			int y1 = (int) Math.floor(FeatureRegions[region.ordinal()][3] * Rendering.getHeight());
			// The bounds are taken from the same floors used by the copy loops, so idx ends
			// exactly at datapoints.
			int datapoints = Math.abs(x1 - x0) * Math.abs(y1 - y0);
			
			double[] dataset_h = new double[datapoints];
			double[] dataset_s = new double[datapoints];
			double[] dataset_v = new double[datapoints];
			double[] dataset_y = new double[datapoints];
			int[] dataset_lbp = new int[datapoints];
			int[] dataset_rgb_quant = new int[datapoints];
			int idx = 0;
			
			// Copy the region's values into flat arrays
			for(int x = x0; x < x1; ++x)
			{
				for(int y = y0; y < y1; ++y)
				{
					dataset_h[idx] = Rendering_HSV[x][y][0];
					dataset_s[idx] = Rendering_HSV[x][y][1];
					dataset_v[idx] = Rendering_HSV[x][y][2];
					dataset_y[idx] = Rendering_YCbCr[x][y][0];
					dataset_lbp[idx] = Rendering_LBP[x][y];
					dataset_rgb_quant[idx] = Rendering_RGB_Quantized[x][y];
					++idx;
				}
			}
			
			// Statistical moments of the H, S and V channels
			Moments moments_h = new Moments(dataset_h);
			Moments moments_s = new Moments(dataset_s);
			Moments moments_v = new Moments(dataset_v);
			SetFeature(region, FeatureType.Colour_H_Mean, moments_h.Mean);
			SetFeature(region, FeatureType.Colour_H_StdDev, moments_h.StdDev);
			SetFeature(region, FeatureType.Colour_H_Skew, moments_h.Skew);
			SetFeature(region, FeatureType.Colour_S_Mean, moments_s.Mean);
			SetFeature(region, FeatureType.Colour_S_StdDev, moments_s.StdDev);
			SetFeature(region, FeatureType.Colour_S_Skew, moments_s.Skew);
			SetFeature(region, FeatureType.Colour_V_Mean, moments_v.Mean);
			SetFeature(region, FeatureType.Colour_V_StdDev, moments_v.StdDev);
			SetFeature(region, FeatureType.Colour_V_Skew, moments_v.Skew);
			
			//
			//	Compute Benford Distance for the lightness (Y)
			//
			SetFeature(region, FeatureType.Benford_Lightness, ComputeBenfordDelta(dataset_y));
			
			//
			//	Compute LBP Values
			//
			int LBP_Bin_Count = 4;
			int LBP_Bin_Range = 256 / LBP_Bin_Count;
			List<Double> LBP_Bin_1 = new ArrayList<Double>();
			List<Double> LBP_Bin_2 = new ArrayList<Double>();
			List<Double> LBP_Bin_3 = new ArrayList<Double>();
			List<Double> LBP_Bin_4 = new ArrayList<Double>();
			for(int point : dataset_lbp)
			{
				if(point < 1 * LBP_Bin_Range)
					LBP_Bin_1.add(Double.valueOf(point));
				else if(point < 2 * LBP_Bin_Range)
					LBP_Bin_2.add(Double.valueOf(point));
				else if(point < 3 * LBP_Bin_Range)
					LBP_Bin_3.add(Double.valueOf(point));
				else
					LBP_Bin_4.add(Double.valueOf(point));
			}
			// An empty bin becomes an empty array here. The 0.0 default would only replace null
			// elements, and none are added.
			Moments moments_lbp1 = new Moments(ArrayUtils.toPrimitive(LBP_Bin_1.toArray(new Double[0]), 0.0));
			Moments moments_lbp2 = new Moments(ArrayUtils.toPrimitive(LBP_Bin_2.toArray(new Double[0]), 0.0));
			Moments moments_lbp3 = new Moments(ArrayUtils.toPrimitive(LBP_Bin_3.toArray(new Double[0]), 0.0));
			Moments moments_lbp4 = new Moments(ArrayUtils.toPrimitive(LBP_Bin_4.toArray(new Double[0]), 0.0));
			SetFeature(region, FeatureType.LBP_Bin1_Mean, moments_lbp1.Mean);
			SetFeature(region, FeatureType.LBP_Bin1_StdDev, moments_lbp1.StdDev);
			SetFeature(region, FeatureType.LBP_Bin2_Mean, moments_lbp2.Mean);
			SetFeature(region, FeatureType.LBP_Bin2_StdDev, moments_lbp2.StdDev);
			SetFeature(region, FeatureType.LBP_Bin3_Mean, moments_lbp3.Mean);
			SetFeature(region, FeatureType.LBP_Bin3_StdDev, moments_lbp3.StdDev);
			SetFeature(region, FeatureType.LBP_Bin4_Mean, moments_lbp4.Mean);
			SetFeature(region, FeatureType.LBP_Bin4_StdDev, moments_lbp4.StdDev);
			
			//
			//	Compute Complexity Measurements
			//
			SetFeature(region, FeatureType.Complexity_H, ComputeComplexity(dataset_h, 360));
			SetFeature(region, FeatureType.Complexity_S, ComputeComplexity(dataset_s, 100));
			SetFeature(region, FeatureType.Complexity_V, ComputeComplexity(dataset_v, 100));
			SetFeature(region, FeatureType.Complexity_RGB, ComputeComplexity(dataset_rgb_quant, 512));
			SetFeature(region, FeatureType.Complexity_Y709, ComputeComplexity(Arrays.stream(dataset_y).map(y -> y / 256).toArray(), 256));

			//
			//	Order Fractal Compression
			//
			SetFeature(region, FeatureType.Order_FractalCompression, 0);
			
			//
			//	Compute Machado Cardoso
			//
			SetFeature(region, FeatureType.Metric_MachadoCardoso, 0);
		}
	}
	
	/**
	 * Builds an 8-bit code with one bit per neighbour in LBP_Order order. The first neighbour ends
	 * up in bit 7 and the last in bit 0. With only the lower-right neighbour brighter the result
	 * is 1; with only the upper-left one it is 128.
	 */
	private int ComputeLBP(int x, int y)
	{
		int LBP = 0;
		for(int i = 0; i < LBP_Order.length; ++i)
		{
			// The shift runs before the bounds check, so a neighbour outside the image still takes
			// up its bit position, and that bit stays 0.
			LBP = LBP << 1;
			
			int posX = x + LBP_Order[i][0];
			int posY = y + LBP_Order[i][1];
			if(posX < 0 || posX >= Rendering.getWidth() || posY < 0 || posY >= Rendering.getHeight())
			{
				// Outside of bounds!
				continue;
			}
			
			// 
			//	Compute LBP Pixel, using Luminosity (Y)
			//
			double PosVal = Rendering_YCbCr[posX][posY][0];
			double CenVal = Rendering_YCbCr[x][y][0];
			if((PosVal - CenVal) >= LBP_Epsilon)
				LBP++;
		}
		
		return LBP;
	}
	
	/**
	 * Finds the first nonzero digit of each |value|'s decimal string and returns the sum of
	 * absolute differences between the observed digit frequencies and Benford's. The result lies
	 * in 0..2. It is 0.0 when no value is usable.
	 */
	private double ComputeBenfordDelta(double[] vals)
	{
		int validSamples = 0;
		double[] firstDigitFrequencies = new double[10];
		for(int i = 0; i < vals.length; ++i)
		{
			double val = Math.abs(vals[i]);
			
			if(val == 0 || Double.isInfinite(val) || Double.isNaN(val))
				continue;
			
			// For 0.0345 the scan skips '0', '.' and '0' and takes 3. Scientific forms such as
			// "1.5E7" yield 1.
			String numStr = String.valueOf(val);
			for(int c = 0; c < numStr.length(); ++c)
			{
				char digitStr = numStr.charAt(c);
				if(digitStr == '0' || !Character.isDigit(digitStr))
					continue;
				
				int digit = Integer.valueOf(digitStr + "");
				firstDigitFrequencies[digit]++;
				validSamples++;
				break;
			}
		}
		
		if(validSamples == 0)
			return 0.0;
		
		double measure = 0.0;
		for(int i = 0; i <= 9; ++i)
		{
			firstDigitFrequencies[i] /= validSamples;
			measure += Math.abs(firstDigitFrequencies[i] - Benford_Distribution[i]);
		}
		
		return measure;
	}
	
	/**
	 * Maps values expected in [0,1] onto bin indices and clamps them. For example H=0.5 with 360
	 * bins gives 180, and 1.0 would give 360, which is clamped to 359.
	 */
	private double ComputeComplexity(double vals[], int bins)
	{
		int[] intVals = new int[vals.length];
		for(int i = 0; i < vals.length; ++i)
		{
			intVals[i] = (int)Math.floor(vals[i] * bins);
			if(intVals[i] >= bins)
				intVals[i] = bins - 1;
			if(intVals[i] < 0)
				intVals[i] = 0;
		}
		
		return ComputeComplexity(intVals, bins);
	}
	
	/**
	 * Returns the Shannon entropy of the value histogram in natural-log units, at most ln(bins);
	 * 512 equally filled bins give about 6.24.
	 */
	private double ComputeComplexity(int vals[], int bins)
	{
		double[] frequencies = new double[bins];
		for(int i = 0; i < vals.length; ++i)
		{
			// Values outside [0,bins) are not counted, yet they still enlarge the denominator
			// below.
			if(vals[i] >= 0 && vals[i] < bins)
				frequencies[vals[i]]++;
		}
		
		double entropy = 0;
		for(int i = 0; i < bins; ++i)
		{
			frequencies[i] /= vals.length;
			// Empty bins are skipped because 0 * log(0) evaluates to NaN in floating point.
			if(frequencies[i] == 0)
				continue;
			
			entropy += (frequencies[i] * Math.log(frequencies[i]));
		}
		
		entropy = -entropy;
		
		return entropy;
	}
}
