/*
 * Connects the app to Weibo: it reads a bus line's Weibo trends from the bus server, pages through
 * trend statuses, runs OAuth login, and keeps user timelines in a bounded in-memory cache keyed by
 * Weibo user ID. Login is two calls in order: loginWeibo parks the request token in the
 * OAuthConstant singleton and opens a browser, and handleWeiboLoginResponse later reads it back to
 * get the access token. authWeibo reaches the same state from a known token pair. Both replace the
 * shared weibo client that the trend and timeline fetches use, and those loads report through
 * mServiceEventListener with the codes below.
 */
package com.solneren.android.services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.solneren.android.jinan.Config;
import com.solneren.android.models.SolneRenUser;
import com.solneren.android.models.UserWeiboCache;
import com.solneren.android.models.WeiboTrend;
import com.solneren.android.net.RequestClient;
import com.solneren.android.net.ResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import weibo4android.OAuthConstant;
import weibo4android.Paging;
import weibo4android.Status;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.PostParameter;
import weibo4android.http.RequestToken;
import weibo4android.org.json.JSONArray;
import weibo4android.org.json.JSONObject;

public class WeiboService extends ServiceBase{
	/**
	 * This service's event codes start at 1000, apart from UserService's 3000.
	 */
	public static final int EVENT_TYPE_BASE =1000;
	public static final int EVENT_TYPE_LOAD_TRANDS_OVER = EVENT_TYPE_BASE +1;
	public static final int EVENT_TYPE_LOAD_STATUS_OVER = EVENT_TYPE_BASE +2;
	public static final String JSON_LABEL_WEIBO_LIST ="weiboList";
	private final String BASE_WEIBO_URL ="http://api.t.sina.com.cn/";
	
	private ConcurrentHashMap<String, UserWeiboCache> mUserWeiboBuffer;// key: userID(weibo userID)
	
	private Weibo weibo;
	/**
	 * The latest trend page from downloadWeiboTrends: it is replaced whole rather than appended,
	 * and becomes null after a failed load.
	 */
	private List<Status> weiboStatusList;
	private boolean isAuthored;
	private AccessToken accessToken;
	private WeiboTrend currentWeiboTrend;
	
	private Status sendedWeibo;
	
	public WeiboService(){
		this.mUserWeiboBuffer = new ConcurrentHashMap<String, UserWeiboCache>();
		this.weibo = new Weibo();
		this.weiboStatusList =new ArrayList<Status>();
	}
	
