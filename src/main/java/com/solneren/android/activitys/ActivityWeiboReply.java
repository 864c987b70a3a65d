/*
 * Lets the user write a reply to the current Weibo trend, with an optional picture and face tags.
 * onCreate first gets the shared WeiboService, authorizing it if needed, and then wires up the
 * views. Sending runs on a background thread. It prefixes the trend ID to the trimmed text and
 * calls uploadStatus with a JPEG of the chosen bitmap, or updateStatus when there is none. It then
 * posts a success or failure message to mHandler. Pictures arrive through onActivityResult, which
 * stores the bitmap that the send thread reads and resizes the text box together with the
 * face-grid toggle.
 */
package com.solneren.android.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solneren.android.jinan.R;
import com.solneren.android.models.WeiboFace;
import com.solneren.android.services.IServiceEventListener;
import com.solneren.android.services.ServiceManager;
import com.solneren.android.services.WeiboService;
import com.solneren.android.utils.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import weibo4android.Weibo;

public class ActivityWeiboReply extends ActivityCommon implements
		IServiceEventListener {
	private static final String LOG_TAG = "ActivityWeiboReply";

	/**
	 * Message codes sent from the send thread to mHandler; these two are the only values it
	 * handles.
	 */
	private static final int HANDLER_EVENT_SEND_TREND_SUCCESSFUL = 1;
	private static final int HANDLER_EVENT_SEND_TREND_FAILED = 2;

	/**
	 * Returned by getActivityRequestResultCode.
	 */
	private static final int ACTIVITY_VISIT_RESULT_CODE = 6501;

	/**
	 * Client taken from the service after the auth step; the send thread calls it.
	 */
	private Weibo mWeibo;

	private Button mBtnReplySend;
	private Button mBtnCancel;
	private ImageButton mBtnReplyAddPic;
	private ImageButton mBtnReplyAddFace;
	/**
	 * Picture to attach, set in onActivityResult and read by the send thread; null means a
	 * text-only send.
	 */
	private Bitmap mReplyPicBitmap;
	private ImageButton mBtnDelText;
	private ImageView mReplyPic;

	private GridView mReplyFaceGrid;
	private EditText mTxtWeiboReplyContent;
	private TextView mTxtRemainWord;
	/**
	 * Line counts loaded from integer resources; the small count applies only when both the face
	 * grid and the picture preview are visible.
	 */
	private int mTxtReplyContentLineCount;
	private int mTxtReplyContentLineSmallCount;

	private WeiboService mWeiboService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_reply);

		// Auth runs before initViews so that mWeiboService and mWeibo are set before any send
		// click can read them.
		initWeiboAuth();
		initViews();
	}

	private void initViews() {
		mTxtReplyContentLineCount = getResources().getInteger(
				R.integer.weibo_reply_line_count);
		mTxtReplyContentLineSmallCount = getResources().getInteger(
				R.integer.weibo_reply_line_small_count);
		mTxtRemainWord = (TextView) findViewById(R.id.txt_weibo_reply_remain_word);
		mTxtWeiboReplyContent = (EditText) findViewById(R.id.weibo_reply_content);

		mTxtWeiboReplyContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable text) {
				// The counter is display only and can go negative: 150 characters shows -6.
				mTxtRemainWord.setText(String.valueOf(144 - text.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		mBtnReplySend = (Button) findViewById(R.id.btn_weibo_reply_send);
		mBtnReplySend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Text that is empty or only whitespace brings up a hint dialog instead of
				// sending.
				if (TextUtils.isEmpty(mTxtWeiboReplyContent.getText()
						.toString().trim())) {
					new AlertDialog.Builder(ActivityWeiboReply.this)
							.setTitle(R.string.dialog_title_hint)
							.setMessage("还没写内容呢")
							.setPositiveButton(R.string.sure, null).show();
				} else {
					// The dialog stays open until mHandler receives one of the two result
					// messages.
					showProgressDialog("正在发布，请稍候...", true);

					// Network calls run off the UI thread, so the outcome goes back through
					// mHandler instead of touching views here.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The trend ID and the text are joined with no separator: an ID of
								// 42 and the text hi gives 42hi.
								String weiboMessageContent = new StringBuilder(
										String.valueOf(mWeiboService
												.getCurrentWeiboTrend()
												.getTrendWeiboID())).append(
										mTxtWeiboReplyContent.getText()
												.toString().trim()).toString();

								// The bitmap is written as a quality-100 JPEG to the temp photo
								// path. Try-with-resources closes the stream before the upload
								// reads the file.
								if (mReplyPicBitmap != null) {
									// 保存到本地文件
									String filePath = MediaUtils
											.GetTempPhotoPath();
									try (FileOutputStream out = new FileOutputStream(
											new File(filePath))) {
										mReplyPicBitmap.compress(
												Bitmap.CompressFormat.JPEG, 100, out);
									}

									File file = new File(filePath);
									// The status returned by the upload is stored on the service
									// as the sent weibo.
									mWeiboService.setSendedWeibo(mWeibo
											.uploadStatus(weiboMessageContent,
													file));
									Log.d(LOG_TAG,
											"%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%----mReplyPicBitmap not null! pic path:"
													+ filePath);
								} else {
									mWeiboService.setSendedWeibo(mWeibo
											.updateStatus(weiboMessageContent));
									Log.d(LOG_TAG,
											"%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%----mReplyPicBitmap not null! ");
								}

								// Any exception in either branch, including the file write, sends
								// the failure message and leaves the screen open for a retry.
								mHandler.sendEmptyMessage(HANDLER_EVENT_SEND_TREND_SUCCESSFUL);
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(HANDLER_EVENT_SEND_TREND_FAILED);
							}
						}
					}).start();
				}
			}
		});

		mBtnReplyAddPic = (ImageButton) findViewById(R.id.btn_weibo_reply_add_pic);
		mBtnReplyAddPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MediaUtils
						.TackPicFromCameraAndGallery(ActivityWeiboReply.this);
			}
		});

		mBtnReplyAddFace = (ImageButton) findViewById(R.id.btn_weibo_reply_add_face);
		mBtnReplyAddFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the grid, then recomputes the text height, which depends on the grid's
				// visibility.
				if (mReplyFaceGrid.getVisibility() == View.GONE) {
					mReplyFaceGrid.setVisibility(View.VISIBLE);
				} else {
					mReplyFaceGrid.setVisibility(View.GONE);
				}
				changeContextTextLineCount();
			}
		});

		mReplyPic = (ImageView) findViewById(R.id.weibo_reply_pic);

		mReplyFaceGrid = (GridView) findViewById(R.id.weibo_face_grid);
		mReplyFaceGrid.setAdapter(new FaceGridAdapter(this));
		mReplyFaceGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View v,
							int position, long id) {
						// Appends "[name]" to the end of the text wherever the cursor is. The face
						// comes from the tag set in getView, so "hi" plus a face named smile
						// becomes "hi[smile]".
						mTxtWeiboReplyContent
								.setText(new StringBuilder(
										mTxtWeiboReplyContent.getText()
												.toString()).append("[")
										.append(((WeiboFace) v.getTag())
												.getFaceName()).append("]")
										.toString());
					}
				});

		mBtnDelText = (ImageButton) findViewById(R.id.btn_weibo_reply_del_text);
		mBtnDelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the text is blank this button does nothing; otherwise it asks before
				// clearing.
				if (!TextUtils.isEmpty(mTxtWeiboReplyContent.getText()
						.toString().trim())) {
					new AlertDialog.Builder(ActivityWeiboReply.this)
							.setTitle(R.string.dialog_title_hint)
							.setMessage("您确定要删除输入的内容？")
							.setPositiveButton(R.string.sure,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											mTxtWeiboReplyContent.setText("");
										}
									})
							.setNegativeButton(R.string.cancel, null).show();
				}
			}
		});

		mBtnCancel = (Button) findViewById(R.id.btn_weibo_reply_cancel);
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation only when there is text; blank input finishes the screen
				// at once.
				if (!TextUtils.isEmpty(mTxtWeiboReplyContent.getText()
						.toString().trim())) {
					new AlertDialog.Builder(ActivityWeiboReply.this)
							.setTitle(R.string.dialog_title_hint)
							.setMessage("您确定不要参与这个话题了？")
							.setPositiveButton(R.string.sure,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									})
							.setNegativeButton(R.string.cancel, null).show();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * When the service is not yet authorized, the launching intent's data URI is passed to the
	 * login-response handler. That URI can be null. The service is then authorized with the token
	 * and secret stored on sSolnerenUser.
	 */
	private void initWeiboAuth() {
		mWeiboService = ServiceManager.getWeiboService(this);

		if (!mWeiboService.isAuthored()) {
			final Uri uri = this.getIntent().getData();
			mWeiboService.handleWeiboLoginResponse(uri, this);
			mWeiboService.authWeibo(sSolnerenUser.getWeiboToken(),
					sSolnerenUser.getWeiboTokenSecret());
		}

		// Read after the auth attempt so that the client reflects it.
		mWeibo = mWeiboService.getWeibo();
	}

	@Override
	public void onServiceEventHappened(int eventType) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed picker leaves the current picture as it was.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case MediaUtils.ACTIVITY_RESULT_CODE_OPEN_CAMERA_CAPUTER:
			// --------直接填充到bitmap----------------
			mReplyPicBitmap = BitmapFactory.decodeFile(MediaUtils
					.GetTempPhotoPath());
			mReplyPic.setImageBitmap(mReplyPicBitmap);
			mReplyPic.setVisibility(View.VISIBLE);
			changeContextTextLineCount();
			break;

		case MediaUtils.ACTIVITY_RESULT_CODE_OPEN_GALLERY:
			// 裁剪后返回的小图
			mReplyPicBitmap = data.getParcelableExtra("data");

			if (mReplyPicBitmap != null) {
				mReplyPic.setImageBitmap(mReplyPicBitmap);
				mReplyPic.setVisibility(View.VISIBLE);
				changeContextTextLineCount();
			}
			break;
		}
	}

	/**
	 * If starting the picker throws, for example because no app handles the intent, a toast is
	 * shown instead.
	 */
	protected void doCropPhoto(File f) {
		try {
			final Intent intent = new Intent("android.intent.action.GET_CONTENT",
					null);
			intent.setDataAndType(Uri.fromFile(f), "image/*");
			// 下面这个crop=true是设置在开启的Intent中设置显示的view可以剪裁
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX,outputY 是剪裁图片的宽高
			intent.putExtra("outputX", 80);
			intent.putExtra("outputY", 80);
			intent.putExtra("return-data", true);
			Log.d(LOG_TAG, "do crop photo just camera-----==--=-=--=-=-=-==-=-");
			// The crop comes back to the gallery branch in onActivityResult. It is square at 80 by
			// 80 pixels and returned inline.
			this.startActivityForResult(intent, MediaUtils.ACTIVITY_RESULT_CODE_OPEN_GALLERY);
		} catch (Exception e) {
			Toast.makeText(this, R.string.photo_not_found_in_gallery, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The small line count applies only when both the face grid and the picture are visible; any
	 * other combination uses the full count. It is called after each change to either view.
	 */
	private void changeContextTextLineCount() {
		if ((mReplyFaceGrid.getVisibility() == View.VISIBLE) // 回复区为表情，显示区为小图
				&& (mReplyPic.getVisibility() == View.VISIBLE)) {
			mTxtWeiboReplyContent.setLines(mTxtReplyContentLineSmallCount);
		} else {
			mTxtWeiboReplyContent.setLines(mTxtReplyContentLineCount);
		}
	}

	@Override
	public int getActivityRequestResultCode() {
		return ACTIVITY_VISIT_RESULT_CODE;
	}

	/**
	 * Created with the activity on the main thread, so these branches can touch views. Success
	 * closes the dialog, finishes the screen and toasts. Failure closes the dialog and toasts,
	 * keeping the text for a retry.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_EVENT_SEND_TREND_SUCCESSFUL:
				cancelProgressDialog();
				finish();
				Toast.makeText(ActivityWeiboReply.this, "发布成功！", Toast.LENGTH_LONG)
						.show();
				break;
			case HANDLER_EVENT_SEND_TREND_FAILED:
				cancelProgressDialog();
				Toast.makeText(ActivityWeiboReply.this, "发布失败，请重试！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Backs the face grid with the list from WeiboFace.GetAllFaceList; each item ID is simply its
	 * position.
	 */
	class FaceGridAdapter extends BaseAdapter {
		private List<WeiboFace> mFaceList;
		private Activity mActivity;

		FaceGridAdapter(Activity activity) {
			mActivity = activity;

			mFaceList = WeiboFace.GetAllFaceList();
		}

		public int getCount() {
			return mFaceList.size();
		}

		public Object getItem(int position) {
			return mFaceList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused; only new cells are inflated.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.weibo_reply_face_list_item, null);
			}

			ImageView faceView = (ImageView) convertView
					.findViewById(R.id.weibo_reply_face_img);
			faceView.setImageResource(mFaceList.get(position)
					.getFacePicResID());

			// The tag carries the WeiboFace that the grid's click listener reads to build the
			// inserted name.
			convertView.setTag(mFaceList.get(position));

			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the service again on each resume; mWeibo keeps the client obtained in onCreate.
		mWeiboService = ServiceManager.getWeiboService(this);
	}
}
