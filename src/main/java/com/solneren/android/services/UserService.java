/*
 * Sends device and usage logs, checks for a newer app version, fetches share text and system
 * bulletins, and resolves the bus and shop server base URLs. Every network call except the address
 * lookup itself builds its URL from getBusServerURLFromNet. That method fills two static volatile
 * fields through one synchronized lookup on first use and then serves them from memory. Background
 * work runs on plain threads started here. Most failures are only printed, so callers see null or
 * an unchanged field.
 */
package com.solneren.android.services;

import android.app.Activity;
import android.text.TextUtils;

import com.solneren.android.dao.DaoSystemBulletin;
import com.solneren.android.jinan.Config;
import com.solneren.android.models.SolneRenUser;
import com.solneren.android.models.PhoneInfo;
import com.solneren.android.models.SystemBulletin;
import com.solneren.android.models.UpdateVersion;
import com.solneren.android.net.RequestClient;
import com.solneren.android.net.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import weibo4android.org.json.JSONArray;
import weibo4android.org.json.JSONObject;

public class UserService extends ServiceBase {
	
	/**
	 * Read without a lock by getBusServerURLFromNet and written inside the synchronized lookup,
	 * which is why it is volatile.
	 */
	private static volatile String busServerUrl ;
	private static volatile String shopServerUrl;
	
	
	/**
	 * Runs on the calling thread and catches nothing, so a missing package or a failed post
	 * reaches the caller, unlike the other senders here.
	 */
	public void submitUserLoginLog(Activity activity, String cityID) throws Exception{
	    RequestClient client = new RequestClient();
		String url =getBusServerURLFromNet() + Config.PAGE_SUBMIT_USER_LOGIN_LOG;
		PhoneInfo phoneInfo = PhoneInfo.getPhoneInfoInstance(activity);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phoneNumber", phoneInfo.getPhoneNumber()));
		params.add(new BasicNameValuePair("subscriberId", phoneInfo.getSubscriberID()));
		params.add(new BasicNameValuePair("phoneModel", phoneInfo.getModel()));
		params.add(new BasicNameValuePair("manufacturer", phoneInfo.getManufacturer()));
		params.add(new BasicNameValuePair("adSdk", phoneInfo.getSdk()));
		params.add(new BasicNameValuePair("adFirmware", phoneInfo.getFirmware()));
		params.add(new BasicNameValuePair("swVersion", activity.getPackageManager().getPackageInfo(
				activity.getPackageName(), 0).versionName));
		params.add(new BasicNameValuePair("cityId", cityID));
		client.postRequest(url, params);
		
	}
	
