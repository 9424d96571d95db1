/*
 * Serializable group of per-zone progress entries under one date string.
 */
package com.melvavia.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class PiviByProgressAnalysisResult implements Serializable {
	public String date						= "";
	public ArrayList<PiviByProgressAnalysisDataResult> arrayProgressdata = null;
	
	/**
	 * Replaces the null default with an empty list so entries can be added at once.
	 */
	public PiviByProgressAnalysisResult() {
		arrayProgressdata= new ArrayList<PiviByProgressAnalysisDataResult>(); 
	}
	
}
