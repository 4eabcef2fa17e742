/*
 * Six image regions; their ordinals pick rows in the per-region feature and bounds tables.
 */
package ec.app.COSC4P76_Proj;

public enum FeatureRegionType
{
	Full,
	UpperLeft,
	UpperRight,
	BottomRight,
	BottomLeft,
	Center;
}
