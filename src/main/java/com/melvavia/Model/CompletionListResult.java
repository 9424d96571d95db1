/*
 * Serializable holder of a start date and a total task count.
 */
package com.melvavia.Model;

import java.io.Serializable;

public class CompletionListResult implements Serializable {
    public String start_date = "";
    public String total_task = "";
}
