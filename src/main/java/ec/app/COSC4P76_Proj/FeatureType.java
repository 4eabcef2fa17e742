package ec.app.COSC4P76_Proj;

/**
 * Ordinals index the second dimension of Features. The four LBP bins match the bin count of 4 that
 * Analyze uses.
 */
public enum FeatureType 
{
	Colour_H_Mean,
	Colour_H_StdDev,
	Colour_H_Skew,
	Colour_S_Mean,
	Colour_S_StdDev,
	Colour_S_Skew,
	Colour_V_Mean,
	Colour_V_StdDev,
	Colour_V_Skew,
	Benford_Lightness,
	LBP_Bin1_Mean,		// 0 --> 1 * (256 / LBP Bin Count)
	LBP_Bin2_Mean,		// 1 * (256 / LBP Bin Count) --> 2 * (256 / LBP Bin Count)
	LBP_Bin3_Mean,		// 2 * (256 / LBP Bin Count) --> 3 * (256 / LBP Bin Count)
	LBP_Bin4_Mean,		// 3 * (256 / LBP Bin Count) --> 256	
	LBP_Bin1_StdDev,		// 0 --> 1 * (256 / LBP Bin Count)
	LBP_Bin2_StdDev,		// 1 * (256 / LBP Bin Count) --> 2 * (256 / LBP Bin Count)
	LBP_Bin3_StdDev,		// 2 * (256 / LBP Bin Count) --> 3 * (256 / LBP Bin Count)
	LBP_Bin4_StdDev,		// 3 * (256 / LBP Bin Count) --> 256	
	Complexity_H,
	Complexity_S,
	Complexity_V,
	Complexity_RGB,
	Complexity_Y709,
	Order_FractalCompression,
	Metric_MachadoCardoso;
}
