/*
 * Collects feedback text and the email field as typed, posts them with the phone number to the bus
 * server on a background thread, and reports the result through a Handler. Empty feedback blocks
 * sending with a dialog that puts focus back on the text field. The progress dialog shown before
 * the thread starts is cancelled by the Handler for both success and failure.
 */
package com.solneren.android.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solneren.android.jinan.Config;
import com.solneren.android.jinan.R;
import com.solneren.android.models.PhoneInfo;
import com.solneren.android.net.RequestClient;
import com.solneren.android.net.ResponseData;
import com.solneren.android.services.UserService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityFeedback extends ActivityCommon {
	
	private static final int ACTIVITY_VISIT_RESULT_CODE = 8501;

	private static final int HANDLER_EVENT_SUBMIT_SUCCESSFUL = 1;
	private static final int HANDLER_EVENT_SUBMIT_FAILED = 2;

	private EditText txtFeedbackContent;
	private EditText txtEmail;

	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback);

		initView();
	}

	private void initView() {

		txtFeedbackContent = (EditText) findViewById(R.id.txt_feedback_content);
		txtEmail = (EditText) findViewById(R.id.txt_feedback_email);

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String content = txtFeedbackContent.getText().toString().trim();

				// The text is trimmed first, so input of only whitespace counts as empty.
				if (TextUtils.isEmpty(content)) {

					new AlertDialog.Builder(ActivityFeedback.this)
							.setTitle(R.string.dialog_title_hint)
							.setMessage("请写下您对我们软件的意见吧！")
							.setPositiveButton(R.string.sure,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											txtFeedbackContent.requestFocus();
										}
									}).show();
				} else {

					submitFeedback();

				}
			}
		});
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs there, where the Toast and
	 * dialogs must be shown; the worker thread only posts message codes.
	 */
	Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			
				case HANDLER_EVENT_SUBMIT_SUCCESSFUL:
					 Toast.makeText(
								ActivityFeedback.this,
								"意见反馈提交成功！谢谢您对我们软件的支持，有您的支持我们会做的更好！",
								Toast.LENGTH_LONG).show();
					 ActivityFeedback.this.finish();
					 cancelProgressDialog();
					break;
				case HANDLER_EVENT_SUBMIT_FAILED:
					
					new AlertDialog.Builder(ActivityFeedback.this)
					.setTitle(R.string.dialog_title_hint)
					.setMessage(
							"对不起，意见提交失败，请重新提交一次！")
					.setPositiveButton(R.string.sure, null)
					.show();
					cancelProgressDialog();
					break;
			}
		}
		
	};

	private void submitFeedback() {
		
		showProgressDialog("正在提交，请稍候...",true);
		
		new Thread( new Runnable(){

			@Override
			public void run() {
				String feedbackContent = txtFeedbackContent.getText().toString().trim();
				String email = txtEmail.getText().toString().trim();

				PhoneInfo phoneInfo = PhoneInfo
						.getPhoneInfoInstance(ActivityFeedback.this);

				RequestClient requestClient = new RequestClient();

				// Capacity 3 matches the three parameters added below.
				List<NameValuePair> params = new ArrayList<NameValuePair>(3);
				params.add(new BasicNameValuePair("phoneNumber", phoneInfo
						.getPhoneNumber()));
				params.add(new BasicNameValuePair("email", email));
				params.add(new BasicNameValuePair("feedback", feedbackContent));
				
				try {
					// The server URL is fetched at send time and joined with the feedback page
					// path; the request runs on this worker thread, not the UI thread.
					ResponseData responseData = requestClient
							.postRequest(UserService.getBusServerURLFromNet()
									+ Config.PAGE_SUBMIT_FEEDBACK, params, true);

					// Only status 4 counts as failure, and any other status is reported as
					// success; an exception also reports failure.
					if (responseData.getResponseStatus() == 4) {
						
						mhandler.sendEmptyMessage(HANDLER_EVENT_SUBMIT_FAILED);

					} else {

						mhandler.sendEmptyMessage(HANDLER_EVENT_SUBMIT_SUCCESSFUL);
					}
				} catch (Exception e) {

					e.printStackTrace();
					mhandler.sendEmptyMessage(HANDLER_EVENT_SUBMIT_FAILED);
				}
			}}).start();
		
	}

	@Override
	public int getActivityRequestResultCode() {
		return ACTIVITY_VISIT_RESULT_CODE;
	}
}