	/**
	 * Fire and forget: the post goes out on a new thread with visitTimes always 1, and a failure
	 * is only printed.
	 */
	public void submitUserUseWeiboLog(final int lineID){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
    	    	    RequestClient requestClient = new RequestClient();
    	    		String url = getBusServerURLFromNet() + Config.PAGE_SUBMIT_USER_USE_WEIBO_LOG;

    	    	    List<NameValuePair> params = new ArrayList<NameValuePair>(2);
    	    	    params.add(new BasicNameValuePair("lineId", String.valueOf(lineID)));
    	    	    params.add(new BasicNameValuePair("visitTimes", String.valueOf(1)));

    	    	    requestClient.postRequest(url, params);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		}).start();
		
	}
	
	/**
	 * Null when the request fails or the status is not 1. Otherwise needUpdate is plain string
	 * inequality with the server's max version, so local 2.0 against server 2.1 gives true, and so
	 * would any other mismatch.
	 */
	public UpdateVersion checkVersionUpdate(Activity activity){
		UpdateVersion updateVersion = null;
		try {
			RequestClient client = new RequestClient();
			String url = getBusServerURLFromNet() + Config.PAGE_CHECK_NEW_VERSION;
			String clientVersion= activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("clientVersion",  clientVersion));
			params.add(new BasicNameValuePair("platformFlag", String.valueOf(Config.PLATFORM_FLAG_ANDROID)));
			params.add(new BasicNameValuePair("cityID", Config.CITY_NO));
			
			ResponseData responseData = client.postRequest(url, params, false);
			if(responseData.getResponseStatus()== 1){
				JSONObject jsonObj = responseData.getResponseJsonObject();
				updateVersion  = UpdateVersion.parseJson(jsonObj);
				
				if(clientVersion.equals(updateVersion.getMaxVersion())){
					updateVersion.setNeedUpdate(false);
				}else {
					updateVersion.setNeedUpdate(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return updateVersion;
	}
	
	/**
	 * Either way the result only lands in recommendContent; with a thread this returns before it
	 * does.
	 */
	public void loadRecommendContent(final Activity activity, boolean isUseThread){
		if(isUseThread){
			new Thread(new Runnable(){
				@Override
				public void run() {
					loadRecommendContent(activity);
				}
				
			}).start();
		}else {
			loadRecommendContent(activity);
		}
		
	}
	
	/**
	 * Overwrites recommendContent only for status 1 with a contents key; otherwise the previous
	 * value or the built-in default remains.
	 */
	private void loadRecommendContent(Activity activity) {
		try {
			RequestClient client = new RequestClient();

			String url = getBusServerURLFromNet() + Config.PAGE_GET_RECOMMEND_CONTENT;
			
			ResponseData responseData = client.postRequest(url,null);

			if (responseData.getResponseStatus() == 1) {
				JSONObject jsonObj = responseData.getResponseJsonObject();
				if(jsonObj.has("contents")){
					recommendContent =  jsonObj.getString("contents");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the locally stored bulletin without a network call, and returns null until
	 * checkSystemBoard has saved one.
	 */
	public String getSystemBroad(Activity activity){
		DaoSystemBulletin dao =new DaoSystemBulletin(activity);
		SystemBulletin bulletin = dao.getBulletin();
		if(bulletin!=null){
			return bulletin.getMsgContent();
		}
		return null;
	}
	
	public void checkSystemBoard(final Activity activity){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					DaoSystemBulletin dao =new DaoSystemBulletin(activity);
					SystemBulletin bulletin = dao.getBulletin();
					// -1 stands in the request for "no stored bulletin"; otherwise the stored ID
					// is sent.
					int msgID =-1;
					if(bulletin ==null){
						bulletin =new SystemBulletin();
					}else {
						msgID = bulletin.getMsgID();
					}
					
					RequestClient client = new RequestClient();
					String url = getBusServerURLFromNet() + Config.PAGE_GET_SYSTEM_BULLETIN;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("msgId", String.valueOf(msgID)));
					ResponseData responseData = client.postRequest(url, params, false);
					
					if(responseData.getResponseStatus()== 1){
						JSONObject jsonObj = responseData.getResponseJsonObject();
						// Only a newMsg of exactly "1" counts. A non-numeric msgId throws in
						// Integer.valueOf before updateBulletin, so the stored bulletin stays
						// unchanged.
						boolean isHasNewMsg = jsonObj.getString("newMsg").equals("1");
						if(isHasNewMsg){
							JSONObject msgObj = jsonObj.getJSONObject("msgInfo");
							bulletin.setMsgID(Integer.valueOf(msgObj.getString("msgId")));
							bulletin.setMsgContent(msgObj.getString("msgContent"));
							dao.updateBulletin(bulletin);
						}
							
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}).start();
		
	}

	//最多间隔提醒时间，7天
	private static final long HINT_MAX_TIME_INTERVAL = 7*24*60*60*1000;
	/**
	 * Hints unless the user was already hinted about this same max version within seven days
	 * (604,800,000 ms). For example, a hint about 2.1 three days ago gives false, while one eight
	 * days ago, or one about 2.0, gives true.
	 */
	public static boolean isNeedHintUpdate(UpdateVersion updateVersion, SolneRenUser solnerenUser){

		
		boolean needHint =true;
		if(updateVersion.getMaxVersion().equals(solnerenUser.getHintUpdateVerion())){
			long timeInterVal = System.currentTimeMillis() - solnerenUser.getHintUpdateTime();
			if(timeInterVal <= HINT_MAX_TIME_INTERVAL)
				needHint =false;
		}
		return needHint;
	}
	
	/**
	 * Returns at once when the URL is set; otherwise it returns whatever the lookup left, which is
	 * null or empty if that lookup failed.
	 */
	public static String getBusServerURLFromNet(){
		try {
			
			if(!TextUtils.isEmpty(busServerUrl))
				return busServerUrl; 
			
			loadServerUrlsFromNet();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return busServerUrl;
	}
	/**
	 * Rechecks both fields under the lock, so threads racing past the fast path make one request
	 * between them. The lookup repeats while either URL is still empty.
	 */
	private static synchronized void loadServerUrlsFromNet(){
		try {
			if(TextUtils.isEmpty(busServerUrl) || TextUtils.isEmpty(shopServerUrl)){
				RequestClient client = new RequestClient();
				String url = "http://app.transit.example:8080/buslife/getServerServiceAddr.do";
				ResponseData responseData = client.postRequest(url,null, false);
				
				if(responseData.getResponseStatus()== 1){
					JSONObject jsonObj= responseData.getResponseJsonObject();
					if(jsonObj.has("serviceAddrList")){
						JSONArray serverList = jsonObj.getJSONArray("serviceAddrList");
						int size = serverList.length();
						// Each entry becomes the scheme prefix, addr, a colon and the port when
						// present, then the buslife path; addr a with port 81 gives prefix plus
						// a:81/buslife/. Type matching ignores case, other types are skipped, and
						// a later entry of a type overwrites an earlier one.
						for(int i=0; i< size; i++){
							JSONObject server = serverList.getJSONObject(i);
							String type = server.getString("type");
							if(type.equalsIgnoreCase("bus")){
								String addr="http://" + server.getString("addr");
								if(server.has("port"))
									addr +=":"+server.getString("port");
								busServerUrl = addr + "/buslife/";
								
							}
							else if(type.equalsIgnoreCase("shop")){
								String addr="http://" + server.getString("addr");
								if(server.has("port"))
									addr +=":"+server.getString("port");
								shopServerUrl = addr + "/buslife/";
							}
						}
						
					}
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	private String recommendContent;
	/**
	 * Falls back to a built-in share text until loadRecommendContent or the setter stores one.
	 */
	public String getRecommendContent() {
		if(recommendContent ==null)
			return "嗨，强烈推荐您用用公交live，能查到您要等的公交车距离几站，浏览线路周边新鲜事儿，支持安卓系统，下载地址：www.transit.example";
		return recommendContent;
	}

	public void setRecommendContent(String recommendContent) {
		this.recommendContent = recommendContent;
	}
	
	public final static int EVENT_TYPE_BASE =3000;
	private final static String LOG_TAG ="UserService";
}
