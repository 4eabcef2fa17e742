/*
 * Computes a dataset's population mean, standard deviation (dividing by n) and skewness. The three
 * steps must run in that order, because each later one uses earlier results. For {1,2,3} this
 * gives mean 2, deviation about 0.816 and skew 0. An empty array, or one where all values are
 * equal, makes the results NaN.
 */
package ec.app.COSC4P76_Proj;

public class Moments {
	public double Mean = 0;
	public double StdDev = 0;
	public double Skew = 0;
	
	public Moments(double[] dataset){
		FindMean(dataset);
		FindStdDev(dataset);
		FindSkew(dataset);
	}
	
	private void FindMean(double[] dataset){
		for (int i = 0; i < dataset.length; i++){
			Mean += dataset[i];
		}
		Mean = Mean / (double)dataset.length;
	}
	
	private void FindStdDev(double[] dataset){
		for (int i = 0; i < dataset.length; i++){
			StdDev += Math.pow(Mean - dataset[i], 2.0);
		}
		StdDev = StdDev / (double)dataset.length;
		StdDev = Math.sqrt(StdDev);
	}
	
	private void FindSkew(double[] dataset){
		for (int i = 0; i < dataset.length; i++){
			Skew += Math.pow(dataset[i] - Mean, 3.0);
		}
		Skew = Skew / ((double)dataset.length * Math.pow(StdDev, 3.0));
	}
}
