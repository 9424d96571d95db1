/*
 * Plain holder of a zone with its percentage and count as strings.
 */
package com.melvavia.Model;

public class PieAnalysisResult {

	public String zone		= "";
	public String percentage= "";
	public String count	    = "";
}
