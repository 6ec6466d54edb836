/*
 * Saves a web page into a category, with an optional reminder. The page URL comes from the
 * launching intent's EXTRA_TEXT and its title from EXTRA_SUBJECT, while the spinner lists
 * categories read from the category provider. On save, a background task downloads the page. A
 * null result shows an error and closes the screen; otherwise a page row is inserted and
 * BootReceiver is broadcast to reschedule the alarm. A second button inserts a new category and
 * refills the spinner.
 */
package org.galrirel.osman.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.GregorianCalendar;

import org.galrirel.osman.R;
import org.galrirel.osman.tools.PageDownloader;
import org.galrirel.osman.tools.Reader;

public class BrowserHandlerActivity extends Activity{
	
	/**
	 * Spinner adapter; findSelectedCategId reads its cursor to turn the spinner position into a
	 * category row id.
	 */
	private SimpleCursorAdapter simpleCursorAdapter;
	private Spinner spinnerCateg;
	private ProgressDialog progDialog;
	private int category_id;
	private long time;
	private int checked;
	/**
	 * Set by each fillSpinner call; while true, Save shows an error instead of downloading.
	 */
	private boolean isCategListEmpty=false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handler);
		
		progDialog=new ProgressDialog(this);
		
		final CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox1);
		checkBox.setChecked(false);
		final DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker1);
		final TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker1);
		// The pickers stay hidden until the checkbox asks for an alarm.
		datePicker.setVisibility(View.GONE);
		timePicker.setVisibility(View.GONE);
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				datePicker.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				timePicker.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		
		spinnerCateg=(Spinner) findViewById(R.id.categSpinner);
		fillSpinner();
		
		// Keeps category_id in step with the spinner, so each new selection updates it before Save
		// reads it.
		spinnerCateg.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				findSelectedCategId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		final Button btnSave = (Button) findViewById(R.id.save);
		final Button btnAddCateg = (Button) findViewById(R.id.newCategory);

		final BrowserHandlerActivity activity=this;
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(isCategListEmpty){
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		               
		            alert.setTitle(R.string.error);
		            alert.setMessage(R.string.categoryListIsEmpty);
		            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton) {
		               
		                    }
		            });

		            alert.show();
				}
				else{

					// 1 marks the page as awaiting an alarm, and BootReceiver only schedules rows
					// with isNew equal to 1.
					final int checked = (checkBox.isChecked()) ? 1 : 0;

					// DatePicker months and GregorianCalendar months both start at 0, so the
					// picker values pass through unchanged.
					GregorianCalendar greg = new GregorianCalendar(datePicker
							.getYear(), datePicker.getMonth(), datePicker
							.getDayOfMonth(), timePicker.getCurrentHour(),
							timePicker.getCurrentMinute());

					// Without an alarm the stored alarmTime is 0; such rows also get isNew 0, so
					// BootReceiver never schedules them.
					final long time = checkBox.isChecked() ? greg.getTimeInMillis() : 0;

					// The download runs in doInBackground off the UI thread, while the progress
					// dialog and the database insert run on the UI thread in onPreExecute and
					// onPostExecute.
					new AsyncTask<String, Void, String>() {
						
						ProgressDialog dialog;
						
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							dialog=new ProgressDialog(activity);
							dialog.setMessage(getString(R.string.downloadingMessage));
							dialog.show();
						}

						@Override
						protected String doInBackground(String... url) {
							return downloadFromURL(url[0]);
						}

						@Override
						protected void onPostExecute(String result) {
							// A null path is reported as missing external storage; both the OK
							// button and cancelling the alert close the activity, so no page row
							// is written.
							if(result==null){
								AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					               
					            alert.setTitle(R.string.error);
					            alert.setMessage(R.string.externalStorageNotFound);
					            
					            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int whichButton) {
				                    	activity.finish();
				                    	}
					            });
					            
					            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										activity.finish();
									}
								});
					           // The progress dialog is dismissed first so it does not cover the
					           // alert.
					           dialog.dismiss();
					           alert.show();
								
					            
							}else{
								Log.v("localPath", result);
								
								// The category is read again here because the user may have
								// changed the spinner while the download ran.
								findSelectedCategId();
								
								ContentValues cv = new ContentValues();
								
								cv.put("title", getIntent().getStringExtra(android.content.Intent.EXTRA_SUBJECT));
								cv.put("path", result );
								cv.put("category_id", category_id);
								cv.put("isNew", checked);
								cv.put("alarmTime", time);
								
								getContentResolver().insert(Reader.Pages.CONTENT_URI, cv);
								// The explicit broadcast makes BootReceiver re-query and replace
								// the single pending alarm, so a new page with an earlier time
								// takes its place.
								Intent intent=new Intent(activity,BootReceiver.class);
								activity.sendBroadcast(intent);
								activity.finish();
							   dialog.dismiss();
							}
							
						}

					}.execute(getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT));

				}
			}
		});
		
		btnAddCateg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the new-category button is handled; any other id does nothing.
				switch (v.getId()) {
				case R.id.newCategory:
					
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
	               
		            alert.setTitle(R.string.newCategTitle);
		            alert.setMessage(R.string.newCategMessage);
		            
		            final EditText input = new EditText(activity);
		            alert.setView(input);
		            
		            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    String value = input.getText().toString();
	                    ContentValues cv= new ContentValues();
	                    cv.put("title", getIntent().getStringExtra(android.content.Intent.EXTRA_SUBJECT));
	                    cv.put("title", value);
	                    
	                    getContentResolver().insert(Reader.Category.CONTENT_URI, cv);
	                    
	                    // Refilling rebuilds the adapter, so the new category appears and
	                    // isCategListEmpty is cleared.
	                    fillSpinner();
	                    
	                    }
		            });

	            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {

	                    }
	            });
		            alert.show();
		            
					break;

				default:
					break;
				}
			}
		});
	}
	private void fillSpinner() {
		Cursor c=getContentResolver().query(Reader.Category.CONTENT_URI, Reader.Category.projection, null, null, null);
		// The activity manages this cursor and deactivates and closes it with its own lifecycle,
		// including cursors left over from earlier refills.
		startManagingCursor(c);
		
		c.moveToFirst();
		// A count of 0 blocks saving, since no category id could be chosen.
		isCategListEmpty=(c.getCount()==0);
		
		String[] from = new String[] {"title", "_id"};
		int[] to = new int[] { R.id.listItemTextView };
		
		// Flag 0 turns off automatic requery, so the list changes only when fillSpinner runs
		// again.
		simpleCursorAdapter = new SimpleCursorAdapter(this, R.layout.list_item, c, from, to, 0);
        
        spinnerCateg.setAdapter(simpleCursorAdapter);
	}
	
	/**
	 * Moves the adapter cursor to the spinner's selected position and takes column 0 as the id; if
	 * the cursor has more rows than the spinner shows, category_id falls back to 0.
	 */
	private void findSelectedCategId() {
		Cursor cursor=simpleCursorAdapter.getCursor();
		if(cursor.getCount()<=spinnerCateg.getCount()){
			cursor.moveToPosition(spinnerCateg.getSelectedItemPosition());
			category_id=cursor.getInt(0);
		}
		else category_id=0;
	}
	
	/**
	 * Called from doInBackground; the returned path is stored in the page row, and a null return
	 * is handled as missing storage.
	 */
	private String downloadFromURL(String url) {
		return new PageDownloader(this).savePage(url);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
