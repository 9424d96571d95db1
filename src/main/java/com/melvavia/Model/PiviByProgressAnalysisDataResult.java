/*
 * Plain holder pairing a zone with its total record count string.
 */
package com.melvavia.Model;

public class PiviByProgressAnalysisDataResult {
	public String zone			= "";
	public String total_record   ="";
}