	/**
	 * Never returns null: a failure or a status other than 1 gives an empty list. Otherwise each
	 * weiboList element becomes one WeiboTrend, in server order.
	 */
	public ArrayList<WeiboTrend> downloadLineTrendInfo(int cityID, int lineID){
		ArrayList<WeiboTrend> trendList = new ArrayList<WeiboTrend>();
		try {
			RequestClient client = new RequestClient();
			String url = UserService.getBusServerURLFromNet() + Config.GET_LINE_WEIBO_TREND_LIST_METHOD;

			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("cityId", String.valueOf(cityID)));
			params.add(new BasicNameValuePair("lineId", String.valueOf(lineID)));

			ResponseData responseData = client.postRequest(url, params);
			if (responseData.getResponseStatus() == 1) {
				JSONObject jsonObj = responseData.getResponseJsonObject();

				JSONArray trendJsonArray = jsonObj.getJSONArray(JSON_LABEL_WEIBO_LIST);
				int cityCount = trendJsonArray.length();
				for (int i = 0; i < cityCount; i++) {
					JSONObject trendJson = trendJsonArray.getJSONObject(i);
					WeiboTrend trend =WeiboTrend.parseTrendFromJson(trendJson);
					trendList.add(trend);
				}
				return trendList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trendList;
	}
	
	/**
	 * Loads the trend's current page into weiboStatusList on a new thread and advances the page
	 * only on success, so a failed page 3 is asked for again as page 3. The listener is told in
	 * either case and may then read a null list.
	 */
	public void downloadWeiboTrends(final WeiboTrend lineTrend, final int count){
		new Thread(new Runnable(){
			@Override
			public void run() {
				weiboStatusList = downloadTrends(lineTrend.getTrendName(), lineTrend.getPage(), count);
				if(weiboStatusList!=null) lineTrend.setPage(lineTrend.getPage()+1);
				if(mServiceEventListener!=null) mServiceEventListener.onServiceEventHappened(EVENT_TYPE_LOAD_TRANDS_OVER);
			}
		}).start();
	}
	
	/**
	 * Synchronous; returns null on a WeiboException, which is what keeps downloadWeiboTrends from
	 * advancing the page.
	 */
	public List<Status> downloadTrends(String trendName,int page, int pageSize){
		List<Status> trends =null;
		try {
			trends = Status.constructStatuses(weibo.get(BASE_WEIBO_URL+"trends/statuses.json", new PostParameter[]{
					new PostParameter("trend_name", trendName),
					new PostParameter("source", "YOUR_APP_KEY")
			}, new Paging(page, pageSize), false));
			
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return trends;
	}
	
	/**
	 * Matches by status ID, not object identity, with a linear scan; a null list gives false.
	 */
	public static boolean isListContainStatus(Status status, List<Status> statusList){
		boolean isExist =false;
		if(statusList!=null){
			for(Status existStatus : statusList){
				if(status.getId() == existStatus.getId()){
					isExist=true;
					break;
				}
			}
		}
		return isExist;
	}

	
	/**
	 * The consumer key and secret are set as system properties before the new Weibo is created and
	 * asked for a request token. That token is stored in OAuthConstant because the verifier
	 * arrives only later, through handleWeiboLoginResponse. The mobile display flag is appended to
	 * the authentication URL before it is opened.
	 */
	public void loginWeibo(String callBackUrl, Activity activity){
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		try {
			setWeibo(new Weibo());
			RequestToken requestToken = getWeibo().getOAuthRequestToken(callBackUrl);
			OAuthConstant.getInstance().setRequestToken(requestToken);
			Uri uri = Uri.parse(requestToken.getAuthenticationURL() + "&display=mobile");
			// 构建意图，用系统浏览器打开授权页
			Intent intent = new Intent();
			ComponentName comp = new ComponentName("com.android.browser",
					"com.android.browser.BrowserActivity");
			intent.setComponent(comp);
			intent.setData(uri);
			intent.setAction("android.intent.action.VIEW");
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 没有系统浏览器时，用任一能打开授权页的应用
				intent.setComponent(null);
				activity.startActivity(intent);
			}

		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs loginWeibo to have run first, since it reads the request token stored there and
	 * exchanges the callback's oauth_verifier for an access token. It then takes the shared client
	 * from OAuthConstant, sets the token on it, and copies the user ID, token and secret onto the
	 * user held by BusDataService; the token and secret are the pair authWeibo accepts.
	 */
	public void handleWeiboLoginResponse(Uri uri, Activity activity){
		try {

		    // 这个就是重定向URL的参数
		    RequestToken requestToken = OAuthConstant.getInstance().getRequestToken();
		    String oauthVerifier = uri.getQueryParameter("oauth_verifier");//这里就拿到了oauth.verifier 也即pin码。 下一步，该去拿access token 了
		    AccessToken accessToken = requestToken.getAccessToken(oauthVerifier);

			
		    OAuthConstant.getInstance().setAccessToken(accessToken);
			setAccessToken(accessToken);
			
			weibo = OAuthConstant.getInstance().getWeibo();
			weibo.setToken(OAuthConstant.getInstance().getToken(),
					OAuthConstant.getInstance().getTokenSecret());
			
			setAuthored(true);
			
			BusDataService busDataService = ServiceManager.getBusDataService(mServiceEventListener);
			SolneRenUser solneRenUser =busDataService.getSolnerenUser();
			solneRenUser.setWeiboUserID(accessToken.getUserId());
			solneRenUser.setWeiboToken(accessToken.getToken());
			solneRenUser.setWeiboTokenSecret(accessToken.getTokenSecret());

		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reaches the authorised state without the browser round trip, but unlike
	 * handleWeiboLoginResponse it leaves the user object untouched.
	 */
	public void authWeibo( String token, String tokenSecret){
		
		AccessToken accessToken = new AccessToken(token, tokenSecret);
		
		OAuthConstant.getInstance().setAccessToken(accessToken);
		setAccessToken(accessToken);
		
		weibo = OAuthConstant.getInstance().getWeibo();
		weibo.setToken(token, tokenSecret);
		setAuthored(true);

	}

	/**
	 * Blocking form: on a cache miss the timeline is loaded on the calling thread before
	 * returning.
	 */
	public List<Status> getUserWeiboStatus(String userID,long updateTimeInterval, int count, String sourceID){
		return getUserWeiboStatus( userID,updateTimeInterval, count, sourceID, true);
	}
	
	/**
	 * A miss without waiting starts a background load and returns null. A miss with waiting loads
	 * and buffers now. A hit older than its interval starts a background refresh but returns the
	 * current list at once: with a 60000 ms interval and a load 90 s ago, the caller gets the old
	 * statuses and the listener fires later. On a hit, the cached interval and source apply, not
	 * the arguments. Non-null returns stamp the visit time used for eviction.
	 */
	public List<Status> getUserWeiboStatus(final String userID, final long updateTimeInterval, final int count, final String sourceID, boolean isWaitResponse){
		Log.d(LOG_TAG, "----------------------------------------get user weibo statuses, user id:"+ userID + "     count:"+count);
		UserWeiboCache cache = mUserWeiboBuffer.get(userID);
		if(cache ==null){
			if(!isWaitResponse){
				new Thread(new Runnable(){
					@Override
					public void run() {
						UserWeiboCache loadCache = new UserWeiboCache();
						loadCache.setUserID(userID);
						loadCache.setUpdateInterval(updateTimeInterval);
						loadCache.setSourceID(sourceID);
						loadUserWeiboStatus(loadCache, count);
						
						bufferUserWeiboStatuses(loadCache);
					}
					
				}).start();
				return null;	
			}
			
			
			cache = new UserWeiboCache();
			cache.setUserID(userID);
			cache.setUpdateInterval(updateTimeInterval);
			cache.setSourceID(sourceID);
			loadUserWeiboStatus(cache, count);
			
			bufferUserWeiboStatuses(cache);
		}
		else if(System.currentTimeMillis() - cache.getUpdateTime() > cache.getUpdateInterval()){
			final UserWeiboCache updateCache = cache;
			new Thread(new Runnable(){
				@Override
				public void run() {
					loadUserWeiboStatus(updateCache, count);
				}
				
			}).start();
			
		}
		cache.setVisitTime(System.currentTimeMillis());
		return cache.getStatusList();
	}
	
	/**
	 * Synchronized on the service, so only one timeline load runs at a time. A successful load
	 * replaces the list, stamps the update time and fires EVENT_TYPE_LOAD_STATUS_OVER.
	 */
	private synchronized void loadUserWeiboStatus(UserWeiboCache cache, int count){
		try {
			cache.setStatusList(weibo.getUserTimeline(cache.getUserID(), new Paging(1, count), cache.getSourceID()));
			cache.setUpdateTime(System.currentTimeMillis());
			mServiceEventListener.onServiceEventHappened(EVENT_TYPE_LOAD_STATUS_OVER);
		} catch (WeiboException e) {
			e.printStackTrace();
			// 加载失败时给调用者空列表；更新时间不变，下次调用会重新加载
			if (cache.getStatusList() == null) cache.setStatusList(new ArrayList<Status>());
		}
		
	}

	private static final int CACHE_USER_WEIBO_LIMIT =50;
	// 缓存超过上限时移除最久未访问的用户
	private synchronized void bufferUserWeiboStatuses(UserWeiboCache cache){
		// The limit is checked before the put and only when size exceeds 50, so a new user
		// arriving at 51 entries evicts one and the map returns to 51; re-buffering a known user
		// just replaces its entry. Finding the oldest visit scans every key.
		if(mUserWeiboBuffer.size()> CACHE_USER_WEIBO_LIMIT){
			Set<String> keys = mUserWeiboBuffer.keySet();
			UserWeiboCache removedCache=null;
			for(String key : keys){
				UserWeiboCache weiboCache = mUserWeiboBuffer.get(key);
				if(removedCache==null || weiboCache.getVisitTime()<removedCache.getVisitTime())
					removedCache = weiboCache;
			}
			if(removedCache!=null){
				mUserWeiboBuffer.remove(removedCache.getUserID());
			}
		}
		mUserWeiboBuffer.put(cache.getUserID(), cache);
	}
	

	/**
	 * Returns the field itself, which the next trend download replaces.
	 */
	public List<Status> getWeiboStatusList() {
		return weiboStatusList;
	}

	public void setWeiboStatusList(ArrayList<Status> weiboStatusList) {
		this.weiboStatusList = weiboStatusList;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public boolean isAuthored() {
		return isAuthored;
	}

	public void setAuthored(boolean isAuthored) {
		this.isAuthored = isAuthored;
	}

	public Weibo getWeibo() {
		return weibo;
	}

	public void setWeibo(Weibo weibo) {
		this.weibo = weibo;
	}

	public WeiboTrend getCurrentWeiboTrend() {
		return currentWeiboTrend;
	}

	public void setCurrentWeiboTrend(WeiboTrend currentWeiboTrend) {
		this.currentWeiboTrend = currentWeiboTrend;
	}

	public Status getSendedWeibo() {
		return sendedWeibo;
	}

	public void setSendedWeibo(Status sendedWeibo) {
		this.sendedWeibo = sendedWeibo;
	}
	
	private ArrayList<WeiboTrend> weiboTrendList;

	public ArrayList<WeiboTrend> getWeiboTrendList() {
		return weiboTrendList;
	}

	public void setWeiboTrendList(ArrayList<WeiboTrend> weiboTrendList) {
		this.weiboTrendList = weiboTrendList;
	}

	private final static String LOG_TAG ="WeiboService";
	
}
