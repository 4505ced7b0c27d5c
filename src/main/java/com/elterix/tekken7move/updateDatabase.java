/*
 * Fetches a plain-text list of updatable files over HTTP POST, shows each as a list row with a
 * tick or a download arrow, and starts a DownloaderThread when a row is tapped. The thread's
 * progress comes back through activityHandler. onCreate builds the screen and reads localized
 * labels and the active language code from two databases before the background fetch runs, so
 * mainLV exists when the results arrive. Installed versions are kept in SecurePreferences, keyed
 * by target file name. When a download completes, the handler moves the file into the cache
 * directory, then either replaces the Tekken database for the active language or unpacks a zip,
 * and finally records the new version.
 */
package com.elterix.tekken7move;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class updateDatabase extends Activity {

	Context mContext;
	private DbAdapter mDbHelper;
	String UsingLangCode;
	RelativeLayout rLayout;
	View topBar;

	ListView mainLV;

	/**
	 * Set to 8.5% of the screen height; the button, title, row height and most margins are derived
	 * from it.
	 */
	int topBarH;
	/**
	 * Screen width in pixels; row layout positions are percentages of it.
	 */
	float viewWidth;

	/**
	 * One entry of the update list. Five string fields come from five consecutive lines of the
	 * server response; downloadable is set only when MyAdapter.getView draws the row.
	 */
	public class updateOJ {
		String titleStr;
		String descriptionStr;
		String VersionStr;
		Boolean downloadable;
		String targetFile;
		String urlStr;
	}

	/**
	 * Positions match list rows. A tapped row's index is given to the download thread and read
	 * back from arg1 of MESSAGE_DOWNLOAD_COMPLETE to find the entry again.
	 */
	private List<updateOJ> updateOjArray = new ArrayList<updateOJ>();

	String tickIcon = "\u2714";
	String downIcon = "\u21E9";
	/**
	 * Maps a target file name to the version string last installed for it.
	 */
	SecurePreferences spObject;

	// ============================================================
	public static final int MESSAGE_DOWNLOAD_STARTED = 1000;
	/**
	 * The msg.what values that activityHandler switches on.
	 */
	public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
	public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
	public static final int MESSAGE_DOWNLOAD_CANCELED = 1003;
	public static final int MESSAGE_CONNECTING_STARTED = 1004;
	public static final int MESSAGE_ENCOUNTERED_ERROR = 1005;

	/**
	 * Holds only the most recently started thread; a cancel interrupts this one.
	 */
	DownloaderThread downloaderThread;

	ProgressDialog progressDialog;

	// ============================================================

	AdapterView.OnItemClickListener listClickL = new AdapterView.OnItemClickListener() {
		// Rows marked downloadable start at once; rows already at the listed version ask for
		// confirmation before downloading again.
		public void onItemClick(AdapterView<?> arg0, View arg1, int indexClick,
				long arg3) {

			final updateOJ clickUdateOj = updateOjArray.get(indexClick);

			Boolean DL = false;

			if (clickUdateOj.downloadable) {
				DL = true;
			} else {
				// ask if need to download again.
				new AlertDialog.Builder(updateDatabase.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Download Again")
						.setMessage("Download Again?/もう一度ダウンロード?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										downloaderThread = new DownloaderThread(
												updateDatabase.this,
												clickUdateOj.urlStr,
												indexClick);
										downloaderThread.start();
									}
								}).setNegativeButton(android.R.string.no, null)
						.show();

			}

			if (DL) {
				downloaderThread = new DownloaderThread(updateDatabase.this,
						clickUdateOj.urlStr, indexClick);
				downloaderThread.start();

			}

		}
	};

	View.OnClickListener backBtnPress = new View.OnClickListener() {
		public void onClick(View V) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		spObject = new SecurePreferences(mContext, "tekken7move",
				"downloadInfo", true);

		initilization();

		// Runs after initilization so that onPostExecute finds mainLV already built.
		new updatePaser().execute();

	}

	/**
	 * Locks portrait, reads the Back and Update labels and the active language code, then builds
	 * the top bar and list by hand.
	 */
	private void initilization() {

		// From Gingerbread on, SENSOR_PORTRAIT allows either portrait direction; older versions
		// fall back to fixed portrait.
		int PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

		setRequestedOrientation(PORTRAIT_ORIENTATION);

		mDbHelper = new DbAdapter(this, "Tekken");
		mDbHelper.open();

		String backStr = "";
		String updateStr = "";
		Cursor cur = mDbHelper.fetchAllSettingDisplay();
		cur.moveToFirst();
		// Scans every setting row; a label stays an empty string if its row is missing.
		while (!cur.isAfterLast()) {
			if (cur.getString(cur.getColumnIndex("SettingName")).equals("Back")) {
				backStr = cur.getString(cur.getColumnIndex("DisplayName"));
			} else if (cur.getString(cur.getColumnIndex("SettingName")).equals(
					"Update")) {
				updateStr = cur.getString(cur.getColumnIndex("DisplayName"));
			}
			cur.moveToNext();
		}
		cur.close();
		mDbHelper.close();

		// This local variable shadows the field and is opened on the AppSetting database.
		DbAdapter mDbHelper = new DbAdapter(this, "AppSetting");
		mDbHelper.open();
		Cursor cur2 = mDbHelper.fetchAllLanguage();
		cur2.moveToFirst();
		while (!cur2.isAfterLast()) {
			int isUsingInt = cur2.getInt(cur2.getColumnIndex("IsUsing"));
			// If several rows have IsUsing 1 the last one wins; if none does, UsingLangCode stays
			// null and the handler later skips database replacement.
			if (isUsingInt == 1) {
				UsingLangCode = cur2.getString(cur2.getColumnIndex("Code"));

			}
			cur2.moveToNext();
		}
		cur2.close();
		mDbHelper.close();

		rLayout = new RelativeLayout(this);
		topBar = new View(this);

		Point ss = UntilHelper.getScreenSizeInPoint(getWindowManager(),
				getStatusBarHeight(), this);
		viewWidth = ss.x;

		// Integer math, e.g. a height of 1920 gives 1920*85/1000 = 163.
		topBarH = ss.y * 85 / 1000;

		LayoutParams toplp = new LayoutParams(ss.x, topBarH);

		toplp.setMargins(0, 0, 0, 0);
		topBar.setLayoutParams(toplp);
		topBar.setBackgroundResource(R.drawable.ios_bkg);
		rLayout.addView(topBar);

		// back button
		Button backBtn = new Button(this);
		backBtn.setBackgroundResource(R.drawable.ios_button);

		LayoutParams menubtnLP = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, topBarH * 8
						/ 10);
		// With topBarH 163: left margin 27, top margin 16, button height 130.
		menubtnLP.setMargins(topBarH / 6, topBarH / 10, 0, 0);
		backBtn.setLayoutParams(menubtnLP);
		backBtn.setOnClickListener(backBtnPress);
		backBtn.setText(backStr);
		backBtn.setTextColor(Color.WHITE);
		rLayout.addView(backBtn);
		
		// title TextView
		TextView titleTV = new TextView(this);
		int titleTVH = topBarH * 7/10;
		titleTV.setText(updateStr);
		titleTV.setTextColor(Color.WHITE);

		LayoutParams titleTV_LP = new LayoutParams( ss.x, titleTVH);
		// Centres the title vertically in the bar, e.g. titleTVH 114 gives a top margin of
		// (163-114)/2 = 24.
		titleTV_LP.setMargins(0, (topBarH - titleTVH)/2 , 0, 0);
		titleTV.setLayoutParams(titleTV_LP);
		titleTV.setGravity(Gravity.CENTER);
		rLayout.addView(titleTV);

		// main List view
		mainLV = new ListView(mContext);
		// The list fills the height left below the bar and starts at topBarH.
		LayoutParams mainLV_LP = new LayoutParams(ss.x, ss.y - topBarH);

		mainLV_LP.setMargins(0, topBarH, 0, 0);
		mainLV.setLayoutParams(mainLV_LP);
		mainLV.setBackgroundColor(Color.WHITE);
		mainLV.setOnItemClickListener(listClickL);
		rLayout.addView(mainLV);

		setContentView(rLayout);

	}

	/**
	 * Fetches the update list in the background and parses it on the UI thread in onPostExecute.
	 */
	private class updatePaser extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			String retrunString = "empty";
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPostOJ = new HttpPost(
					"http://updates.example/t7/mobile.update");
			try {
				ResponseHandler<String> responseH = new BasicResponseHandler();
				retrunString = httpClient.execute(httpPostOJ, responseH);
				// If the body was decoded as ISO-8859-1 (the HttpClient default when no charset is
				// sent), re-encoding with it gives back the original bytes, which are then decoded
				// as UTF-8 so Japanese text shows correctly.
				return new String(retrunString.getBytes("ISO-8859-1"), "UTF-8");

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached on any request failure; onPostExecute then adds no rows.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// nothing to list when the update info could not be fetched
			if (result != null) {
				// Splits on CRLF, LF or CR. Each record is five lines: title, description,
				// version, URL and target file. For example, 10 lines give two entries, at i = 0
				// and i = 5.
				String[] spearated = result.split("\\r?\\n|\\r");
				for (int i = 0; i < spearated.length; i += 5) {
					final updateOJ temp = new updateOJ();
					temp.titleStr = spearated[i];
					temp.descriptionStr = spearated[i + 1];
					temp.VersionStr = spearated[i + 2];
					temp.urlStr = spearated[i + 3];
					temp.targetFile = spearated[i + 4];

					updateOjArray.add(temp);
				}

				// The adapter wraps the same list, so row positions equal list indices.
				mainLV.setAdapter(new MyAdapter(mContext, updateOjArray));
			}

			super.onPostExecute(result);
		}

	}

	// adapter for the update list
	private class MyAdapter extends ArrayAdapter<updateOJ> {
		public MyAdapter(Context c, List<updateOJ> updateOjA) {
			// Resource ids are -1 because getView builds its own views.
			super(c, -1, -1, updateOjA);
		}

		/**
		 * Builds a new cell on every call and ignores convertView. It also sets temp.downloadable
		 * as a side effect, which the click listener relies on.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			updateOJ temp = super.getItem(position);
			RelativeLayout cellLayout = new RelativeLayout(mContext);
			
			int cellH = topBarH*3/2;
			cellLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, cellH));

			RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams((int)viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Left margin is 3% of the width and top margin is topBarH/5.
			LP.setMargins((int)viewWidth * 3/100, topBarH/5, 0, 0);

		
			TextView tt = new TextView(mContext);
			tt.setText(temp.titleStr + "(" + temp.VersionStr + ")");
			// Measuring with zero (UNSPECIFIED) specs gives the text's natural size; tempH is used
			// to place the description below the title.
			tt.measure(0, 0);
			tt.setLayoutParams(LP);
			tt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
			int tempH = tt.getMeasuredHeight();
			tt.setTextColor(Color.BLACK);
			tt.setGravity(Gravity.LEFT | Gravity.TOP);

			cellLayout.addView(tt);

			RelativeLayout.LayoutParams descTVLP = new RelativeLayout.LayoutParams((int)viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Description top is 1.4 times the title height plus the same top offset, e.g. tempH
			// 50 and topBarH 163 give 70 + 32 = 102.
			descTVLP.setMargins((int)(viewWidth * 3f/100f), (tempH * 7/5) + topBarH/5, 0, 0);
			
			TextView descTV = new TextView(mContext);
			descTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			descTV.setTextColor(Color.BLACK);
			descTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			descTV.setLayoutParams(descTVLP);
			
			descTV.setText(temp.descriptionStr);
			cellLayout.addView(descTV);

			TextView checkMark = new TextView(mContext);
			checkMark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			checkMark.setTextColor(Color.BLACK);
			checkMark.setGravity(Gravity.CENTER);
			// The id 200 plus position lets the handler find this mark with findViewById after a
			// download.
			checkMark.setId(position + 200);

			RelativeLayout.LayoutParams checkMarkLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			checkMark.setLayoutParams(checkMarkLP);

			String versionStr = spObject.getString(temp.targetFile);
			// Equal versions show a tick and mark the row as installed; anything else shows the
			// arrow.
			if (versionStr.equals(temp.VersionStr)) {
				checkMark.setText(tickIcon);

				temp.downloadable = false;
			} else {

				checkMark.setText(downIcon);

				temp.downloadable = true;
			}
			
			checkMark.measure(0, 0);
			int cmW = checkMark.getMeasuredWidth();
			int cmH = checkMark.getMeasuredHeight();
			
			// Right-aligns at 95% of the width and centres vertically, e.g. width 1080 and cmW 40
			// give 1026 - 40 = 986; cellH 244 and cmH 60 give 92.
			checkMarkLP.setMargins((int)(viewWidth*95f/100f - cmW), (cellH-cmH)/2, 0, 0);
			cellLayout.addView(checkMark);

			return cellLayout;

		}

	}

	// ============================================================
	// download progress handling

	public void dismissCurrentProgressDialog() {

		// Hides, dismisses and clears the dialog, so later null checks see that none is showing.
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void displayMessage(String message) {
		if (message != null)
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * other threads can drive the dialogs through it.
	 */
	public Handler activityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String pdTitle;
			String pdMsg;

			switch (msg.what) {
			case MESSAGE_DOWNLOAD_STARTED:
				// arg1 carries the maximum progress value and obj the file name.
				if (msg.obj != null && msg.obj instanceof String) {

					int maxValue = msg.arg1;
					String fileName = (String) msg.obj;

					pdTitle = "Start Download";
					pdMsg = ("start download Now");
					pdMsg += new StringBuilder().append(" ").append(fileName)
							.toString();
					dismissCurrentProgressDialog();
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setTitle(pdTitle);
					progressDialog.setMessage(pdMsg);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setProgress(0);
					progressDialog.setMax(maxValue);

					// The cancel message targets this same handler, so backing out of the dialog
					// arrives as MESSAGE_DOWNLOAD_CANCELED.
					Message newMsg = Message.obtain(
							this, MESSAGE_DOWNLOAD_CANCELED);
					progressDialog.setCancelMessage(newMsg);
					progressDialog.setCancelable(true);
					progressDialog.show();

				}
				break;

			case MESSAGE_UPDATE_PROGRESS_BAR:
				if (progressDialog != null) {
					int currentProgress = msg.arg1;
					progressDialog.setProgress(currentProgress);
				}
				break;

			case MESSAGE_CONNECTING_STARTED:
				if (msg.obj != null && msg.obj instanceof String) {
					pdTitle = "Connecting...";
					pdMsg = "Connect to server";

					dismissCurrentProgressDialog();
					progressDialog = new ProgressDialog(mContext);
					progressDialog.setTitle(pdTitle);
					progressDialog.setMessage(pdMsg);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setIndeterminate(true);
					Message newMsg = Message.obtain(
							this, MESSAGE_DOWNLOAD_CANCELED);
					progressDialog.setCancelMessage(newMsg);

					progressDialog.show();
				}
				break;

			case MESSAGE_DOWNLOAD_COMPLETE:
				dismissCurrentProgressDialog();
				displayMessage("Download finish");

				// arg1 is the row index and obj is the downloaded File.
				int tempindex = msg.arg1;
				updateOJ tempOJ = updateOjArray.get(tempindex);

				String checkExtension = tempOJ.targetFile;

				// The extension is the text after the last dot, e.g. "Tekken_en.db" gives "db".
				String[] filenameArray = checkExtension.split("\\.");
				String extension = filenameArray[filenameArray.length - 1];

				// Starts true, so only a "zip" extension turns it off.
				Boolean isDB = true;
				if (extension.equals("db")) {
					isDB = true;

				} else if (extension.equals("zip")) {
					isDB = false;
				}

				File downloadedFile = (File) msg.obj;

				File toTargetFilePath = new File(getCacheDir(),
						tempOJ.targetFile);

				// The canonical path check rejects target names that resolve outside the cache
				// directory, such as "../x.db". The download is then deleted.
				if (!isInCacheDir(toTargetFilePath)) {
					downloadedFile.delete();
					displayMessage("Download failed");
					break;
				}

				// An existing file is removed first so the rename can take its place.
				if (toTargetFilePath.exists()) {
					Log.v("target file exsit", "now delete");
					toTargetFilePath.delete();
				} else {
					Log.v("target file Not exsit", "");
				}
				// Success is judged by the exists check below, not by the return value of
				// renameTo.
				downloadedFile.renameTo(toTargetFilePath);

				if (toTargetFilePath.exists()) {
					// the row is only found while it is on screen; getView marks it when it comes back
					TextView tickIconTT = (TextView) findViewById(200 + tempindex);
					if (tickIconTT != null)
						tickIconTT.setText(tickIcon);
				} else
					break;

				// Only the database matching the active language replaces the installed one; other
				// .db files stay in the cache and are still recorded as installed.
				if (isDB) {
					if (UsingLangCode != null) {
						// e.g. code "ja" gives "Tekken_ja.db".
						String tempFileName = "Tekken_" + UsingLangCode + ".db";
						if (tempFileName.equals(tempOJ.targetFile)) {
							String path = DbAdapter.DATABASE_PATH
									+ "Tekken" + DbAdapter.DATABASE_VERSION;

							if (new File(path).exists()) { 
								UntilHelper.deletefile(path);
								//delete old database			
							}

							try {
								UntilHelper.copyFileFromCache(mContext,
										tempOJ.targetFile, path);// overwrite db

								UntilHelper
										.popUpAlert(
												updateDatabase.this,
												"App Restart",
												"Please restart the app/アプリを再起動する必要が");

							} catch (IOException e) {
								UntilHelper
										.popUpAlert(
												mContext,
												"Error",
												"dabase error, please clear the cache and download again");

								e.printStackTrace();
								// Leaving here skips recording the version, so the row stays
								// downloadable.
								break;
							}

						}

					}
				} else {
					if (extension.equals("zip")) {
						// unzip
						UntilHelper.unpackZip(getCacheDir().toString(),
								tempOJ.targetFile);

						UntilHelper
								.popUpAlert(
										updateDatabase.this,
										"App Restart",
										"Please restart the app/アプリを再起動する必要が");
					}

				}

				// Reached after a database copy, a zip unpack or a plain cache store. The next
				// getView shows a tick for this row.
				spObject.put(tempOJ.targetFile, tempOJ.VersionStr);

				break;

			case MESSAGE_ENCOUNTERED_ERROR:
				if (msg.obj != null && msg.obj instanceof String) {
					String errorMessage = (String) msg.obj;

					dismissCurrentProgressDialog();
					displayMessage(errorMessage);
				}
				break;

			case MESSAGE_DOWNLOAD_CANCELED:
				if (downloaderThread != null) {
					// interrupt only signals the thread; the dialog is closed here regardless.
					downloaderThread.interrupt();
				}
				dismissCurrentProgressDialog();
				displayMessage("Download canceled.");
				break;
			}
		}
	};

	// ============================================================

	private boolean isInCacheDir(File file) {
		try {
			// The separator is appended so a sibling directory whose name begins with the cache
			// directory's name does not pass the prefix test.
			String base = getCacheDir().getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Looks up the platform's status_bar_height dimension and returns 0 when the resource is not
	 * found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

}
