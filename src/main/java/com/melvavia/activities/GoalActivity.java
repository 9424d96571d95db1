/*
 * Lists the user's goals fetched from the goal API, with filters for status, due date and created
 * date. The user can sort the list by due date, add, edit and delete goals, and export the fetched
 * goals to an .xls file. callApi(1) fetches using the current filter fields and callApi(2) deletes
 * the goal at lastPos; both answer through onResponse, which tells them apart by tag.
 * Initialization runs in onCreate and again in onResume, so the views, the filter dialog and the
 * list are rebuilt and the goals are fetched again each time the screen resumes.
 */
package com.melvavia.activities;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.melvavia.Model.GoalListResult;
import com.melvavia.R;
import com.melvavia.adapter.GoalListAdapter;
import com.melvavia.api.DeleteGoalAPI;
import com.melvavia.api.GetGoalDataAPI;
import com.melvavia.custom.AlertDailogView;
import com.melvavia.data.Constant;
import com.melvavia.data.Utils;
import com.melvavia.volley.ResponseListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jxl.Cell;
import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class GoalActivity extends AppCompatActivity implements ResponseListener,View.OnClickListener {
	ListView goalListview;
	GoalListAdapter goallistAdapter = null;
	private List<GoalListResult> goalList = null;
	private RelativeLayout rl_error_msg = null;
	private TextView txtSearchCountMessage;
	private TextView tv_error_msg = null;
	private GetGoalDataAPI goalAPI = null;
	private DeleteGoalAPI deleteGoalAPI = null;

	/**
	 * Position in the adapter's list of the goal last picked for edit or delete, and -1 until one
	 * is picked. callApi(2) and the delete response both index with it, so it must still point to
	 * that goal when the response arrives.
	 */
	int lastPos = -1;

	private Dialog dailogFilter = null;
	private ImageView ivToolSearch = null;
	private ImageView ivSorting = null;
	private TextView tvDueDate = null;
	private TextView tvCreatedDate = null;
	private Spinner  spStatus = null;
	/**
	 * Position 0 is a placeholder. Positions 1 to 3 become filter IDs "0", "1" and "2" by
	 * subtracting one, and "2" (All) is later sent as an empty string.
	 */
	String[] Status = {"Status","Incompleted", "Complete","All"};
	/**
	 * Starts at "0", which matches "Incompleted", the entry the spinner selects by default. The
	 * date filters stay empty until the filter dialog is applied.
	 */
	String statusdailogID = "0";
	String statusdailogduedate = "";
	String statusdailogcreateddate = "";
	private RelativeLayout llApply = null;

    private FloatingActionMenu fam;

    private FloatingActionButton fab_add;
    private FloatingActionButton fab_export;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goal);
		Utils.addActivities(
				"GoalActivity",this);
		Initialization();
	}

	private void Initialization() {
		goalListview = (ListView) findViewById(R.id.goal_listview);
		rl_error_msg = (RelativeLayout) findViewById(R.id.rl_error_msg);
		tv_error_msg = (TextView) findViewById(R.id.tv_error_msg);
		txtSearchCountMessage  = (TextView) findViewById(R.id.txtSearchCountMessage);
		ivToolSearch = (ImageView)findViewById(R.id.ivToolSearch);
		ivSorting = (ImageView)findViewById(R.id.ivSorting);

		ivToolSearch.setOnClickListener(this);
		// Tag 0 means the next tap sorts by due date descending; each tap flips the tag.
		ivSorting.setTag(0);
		ivSorting.setOnClickListener(this);
		goalList = new ArrayList<GoalListResult>();
		

		//Creating New Floating Button Start
        fam = (FloatingActionMenu) findViewById(R.id.fab_menu);
        fab_add = (FloatingActionButton) findViewById(R.id.fab_add);
        fab_export = (FloatingActionButton) findViewById(R.id.fab_export);
        //Creating New Floating Button End

		setDialogFilter();
		callApi(1);
	}
	public void callApi(int i) {
		Utils.showProgressDailog(this);
		if(i == 1){
			if (goalAPI == null) {
				goalAPI = new GetGoalDataAPI(this, this);
			}
			goalAPI.execute(statusdailogID, statusdailogduedate, statusdailogcreateddate, true);
		} else if(i == 2){
			if (deleteGoalAPI == null) {
				deleteGoalAPI = new DeleteGoalAPI(this, this);
			}
			// Sends the goalId and tempId of the row at lastPos, so the adapter must exist, which
			// means a non-empty list must have been loaded.
			deleteGoalAPI.execute(goallistAdapter.eventList.get(lastPos).goalId, goallistAdapter.eventList.get(lastPos).tempId);
			
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 500 is used for both add and edit. A RESULT_OK from either is passed on to this
		// activity's own caller; the list itself is fetched again by onResume.
		if(requestCode==500)
			if(resultCode==RESULT_OK)
				setResult(RESULT_OK);

	}

    private void closeFloatingButton()
    {
        if(fam.isOpened())
        {
            fam.close(true);
        }
    }

    public void btnfabadd(View v)
    {
        Intent i = new Intent(this, AddGoalActivity.class);
        startActivityForResult(i, 500);

        closeFloatingButton();
    }

    public void btnfabexport(View v)
    {
        closeFloatingButton();

		// Exports goalAPI.objGoalList as last fetched, so a successful non-empty fetch must have
		// come first.
		if (goalAPI != null && goalAPI.objGoalList != null && goalAPI.objGoalList.size() > 0) {

			GoalExport goalExport = new GoalExport();
			// The argument is ignored, because doInBackground never reads its params.
			goalExport.execute("url");

		}else
		{
			Toast.makeText(this,"No Task Found",Toast.LENGTH_SHORT).show();
		}
    }

	/**
	 * onPreExecute picks the output file and prepares the notification on the UI thread.
	 * doInBackground writes the workbook and records any error in failed, and onPostExecute
	 * reports the result in the notification.
	 */
	private class GoalExport extends AsyncTask<String, Integer, Void> {
		NotificationCompat.Builder mBuilder;
		NotificationManager mNotifyManager;
		File file = null;
		/** Set when the file could not be written or closed. */
		boolean failed = false;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Random ran = new Random();

			// nextInt(15) + 65 gives 65 to 79, so the name runs from Goal65.xls to Goal79.xls, and
			// names can repeat across exports.
			int fileNumber = ran.nextInt(15) + 65;

			String Fnamexls = "Goal" + fileNumber + ".xls";
			File f = new File(Environment.getExternalStorageDirectory(),"/PiVI");
			f.mkdirs();
			file = new File(f, Fnamexls);

			Intent notificationIntent = new Intent();
			notificationIntent.setAction(Intent.ACTION_VIEW);

			// Tapping the notification asks for an app that handles the Excel MIME type to open
			// the exported file.
			notificationIntent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
			PendingIntent intent = PendingIntent.getActivity(GoalActivity.this, 0, notificationIntent, 0);

			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(GoalActivity.this);
			mBuilder.setContentTitle("File Download")
					.setContentIntent(intent)
					.setContentText("Download in progress")
					.setSmallIcon(R.drawable.logo)
					.setAutoCancel(true);

			mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

			// Clears this app's earlier notifications, such as the one from a previous export,
			// before a new one is posted.
			mNotifyManager.cancelAll();

			Toast.makeText(GoalActivity.this, "Downloading the file", Toast.LENGTH_LONG).show();


		}

		@Override
		protected Void doInBackground(String... params) {
			try {

					WorkbookSettings wbSettings = new WorkbookSettings();
					wbSettings.setLocale(new Locale("en", "EN"));
					WritableWorkbook workbook = null;
					try {
						workbook = Workbook.createWorkbook(file, wbSettings);

						WritableFont times10ptBoldUnderline = new WritableFont(
								WritableFont.ARIAL, 10);
						times10ptBoldUnderline
								.setBoldStyle(WritableFont.BOLD);
						// Cells take palette colours, so a palette slot is set to the app colour.
						int appColor = getResources().getColor(R.color.appColor);
						workbook.setColourRGB(Colour.OCEAN_BLUE, Color.red(appColor), Color.green(appColor), Color.blue(appColor));
						times10ptBoldUnderline.setColour(Colour.OCEAN_BLUE);

						WritableCellFormat timesBoldUnderline = new WritableCellFormat(
								times10ptBoldUnderline);

						// complete border
						timesBoldUnderline.setBorder(Border.ALL,
								BorderLineStyle.THICK);

						// Create a sheet
						int sheetIndex = 0;
						WritableSheet sheet = workbook.createSheet("Tasks",
								sheetIndex);
						// Headers go in row 0, and goal i is written to row i + 1 in columns 0 to
						// 2 (title, due date, task count). For example, the third goal (i = 2)
						// lands in row 3.
						Label labelGoals = new Label(0, 0, "Goals",
								timesBoldUnderline);
						Label labelDueDate = new Label(1, 0, "Due Date",
								timesBoldUnderline);
						Label labelTaskCount = new Label(2, 0, "Tasks Count  ",
								timesBoldUnderline);

						WritableFont times10pt = new WritableFont(
								WritableFont.TIMES, 10);
						times10pt.setBoldStyle(WritableFont.NO_BOLD);

						WritableCellFormat timesBoldRecords = new WritableCellFormat(
								times10pt);
						// creating cells
						for (int i = 0; i <= goalAPI.objGoalList.size() - 1; i++) {
							Label label = new Label(0, i + 1, goalAPI.objGoalList.get(i).getGoaltitle(),
									timesBoldRecords);

							Label label1 = new Label(1, i + 1, goalAPI.objGoalList.get(i).getDuedate(),
									timesBoldRecords);

							Label label2 = new Label(2, i + 1, goalAPI.objGoalList.get(i).getTaskcount(),
									timesBoldRecords);


							sheet.addCell(label);
							sheet.addCell(label1);
							sheet.addCell(label2);
						}

						// Each Label carries its own column and row, so adding the headers after
						// the data does not move them. Auto-fit runs last so column widths take
						// both headers and data into account.
						try {
							// Adding cells
							sheet.addCell(labelDueDate);
							sheet.addCell(labelTaskCount);
							sheet.addCell(labelGoals);
							sheetAutoFitColumns(sheet);
						} catch (RowsExceededException e) {
							e.printStackTrace();
						} catch (WriteException e) {
							e.printStackTrace();
						}

						// write() must come before close(); the IOException catch covers creating
						// and writing the file, and the finally closes it even when a cell or
						// write() fails.
						workbook.write();
					} catch (IOException e) {
						failed = true;
						e.printStackTrace();
					} finally {
						try {
							if (workbook != null)
								workbook.close();
						} catch (WriteException e) {
							failed = true;
							e.printStackTrace();
						}
					}

			} catch (Exception ex) {
				failed = true;
				ex.printStackTrace();
			}

			return null;


		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mBuilder.setProgress(100, progress[0], false);
			mNotifyManager.notify(0, mBuilder.build());
		}

		@Override
		protected void onPostExecute(Void result) {

			// When the loop is finished, updates the notification
			mBuilder.setContentText(failed ? "Download failed" : "Download complete");
			// Removes the progress bar
			mBuilder.setProgress(0, 0, false);
			// Posted under id 0, the same id onProgressUpdate uses, so this status replaces any
			// progress notification.
			mNotifyManager.notify(0, mBuilder.build());
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the full setup again, so every return to the foreground rebuilds the filter dialog,
        // resets the sort tag to 0 and starts a new fetch. The statusdailog fields are not reset,
        // so the last applied filter is kept.
        Initialization();
    }

	@Override
	public void onResponse(String tag, Constant.API_RESULT result,Object obj) {
		Utils.dismissProgressDailog();
		if (tag == "goallist") {
			if (result == Constant.API_RESULT.SUCCESS) {
				// goalList is a separate list, used only to check for results and to guard
				// sorting; the adapter gets objGoalList itself.
				goalList = new ArrayList<GoalListResult>();
				goalList.addAll(goalAPI.objGoalList);

				if (goalList != null && goalList.size() > 0) {
					rl_error_msg.setVisibility(View.GONE);
					goalListview.setVisibility(View.VISIBLE);

					goallistAdapter = new GoalListAdapter(this, goalAPI.objGoalList);
					goalListview.setAdapter(goallistAdapter);
					goallistAdapter.notifyDataSetChanged();
					txtSearchCountMessage.setVisibility(View.VISIBLE);
					// Shows the adapter's row count in the total-results message.
					txtSearchCountMessage.setText(String.format(getResources().getString(R.string.Total_result_count_is), ""+goallistAdapter.eventList.size()));

				} else {
					txtSearchCountMessage.setVisibility(View.GONE);
					goalListview.setVisibility(View.GONE);
					rl_error_msg.setVisibility(View.VISIBLE);
					tv_error_msg.setText(getResources().getString(R.string.error_message));
				}
			} else {
				txtSearchCountMessage.setVisibility(View.GONE);
				goalListview.setVisibility(View.GONE);
				rl_error_msg.setVisibility(View.VISIBLE);
				tv_error_msg.setText(getResources().getString(R.string.error_message));
			}
		} else if (tag == "delete_goal") {
			if(result==Constant.API_RESULT.SUCCESS) {
				setResult(RESULT_OK);
				// Removes the row at lastPos locally instead of fetching again, and sets RESULT_OK
				// so the caller knows the data changed. A failed delete leaves the list and
				// message unchanged.
				goallistAdapter.eventList.remove(lastPos);
				goallistAdapter.notifyDataSetChanged();
				goalListview.invalidateViews();
				// The count message is hidden once the last goal is deleted.
				txtSearchCountMessage.setVisibility(goallistAdapter.eventList.size() > 0 ? View.VISIBLE : View.GONE);
				txtSearchCountMessage.setText(String.format(getResources().getString(R.string.Total_result_count_is), "" + goallistAdapter.eventList.size()));
			}
		}
	}

	public void btnIvBack(View v) {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivToolSearch: {
				if (dailogFilter != null) {
					dailogFilter.show();
				}
				break;
			}
			case R.id.ivSorting: {

				// The guard checks the last fetched goalList, but the sort is applied to the
				// adapter's list.
				if(goalList != null && goalList.size() > 0) {
					if (Integer.parseInt(ivSorting.getTag().toString()) == 0) {
						// Compares due dates as text, ignoring case, not as parsed dates. The icon
						// is set to show the direction the next tap will apply.
						Collections.sort(goallistAdapter.eventList, new Comparator<GoalListResult>() {
							@Override
							public int compare(GoalListResult s1, GoalListResult s2) {
								return s2.duedate.compareToIgnoreCase(s1.duedate);
							}
						});
						ivSorting.setTag(1);
						ivSorting.setImageResource(R.drawable.ascending);
					} else {
						Collections.sort(goallistAdapter.eventList, new Comparator<GoalListResult>() {
							@Override
							public int compare(GoalListResult s1, GoalListResult s2) {
								return s1.duedate.compareToIgnoreCase(s2.duedate);
							}
						});
						ivSorting.setImageResource(R.drawable.descending);
						ivSorting.setTag(0);
					}

					goallistAdapter.notifyDataSetChanged();
				}
				break;
			}
			case R.id.img_edit:
				// The tapped view's tag is read as the row position in the adapter's list.
				lastPos=Integer.parseInt(v.getTag().toString());

				Intent updateIntent = new Intent(this, UpdateGoalActivity.class);
				updateIntent.putExtra("GOAL_LIST_RESULT", goallistAdapter.eventList.get(lastPos));
				startActivityForResult(updateIntent, 500);
				break;
			case R.id.img_delete:

				lastPos=Integer.parseInt(v.getTag().toString());
				AlertDailogView.showAlert(this, "Deleting Goal will delete all related Tasks and cannot be undone.", getResources().getString(
						R.string.DELETE),true, getResources()
								.getString(R.string.CANCEL), new AlertDailogView.OnCustomPopUpDialogButtonClickListener() {

							@Override
							public void OnButtonClick(int tag, int buttonIndex) {
								// Only buttonIndex 1 starts the delete; any other button leaves
								// the goal as it is.
								if (buttonIndex == 1) {
									callApi(2);
								}

							}
						}, 0).show();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the filter dialog. Its Apply button copies the dialog's values into the statusdailog
	 * fields and fetches with them.
	 */
	private void setDialogFilter() {

		dailogFilter = new Dialog(this);
		dailogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dailogFilter.setContentView(R.layout.dailog_search_goal);

		spStatus = (Spinner) dailogFilter.findViewById(R.id.spStatus);
		tvDueDate = (TextView) dailogFilter.findViewById(R.id.tvDueDate);
		tvCreatedDate= (TextView) dailogFilter.findViewById(R.id.tvCreatedDate);
		llApply = (RelativeLayout) dailogFilter.findViewById(R.id.llApply);

		tvDueDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker writes the chosen date into the TextView, and Apply later reads that
				// text back.
				Utils.setDateTimeField(GoalActivity.this, tvDueDate);
			}
		});

		tvCreatedDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.setDateTimeField(GoalActivity.this, tvCreatedDate);
			}
		});

		ArrayAdapter<String> adapterStatus = null;
		adapterStatus = new ArrayAdapter<String>(this,
				R.layout.spinner_row, R.id.txtspinner, Status);

		spStatus.setAdapter(adapterStatus);
        spStatus.setSelection(1);
		llApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				statusdailogduedate = tvDueDate.getText().toString();
				statusdailogcreateddate = tvCreatedDate.getText().toString();
				// Subtracts one from the spinner position: position 0 gives -1, which becomes "",
				// and positions 1, 2 and 3 give "0", "1" and "2".
				statusdailogID = String.valueOf(spStatus.getSelectedItemPosition()-1).equalsIgnoreCase("-1")?"":String.valueOf(spStatus.getSelectedItemPosition()-1);
				// Fetches and closes the dialog only when validation passes; otherwise the dialog
				// stays open with a toast.
				if (!spinnerValidation()) {
					// "All" is sent as no status filter
					statusdailogID = statusdailogID.equalsIgnoreCase("2") ? "" : statusdailogID;
					callApi(1);
					dailogFilter.dismiss();
				}
			}
		});
	}

	private boolean spinnerValidation() {
		boolean isError = false;
		// Rejects the filter only when all three values are blank. For example, "All" with no
		// dates passes because its ID is still "2" at this point, while the "Status" placeholder
		// with no dates fails.
		if(statusdailogduedate.trim().isEmpty() && statusdailogcreateddate.trim().isEmpty() && statusdailogID.trim().isEmpty()) {
			isError = true;
			Toast.makeText(this,getResources().getString(R.string.selectSpinner),Toast.LENGTH_SHORT).show();
		}
		return isError;
	}


	/**
	 * Sets each column's width from its longest trimmed text, capped at 255 characters. For
	 * example, 10 characters gives 10 × 256 + 100 = 2660 width units.
	 */
	private void sheetAutoFitColumns(WritableSheet sheet) {
		for (int i = 0; i < sheet.getColumns(); i++) {
			Cell[] cells = sheet.getColumn(i);
			int longestStrLen = -1;

			if (cells.length == 0)
				continue;

			/* Find the widest cell in the column. */
			for (int j = 0; j < cells.length; j++) {
				// Blank cells are skipped, so a column of only blank cells keeps -1 and keeps its
				// default width.
				if (cells[j].getContents().trim().length() > longestStrLen) {
					String str = cells[j].getContents();
                    if (str == null || str.isEmpty())
                        continue;
					longestStrLen = str.trim().length();
				}
			}

			/* If not found, skip the column. */
			if (longestStrLen == -1)
				continue;

			/*
			 * If wider than the max width, crop width.
			 */
			if (longestStrLen > 255)
				longestStrLen = 255;
			CellView cv = sheet.getColumnView(i);
			cv.setSize(longestStrLen * 256 + 100); // Every character is 256
													// units wide, so scale it.
			sheet.setColumnView(i, cv);
		}
	}



}
