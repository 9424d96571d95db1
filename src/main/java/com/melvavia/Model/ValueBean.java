/*
 * Serializable container for a task list, integer-keyed maps of task and completion lists, and
 * progress-analysis entries.
 */
package com.melvavia.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ValueBean implements Serializable {
    public ArrayList<TaskListResult> objListtask = null;
    public HashMap<Integer, ArrayList<TaskListResult>> objList;
    public HashMap<Integer, ArrayList<CompletionListResult>> objList1;
    public ArrayList<PiviByProgressAnalysisResult> objListProgressAnalysis = null;

    /**
     * Only the two lists are created here; both maps stay null until a caller assigns them.
     */
    public ValueBean() {
        objListtask = new ArrayList<TaskListResult>();
        objListProgressAnalysis = new ArrayList<PiviByProgressAnalysisResult>();
    }
}
