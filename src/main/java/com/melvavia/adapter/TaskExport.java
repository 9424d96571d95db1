package com.melvavia.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.melvavia.Model.TaskListResult;
import com.melvavia.R;
import com.melvavia.data.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

/**
 * Writes the given tasks to an .xls sheet in the PiVI folder of external storage and reports
 * through a notification that opens the file when tapped.
 */
public class TaskExport extends AsyncTask<String, Integer, Void> {
	NotificationCompat.Builder mBuilder;
	NotificationManager mNotifyManager;
	File file = null;
	/** Set when the file could not be written or closed. */
	boolean failed = false;
	private Context context = null;
	private ArrayList<TaskListResult> taskList = null;

	public TaskExport(Context context, ArrayList<TaskListResult> taskList) {
		this.context = context;
		this.taskList = taskList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Random ran = new Random();

		// 65 to 79, as for the goal export.
		int fileNumber = ran.nextInt(15) + 65;

		String Fnamexls = "Task" + fileNumber + ".xls";
		File f = new File(Environment.getExternalStorageDirectory(), "/PiVI");
		f.mkdirs();
		file = new File(f, Fnamexls);

		Intent notificationIntent = new Intent();
		notificationIntent.setAction(Intent.ACTION_VIEW);

		notificationIntent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("File Download")
				.setContentIntent(intent)
				.setContentText("Download in progress")
				.setSmallIcon(R.drawable.logo)
				.setAutoCancel(true);

		mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

		mNotifyManager.cancelAll();

		Toast.makeText(context, "Downloading the file", Toast.LENGTH_LONG).show();
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			WorkbookSettings wbSettings = new WorkbookSettings();
			wbSettings.setLocale(new Locale("en", "EN"));
			WritableWorkbook workbook = null;
			try {
				workbook = Workbook.createWorkbook(file, wbSettings);

				// The header text takes the app colour: jxl colours come from the workbook's
				// palette, so one palette entry is set to it.
				int appColor = context.getResources().getColor(R.color.appColor);
				workbook.setColourRGB(Colour.BLUE, Color.red(appColor), Color.green(appColor), Color.blue(appColor));

				WritableFont times10ptBoldUnderline = new WritableFont(
						WritableFont.ARIAL, 10);
				times10ptBoldUnderline.setBoldStyle(WritableFont.BOLD);
				times10ptBoldUnderline.setColour(Colour.BLUE);

				WritableCellFormat timesBoldUnderline = new WritableCellFormat(
						times10ptBoldUnderline);

				// complete border
				timesBoldUnderline.setBorder(Border.ALL, BorderLineStyle.THICK);

				// Row 0 holds the headers: task, goal, due date, priority, impact, the columns of
				// the task list. Task i goes to row i + 1.
				WritableSheet sheet = workbook.createSheet("Tasks", 0);
				Label labelTask = new Label(0, 0, "Tasks", timesBoldUnderline);
				Label labelGoal = new Label(1, 0, "Goals", timesBoldUnderline);
				Label labelDueDate = new Label(2, 0, "Due Date", timesBoldUnderline);
				Label labelPriority = new Label(3, 0, "Priority", timesBoldUnderline);
				Label labelImpact = new Label(4, 0, "Impact", timesBoldUnderline);

				WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
				times10pt.setBoldStyle(WritableFont.NO_BOLD);

				WritableCellFormat timesBoldRecords = new WritableCellFormat(times10pt);
				for (int i = 0; i <= taskList.size() - 1; i++) {
					TaskListResult task = taskList.get(i);
					sheet.addCell(new Label(0, i + 1, task.getTasktitle(), timesBoldRecords));
					sheet.addCell(new Label(1, i + 1, task.getGoal_title(), timesBoldRecords));
					// Same due-date form as the task list row.
					sheet.addCell(new Label(2, i + 1, Utils.convertDateStringToString(task.getDuedate(), "MM-dd-yyyy kk:mm:ss", "MM-dd-yyyy hh:mm aa"), timesBoldRecords));
					sheet.addCell(new Label(3, i + 1, levelText(task.getPrority()), timesBoldRecords));
					sheet.addCell(new Label(4, i + 1, levelText(task.getImpact()), timesBoldRecords));
				}

				try {
					sheet.addCell(labelTask);
					sheet.addCell(labelGoal);
					sheet.addCell(labelDueDate);
					sheet.addCell(labelPriority);
					sheet.addCell(labelImpact);
					sheetAutoFitColumns(sheet);
				} catch (RowsExceededException e) {
					e.printStackTrace();
				} catch (WriteException e) {
					e.printStackTrace();
				}

				workbook.write();
			} catch (IOException e) {
				failed = true;
				e.printStackTrace();
			} finally {
				// Closed even when a cell or write() fails.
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
	protected void onPostExecute(Void result) {
		mBuilder.setContentText(failed ? "Download failed" : "Download complete");
		// Removes the progress bar
		mBuilder.setProgress(0, 0, false);
		mNotifyManager.notify(0, mBuilder.build());
	}

	/**
	 * Priority and impact values as the task list shows them: "1" HIGH, "2" MEDIUM, "3" LOW.
	 */
	private String levelText(String value) {
		if (value.equalsIgnoreCase("1")) {
			return "HIGH";
		} else if (value.equalsIgnoreCase("2")) {
			return "MEDIUM";
		} else if (value.equalsIgnoreCase("3")) {
			return "LOW";
		}
		return "";
	}

	private void sheetAutoFitColumns(WritableSheet sheet) {
		for (int i = 0; i < sheet.getColumns(); i++) {
			Cell[] cells = sheet.getColumn(i);
			int longestStrLen = -1;

			if (cells.length == 0)
				continue;

			/* Find the widest cell in the column. */
			for (int j = 0; j < cells.length; j++) {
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

			/* If wider than the max width, crop width. */
			if (longestStrLen > 255)
				longestStrLen = 255;
			CellView cv = sheet.getColumnView(i);
			cv.setSize(longestStrLen * 256 + 100); // Every character is 256 units wide, so scale it.
			sheet.setColumnView(i, cv);
		}
	}
}
