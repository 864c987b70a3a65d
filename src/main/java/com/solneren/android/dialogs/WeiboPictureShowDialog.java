/*
 * Shows a status's medium-size picture in an untitled dialog that closes on an outside touch. If
 * the status already holds the bitmap, it is shown at once. If not, a loading animation is shown
 * and a background thread downloads the picture into the status. The thread then posts a message,
 * and the handler swaps the animation for the bitmap. The animation is started in the focus
 * callback.
 */
package com.solneren.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import com.solneren.android.jinan.R;
import com.solneren.android.net.NetUtils;

import weibo4android.Status;

public class WeiboPictureShowDialog extends Dialog {
	/**
	 * Also acts as the picture cache: the download stores its bitmap back here, so reopening a
	 * dialog for the same status shows it without downloading.
	 */
	private Status weiboStatus;
	
	private ImageView weiboPicImage;
	
	public WeiboPictureShowDialog(Context context,Status weiboStatus) {
		super(context);
		this.weiboStatus = weiboStatus;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_pic_show_dialog);
		setCanceledOnTouchOutside(true);
		
		weiboPicImage = (ImageView) findViewById(R.id.weibo_big_pic);
		
		if(weiboStatus.getBmiddleBitmap()!=null){
			weiboPicImage.setImageBitmap(weiboStatus.getBmiddleBitmap());
			weiboPicImage.setPadding(0, 0, 0, 0);
		}else{
			// show the loading animation while the picture is downloaded in the background
			weiboPicImage.setImageResource(R.anim.loading_icon);
			// The 30-pixel inset keeps the spinner small; both bitmap paths reset it to zero.
			weiboPicImage.setPadding(30, 30, 30, 30);
			new Thread(new Runnable(){
				@Override
				public void run() {
					// This runs off the main thread, so it only writes to the status and leaves
					// every view change to the handler.
					weiboStatus.setBmiddleBitmap(NetUtils.downloadImageByUrl(weiboStatus.getBmiddle_pic()));
					handler.sendEmptyMessage(1);
				}
			}).start();
		}
		
	}
	
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// The animation starts here, not in onCreate, and only while no bitmap has arrived and the
		// spinner is still the drawable.
		if(hasFocus)
		{
			// A failed download leaves no bitmap but has already replaced the animation.
			if(weiboStatus.getBmiddleBitmap()==null && weiboPicImage.getDrawable() instanceof AnimationDrawable){
				AnimationDrawable animationDrawable = (AnimationDrawable) weiboPicImage.getDrawable();
				animationDrawable.start();
			}
		}
	}
	
	/**
	 * Built while the dialog object is constructed, so it is bound to that thread's looper. The
	 * message's what value is never read.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AnimationDrawable animationDrawable = (AnimationDrawable) weiboPicImage.getDrawable();
			animationDrawable.stop();
			weiboPicImage.setImageBitmap(weiboStatus.getBmiddleBitmap());
			weiboPicImage.setPadding(0, 0, 0, 0);
		}
	};
	
}
