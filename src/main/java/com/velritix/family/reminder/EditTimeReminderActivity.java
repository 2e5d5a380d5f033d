/*
 * Screen for creating or editing one timed reminder, made of a content text and a time string
 * picked from a dialog. The launch intent's EXTRA_LAUNCHER_FROM selects the mode: template mode
 * prefills the template content, reminder-list mode prefills an existing reminder's content and
 * time and later sends its id, and any other value starts blank. loadIntent must run before
 * initTitleBar and fillData, because both branch on launcherFrom and on the objects it loads.
 * Confirm checks the content, then submits a one-item SaveTimeReminderDataReq through
 * SaveTimeReminderTask, showing a progress view while it runs and a toast with the outcome.
 */
package com.velritix.family.reminder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritix.family.BaseActivity;
import com.velritix.family.R;
import com.velritix.family.dialog.ProgressView;
import com.velritix.family.dialog.ReminderTimePickerDialog;
import com.velritix.family.model.SaveTimeReminderDataReq;
import com.velritix.family.model.SaveTimeReminderRsp;
import com.velritix.family.model.data.TimeReminderData;
import com.velritix.family.model.data.TimeReminderDataReq;
import com.velritix.family.model.data.TimeReminderTemplate;
import com.velritix.family.rpc.exception.ApiException;
import com.velritix.family.task.OnTaskExecuteListener;
import com.velritix.family.task.SaveTimeReminderTask;
import com.velritix.family.util.MLog;
import com.velritix.family.util.TaskUtils;
import com.velritix.family.util.Toaster;
import com.velritix.family.util.Util;

import java.util.ArrayList;

public class EditTimeReminderActivity extends BaseActivity {

	private TimeReminderTemplate reminderTemplate;//模版提醒
	private TimeReminderData reminderData;//已有提醒
	/**
	 * Compared case-insensitively with TimeReminderActivity's two constants; null or empty means a
	 * new, blank reminder.
	 */
	private String launcherFrom;
	private EditText contentEdit;
	private View timeLayout;
	private TextView timeText;
	private TextView confirmButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadIntent(getIntent());
		setContentView(R.layout.act_edit_timereminder);	
		initTitleBar();
		initViews();
		fillData();
	}
	
	private void loadIntent(Intent intent){
		if(intent!=null){
			launcherFrom = intent.getStringExtra("EXTRA_LAUNCHER_FROM");
			// Only the extra that matches the mode is read, so one intent sets at most one of
			// reminderTemplate and reminderData.
			if(!Util.isEmpty(launcherFrom)){
				if(TimeReminderActivity.LAUNCHER_FROM_TEMPLEMATES.equalsIgnoreCase(launcherFrom)){
					reminderTemplate=(TimeReminderTemplate)intent.getSerializableExtra("EXTRA_TIME_REMINDER_TEMPLATE");
				}
				if(TimeReminderActivity.LAUNCHER_FROM_REMINDER_LIST.equalsIgnoreCase(launcherFrom)){
					reminderData=(TimeReminderData) intent.getSerializableExtra("EXTRA_TIME_REMINDER_DATA");
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent);
		// Only the fields are reloaded; the title and the displayed content and time are not
		// rebuilt, so a new intent can change the id saveReminder sends without changing what is
		// shown.
		loadIntent(intent);
	}
	
	 private void initTitleBar() {
			TextView titleTextView = (TextView) findViewById(R.id.title);
			// Only reminder-list mode gets the edit title; template mode and blank mode both get
			// the add title.
			if(TimeReminderActivity.LAUNCHER_FROM_REMINDER_LIST.equalsIgnoreCase(launcherFrom)){
				titleTextView.setText(R.string.title_remind_edit);
			}else{
				titleTextView.setText(R.string.title_remind_add);
			}
			titleTextView.setVisibility(View.VISIBLE);

			ImageView returnButton = (ImageView) findViewById(R.id.butn_left);
			returnButton.setImageResource(R.drawable.sel_butn_back);
			returnButton.setVisibility(View.VISIBLE);
			returnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();// 返回
				}
			});
		}
	 
	 private void initViews(){
		 contentEdit = (EditText) findViewById(R.id.timereminder_content);
		 timeLayout = (View) findViewById(R.id.layout_defence_time);
		 timeText = (TextView) findViewById(R.id.control_time);
		 timeLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				try {
					final ReminderTimePickerDialog dialog = new ReminderTimePickerDialog(EditTimeReminderActivity.this);
					// The dialog opens at the time currently shown, so reopening it starts from
					// the last choice.
					dialog.setDefault(timeText.getText().toString());
					dialog.setConfirm(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog1, int which) {
								String time = dialog.getSectionTime();
								timeText.setText(time);
						}
					});
					dialog.show();
				} catch (Exception e) {
		            e.printStackTrace();
		        }
			}
		 });
		 confirmButton = (TextView) findViewById(R.id.butn_confirm);
		 confirmButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				String content=contentEdit.getText().toString();
				String timer=timeText.getText().toString();
				// Rejects empty and whitespace-only content with a toast; the time is sent as
				// displayed without a check.
				if(TextUtils.isEmpty(content)||TextUtils.isEmpty(content.trim())){
					Toaster.show(R.string.remind_content_null);
					return;
				}
				saveReminder(content,timer);
			}
		 });
	 }
	 
	 private void fillData(){
		 if(TimeReminderActivity.LAUNCHER_FROM_TEMPLEMATES.equalsIgnoreCase(launcherFrom)){
				if(reminderTemplate!=null){
					contentEdit.setText(reminderTemplate.getContent());
					// Template mode takes no time from the template and shows the same 08:00
					// default as blank mode.
					timeText.setText("08:00");
				}
		 }else if(TimeReminderActivity.LAUNCHER_FROM_REMINDER_LIST.equalsIgnoreCase(launcherFrom)){
			 	if(reminderData!=null){
			 		contentEdit.setText(reminderData.getContent());
			 		// An existing reminder shows its own saved time instead of the default.
			 		timeText.setText(reminderData.getTimer());
			 	}
		 }else{
			 timeText.setText("08:00");
		 }
	 }
	 
	 private void saveReminder(String content,String timer){
		 try{
			 SaveTimeReminderDataReq request = new SaveTimeReminderDataReq();
			 request.setOverwrite(true);
			 ArrayList<TimeReminderDataReq> reminds=new ArrayList<TimeReminderDataReq>();
			 TimeReminderDataReq remind=new TimeReminderDataReq();
			 // In reminder-list mode without loaded data, no id is set and the request goes out
			 // without one.
			 if(TimeReminderActivity.LAUNCHER_FROM_REMINDER_LIST.equalsIgnoreCase(launcherFrom)){
				if(reminderData!=null)
					remind.setId(reminderData.getId());//remind对象为新建时,不能传ID，只能在编辑时传！！！
			 }
			 remind.setContent(content);
			 remind.setTimer(timer);
			 // The list always holds exactly this one reminder.
			 reminds.add(remind);
			 request.setReminds(reminds);
			 TaskUtils.execute(new SaveTimeReminderTask(this,new OnTaskExecuteListener() {
				
				// One progress view per save: shown in onPreExecute and hidden in onSucceed or
				// onFailed.
				ProgressView progressView = new ProgressView(EditTimeReminderActivity.this, R.string.saving);
				@Override
				public void onPreExecute() {
					super.onPreExecute();
					progressView.show();
				}
		
				@Override
				public void onSucceed(Object result) {
					super.onSucceed(result);
					progressView.hide();
					try {
						MLog.logd("EditTimeReminderActivity","save timereminder result success");
						Toaster.show(R.string.remind_save_succ);
						// The cast and the getData().getIds() chain sit inside the try, so an
						// unexpected result type or null data only prints a stack trace, after the
						// success toast has already appeared.
						SaveTimeReminderRsp rsp=(SaveTimeReminderRsp)result;
						MLog.logd("EditTimeReminderActivity","save timereminder result ids size:"+rsp.getData().getIds().size());
					} catch (Exception e) {
			            e.printStackTrace();
			        }
				}
		
				@Override
				public void onFailed(Throwable error) {
					// Neither outcome closes the activity; the user stays on the form after the
					// toast.
					super.onFailed(error);
					MLog.logd("EditTimeReminderActivity","save timereminder result failed");
					progressView.hide();
					Toaster.show(R.string.remind_save_fail);
					if (error instanceof ApiException) {
						ApiException apiException = (ApiException) error;
						
					}
				}
			}), request);
		 }catch (Exception e) {
 			e.printStackTrace();
         }
	 }
	 
	@Override
    public void onDestroy() { 
        super.onDestroy();
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
