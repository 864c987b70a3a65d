/*
 * Shows the microblog statuses linked to a bus line in a ListView. A worker thread gathers
 * statuses from the city-bound account, the line-bound account, other city sources and user
 * accounts, and posts each batch to a main-thread Handler that appends it to the shared list. It
 * then starts an asynchronous keyword-trend download in WeiboService; onServiceEventHappened turns
 * its completion into a Handler message that merges the page into the list. Tapping the footer
 * fetches another keyword page, and refresh clears the list and repeats the whole sequence. Rows
 * whose author face is missing are queued for a picture thread, which downloads images while
 * scrolling is idle and asks the Handler to rebind rows that are still on screen.
 */
package com.solneren.android.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solneren.android.dialogs.WeiboPictureShowDialog;
import com.solneren.android.jinan.R;
import com.solneren.android.models.BusLine;
import com.solneren.android.models.City;
import com.solneren.android.models.WeiboTrend;
import com.solneren.android.net.NetUtils;
import com.solneren.android.services.BusDataService;
import com.solneren.android.services.IServiceEventListener;
import com.solneren.android.services.ServiceManager;
import com.solneren.android.services.WeiboService;
import com.solneren.android.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import weibo4android.Status;

/**
 * 该类主要用于显示线路对应的微博话题
 */
public class ActivityWeiboTrendsList extends ActivityCommon implements IServiceEventListener{

	private static final String LOG_TAG = "ActivityWeiboTrendsList";
	/**
	 * Page size passed with each keyword-trend download in startLoadLineBindKeyWeibo.
	 */
	private static final int WEIBO_PAGE_COUNT = 20;
	
    /**
     * Message codes for mHandler; they let worker threads hand results and view changes to the
     * main thread.
     */
    private static final int HANDLE_MESSAGE_LOAD_TRANDS_OVER = 1;
    private static final int HANDLE_MESSAGE_LOAD_SHOW_TREND_PIC = 2;
    private static final int HANDLE_MESSAGE_CHANGE_WEIBO_LIST_ADAPTER = 3;
    private static final int HANDLE_MESSAGE_SHOW_LOAD_ICON = 4;
    
	/**
	 * Result code reported through getActivityRequestResultCode.
	 */
	private static final int ACTIVITY_VISIT_RESULT_CODE = 5501;
	
	private ListView mTrendListView;
	private TrendListAdapter mTrendListAdapter;
	private BusLine mBusLine;
	/**
	 * Backing list shared with the adapter and the picture thread. It is assigned only in
	 * loadData, which is why onCreate must call loadData before initView creates the adapter.
	 */
	private List<Status> mStatussList;
	
	private BusDataService mBusDataService;
	private WeiboService mWeiboService;
	ProgressDialog mProgressDialog;
	
	/**
	 * Written by the scroll listener and polled by the picture thread, which pauses while the list
	 * is not idle.
	 */
	private int mTrendListViewState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	
	/**
	 * Number of statuses the last keyword load added; in load-more mode only unseen ones count.
	 */
	private int mNewTrendCount;
	/**
	 * isLoadingMore marks a footer-triggered load; isLoading marks a keyword download in flight
	 * until its completion message arrives.
	 */
	private boolean isLoadingMore;
	private boolean isLoading;
	private boolean mIsLogToServer;
	
	/**
	 * Keeps initWeiboListView from running two collection passes at once.
	 */
	private boolean mIsRefreshingTrendList;
	
	private Button mBtnParticipateTrend;
	private ImageButton mBtnRefresh;
	private ImageButton mBtnHome;
	
	/**
	 * The "more" row; a load-more that finds nothing new removes it, and the next appended batch
	 * restores it.
	 */
	private View footerView;
	
	/**
	 * Created while the activity is constructed on the main thread, so every message is handled
	 * there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Batch from initWeiboListView; null or empty batches are ignored. Removing the footer
			// before adding it again keeps a single copy and restores it if a keyword load had
			// removed it.
			case HANDLE_MESSAGE_CHANGE_WEIBO_LIST_ADAPTER:
				List<Status> statuses = (List<Status>)msg.obj;
				if(statuses!=null && statuses.size()>0){
					mStatussList.addAll(statuses);
					mTrendListAdapter.notifyDataSetChanged();
					mTrendListView.removeFooterView(footerView);
					mTrendListView.addFooterView(footerView);
				}
				break;
			// Keyword download finished. The page is read from the service rather than from the
			// message.
			case HANDLE_MESSAGE_LOAD_TRANDS_OVER:
		
				Log.d(LOG_TAG, "--- load trends over, notify message to listener");
				isLoading=false;
				
				List<Status> trendsList = mWeiboService.getWeiboStatusList();
				mNewTrendCount = 0;
				if(trendsList!=null){
					// Load-more path: only statuses not already shown are added. Example: a
					// 20-status page with 5 already listed adds 15 and sets mNewTrendCount to 15;
					// if all 20 are known the count is 0, the footer is removed and a toast is
					// shown.
					if(isLoadingMore){
						for(Status status:trendsList){
							if(!WeiboService.isListContainStatus(status,mStatussList)){
								mStatussList.add(status);
								mNewTrendCount++;
							}
						}
						WeiboTrend currentWeiboTrend = mWeiboService.getCurrentWeiboTrend();
						// The count is stored on the trend that startLoadLineBindKeyWeibo made
						// current.
						currentWeiboTrend.setAvilableCount(mNewTrendCount);
						
						if(mNewTrendCount==0){
							mTrendListView.removeFooterView(footerView);
							Toast.makeText(ActivityWeiboTrendsList.this, "当前已经没有新的话题啦，您也参与一下吧！", Toast.LENGTH_LONG).show();
						}
					}else{
						// First load: the whole page is appended without a duplicate check.
						mStatussList.addAll(trendsList);
						mNewTrendCount=trendsList.size();
					}
					// Skips the adapter notification once the activity is finishing.
					if(!isFinishing()){
						mTrendListAdapter.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(ActivityWeiboTrendsList.this, "获取线路话题失败，请重试！", Toast.LENGTH_LONG).show();
				}
				Log.d(LOG_TAG, "--- load new weibo status count"
						+":" + mNewTrendCount
						);
				// Clearing both flags here is what allows the next footer tap or refresh to start
				// a keyword download.
				mIsRefreshingTrendList = false;
				isLoadingMore=false;
				hideLoading();
				break;
			case HANDLE_MESSAGE_LOAD_SHOW_TREND_PIC:
				TrendListItem trendItem = (TrendListItem)msg.obj;
				int index = trendItem.index;
				// The row view may have been recycled for another position while the picture
				// downloaded. Rebinding happens only if the index is still on screen and the view
				// still shows it. There is no header, so list positions equal adapter positions.
				int start = mTrendListView.getFirstVisiblePosition();
				int end = mTrendListView.getLastVisiblePosition();
				// The size check also covers a list that a refresh cleared while the picture was
				// downloading.
				if(start<=index && index<=end && index<mStatussList.size()
						&& mTrendListView.getPositionForView(trendItem.view)==index){
					setWeiboTrendDataToView(trendItem.view,index);
					Log.d(LOG_TAG, "load pic to view:" + index);
				}
				break;
			// Sent from the worker thread, because the footer icon may only be changed on the main
			// thread.
			case HANDLE_MESSAGE_SHOW_LOAD_ICON:
				showLoading();
				break;
			}
		};
	};
	
	/**
	 * Copy-on-write because the main thread adds items while the picture thread removes them.
	 */
	private CopyOnWriteArrayList<TrendListItem> needLoadPicTrends  = new CopyOnWriteArrayList<TrendListItem>();
	/**
	 * Picture thread; a new one is started only when none is alive.
	 */
	private Thread loadPicThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_trends_list);
		
		mBusDataService = ServiceManager.getBusDataService(this);
		mWeiboService = ServiceManager.getWeiboService(this);
		
		loadData();
		initView();
		
	}

	private void loadData(){
		if(getIntent().getExtras()!=null){
			// The bus line comes from the launching intent and stays null when there are no
			// extras.
			mBusLine = (BusLine)getIntent().getExtras().getSerializable(BusLine.BUNDLE_KEY_LINE);
		}
		
		// The usage log is submitted once per activity instance, and only when a line was passed
		// in.
		if(!mIsLogToServer && mBusLine!=null){
			ServiceManager.getUserService(this).submitUserUseWeiboLog(mBusLine.getLineID());
			mIsLogToServer = true;
		}
		// Read by the picture loader thread too, so every access is synchronized.
		mStatussList = Collections.synchronizedList(new ArrayList<Status>());
	}
	
	private void initView(){
		mTrendListAdapter = new TrendListAdapter(this,mStatussList);
		mTrendListView = (ListView)findViewById(R.id.weibo_trend_list);
		footerView = getLayoutInflater().inflate(R.layout.weibo_trend_list_more_item, null);
		// The footer is attached before setAdapter, which older ListView versions require for
		// footers.
		mTrendListView.addFooterView(footerView);
		mTrendListView.setAdapter(mTrendListAdapter);

		mTrendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the scroll state is tracked; onScroll does nothing.
				mTrendListViewState = scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		footerView.setClickable(true);
		footerView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps are ignored while a load-more is still running.
					if (!isLoadingMore){
						showLoading();
						isLoadingMore=true;
						startLoadLineBindKeyWeibo();
						// With no keyword trend no download starts and no load-over message comes.
						if (!isLoading){
							isLoadingMore=false;
							hideLoading();
						}
					}
				}
			});
		
		this.mBtnParticipateTrend = (Button)findViewById(R.id.btn_participate_trend);
		mBtnParticipateTrend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without authorization, login runs on a separate thread behind a cancelable
				// progress dialog, which onPause cancels; otherwise the reply screen opens
				// directly.
				if(!mWeiboService.isAuthored()){
					mProgressDialog = ProgressDialog.show(ActivityWeiboTrendsList.this, null, "正在打开登录页面...", false, true);
					new Thread(new Runnable() {
						@Override
						public void run() {
							mWeiboService.loginWeibo("basbaoandroid://ActivityWeiboReply", ActivityWeiboTrendsList.this);
						}
					}).start();
				}else{
					Intent intent = new Intent(ActivityWeiboTrendsList.this, ActivityWeiboReply.class);
					startActivity(intent);
				}
			}
		});
		
		this.mBtnRefresh = (ImageButton)findViewById(R.id.btn_refresh);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refresh acts only when the service has a trend list: it empties the shared list,
				// updates the adapter, and runs the full collection again.
				ArrayList<WeiboTrend> weiboTrendList = mWeiboService.getWeiboTrendList();
				if(weiboTrendList!=null){
					Log.d(LOG_TAG, "mBtnRefresh.setOnClickListener------------------------"
							+"weiboTrendList size:"
							+weiboTrendList.size());
					
					mStatussList.clear();
					mTrendListAdapter.notifyDataSetChanged();
					initWeiboListView();
				}
			}
		});
		
		mBtnHome = (ImageButton)findViewById(R.id.btn_home);
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns ActivityHome's result code to the caller before closing.
				setResult(ActivityHome.ACTIVITY_VISIT_RESULT_CODE);
				finish();
			}
		});
		
		//设置话题名称
		TextView txtTrendName = (TextView)findViewById(R.id.txt_weibo_line_trend_name);
		// The title uses the first trend's name, with fixed text when the list is null or empty.
		List<WeiboTrend> trends = mWeiboService.getWeiboTrendList();
		if(trends!=null && trends.size()>0){
			txtTrendName.setText("话题：" + trends.get(0).getTrendName());
		}else{
			txtTrendName.setText("有趣吧");
		}
		initWeiboListView();
	}
	
	/**
	 * Loads on a worker thread in a fixed order: the first city-bound user, the first line-bound
	 * user, every other city trend, every user trend, then the line-bound keyword trends. Each
	 * section has its own try, so a failure in one does not stop the rest.
	 */
	private void initWeiboListView(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Flag checked and set on the worker thread; a call made while a pass is running
				// does nothing.
				if(!mIsRefreshingTrendList){
					mIsRefreshingTrendList = true;
					mHandler.sendEmptyMessage(HANDLE_MESSAGE_SHOW_LOAD_ICON);
					List<WeiboTrend> trends = mWeiboService.getWeiboTrendList();
					City defaultCity =  mBusDataService.getSolnerenUser().getDefaultCity();
	
					Log.d(LOG_TAG, "----------------------------------------------loading city weibo");
					
					//显示城市官方微博
					if(defaultCity!=null && defaultCity.getWeiboTrendList()!=null){
						List<WeiboTrend> trendList = defaultCity.getWeiboTrendList();
						for(WeiboTrend trend:trendList){
							// Only the first city-bound user trend is fetched; the break stops the
							// loop after it.
							if(trend.getWeiboType() == WeiboTrend.WEIBO_TYPE_CITY_BIND_USER_ID){
								List<Status> cityStatuses = mWeiboService.getUserWeiboStatus(trend.getTrendWeiboID(),
										trend.getUpdateInterval(),
										trend.getCacheCount(),
										trend.getSourceKey());
								
								if(!isFinishing()){
									Message msg = Message.obtain();
									msg.obj = cityStatuses;
									msg.what = HANDLE_MESSAGE_CHANGE_WEIBO_LIST_ADAPTER;
									mHandler.sendMessage(msg);
								}
								break;
							}
						}
					}
					
					try{
						Log.d(LOG_TAG, "----------------------------------------------loading line weibo");
						//显示线路官方微博
						for(WeiboTrend trend:trends){
							if(trend.getWeiboType() == WeiboTrend.WEIBO_TYPE_LINE_BIND_USER_ID){
								List<Status> statuses = mWeiboService.getUserWeiboStatus(trend.getTrendWeiboID(),
										trend.getUpdateInterval(),
										trend.getCacheCount(),
										trend.getSourceKey());
								
								if(statuses!=null){
									// A finishing activity stops the whole pass here, skipping
									// every later section.
									if(isFinishing()){
										return;
									}
									
									Message msg = Message.obtain();
									msg.obj = statuses;
									msg.what = HANDLE_MESSAGE_CHANGE_WEIBO_LIST_ADAPTER;
									mHandler.sendMessage(msg);
								}
								break;
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					try{
						//显示城市的其他微博
						if(defaultCity!=null && defaultCity.getWeiboTrendList()!=null){
							List<WeiboTrend> trendList = defaultCity.getWeiboTrendList();
							for(WeiboTrend trend:trendList){
								// Every city trend other than the bound user is fetched, each with
								// an extra false argument; each non-null batch is posted on its
								// own.
								if(trend.getWeiboType() != WeiboTrend.WEIBO_TYPE_CITY_BIND_USER_ID){
									List<Status> cityStatuses = mWeiboService.getUserWeiboStatus(trend.getTrendWeiboID(),
											trend.getUpdateInterval(),
											trend.getCacheCount(),
											trend.getSourceKey(),
											false);
									
									if(cityStatuses!=null){
										Message msg = Message.obtain();
										msg.obj = cityStatuses;
										msg.what = HANDLE_MESSAGE_CHANGE_WEIBO_LIST_ADAPTER;
										mHandler.sendMessage(msg);
									}
								}
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					try{
						Log.d(LOG_TAG, "----------------------------------------------loading user weibo");
						//显示用户微博
						for(WeiboTrend trend:trends){
							// Unlike the line-bound section, this loop fetches every user-type
							// trend.
							if(trend.getWeiboType() == WeiboTrend.WEIBO_TYPE_USER_ID){
								List<Status> statuses = mWeiboService.getUserWeiboStatus(trend.getTrendWeiboID(),
										trend.getUpdateInterval(),
										trend.getCacheCount(),
										trend.getSourceKey());
								
								if(statuses!=null){
									if(isFinishing()){
										return;
									}
									
									Message msg = Message.obtain();
									msg.obj = statuses;
									msg.what = HANDLE_MESSAGE_CHANGE_WEIBO_LIST_ADAPTER;
									mHandler.sendMessage(msg);
								}
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					try{
						//显示线路绑定的关键字话题
						for(WeiboTrend trend:trends){
							if(trend.getWeiboType() == WeiboTrend.WEIBO_TYPE_LINE_BIND_KEY){
								// Keyword trends are reset before their download starts again from the
								// beginning.
								trend.reset();
							}
						}
						// Runs on this worker thread, so isLoading is set here and cleared later
						// by the main-thread completion message.
						startLoadLineBindKeyWeibo();
						
					}catch(Exception ex){
						ex.printStackTrace();
					}
					// Only the synchronous sections are done at this point; the keyword download
					// may still be in progress.
					mIsRefreshingTrendList = false;
				}
			}
		}).start();
	}
	
	/**
	 * Starts an asynchronous download for the first line-bound keyword trend. Completion arrives
	 * as the service event EVENT_TYPE_LOAD_TRANDS_OVER. isLoading blocks overlapping downloads
	 * until HANDLE_MESSAGE_LOAD_TRANDS_OVER clears it.
	 */
	private void startLoadLineBindKeyWeibo(){
		Log.d(LOG_TAG, "-----------------------------starting load line key weibo!");
		//读取线路关键字话题
		if(!isLoading){
			ArrayList<WeiboTrend> weiboTrendList = mWeiboService.getWeiboTrendList();
			if(weiboTrendList!=null){
				for(WeiboTrend trend:weiboTrendList){
					// Only the first keyword trend is downloaded. It becomes the current trend, so
					// the completion handler can update its available count.
					if(trend.getWeiboType() == WeiboTrend.WEIBO_TYPE_LINE_BIND_KEY){
						mWeiboService.setCurrentWeiboTrend(trend);
						mWeiboService.downloadWeiboTrends(trend,WEIBO_PAGE_COUNT);
						isLoading=true;
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Service references are fetched again on every resume.
		mBusDataService = ServiceManager.getBusDataService(this);
		mWeiboService = ServiceManager.getWeiboService(this);
		
        // A status the user sent from the reply screen is put at the top once; clearing it in the
        // service prevents a second insertion on a later resume.
        if(mWeiboService.getSendedWeibo()!=null){
        	mStatussList.add(0,mWeiboService.getSendedWeibo());
        	mWeiboService.setSendedWeibo(null);
        	mTrendListAdapter.notifyDataSetChanged();
        }
	}
	
    private void showLoading() {
    	// The icon is in the footer, so after the footer is removed the lookup finds nothing and
    	// both helpers do nothing.
    	ImageView moreImg = (ImageView)findViewById(R.id.weibo_trend_list_more_icon);
    	if(moreImg!=null) moreImg.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
    	ImageView moreImg = (ImageView)findViewById(R.id.weibo_trend_list_more_icon);
    	if(moreImg != null) moreImg.setVisibility(View.GONE);
    }

	@Override
	public void onServiceEventHappened(int eventType) {
		switch (eventType) {
		case WeiboService.EVENT_TYPE_LOAD_TRANDS_OVER:
			mHandler.sendEmptyMessage(HANDLE_MESSAGE_LOAD_TRANDS_OVER);
			
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 将微博数据显示在该条微博视图里
	 * @param container
	 * @param position
	 */
	private void setWeiboTrendDataToView(View container,int position){
		// position must be a valid index into mStatussList; the adapter and the picture handler
		// both make sure of this.
		final Status trend = mStatussList.get(position);
		
		ImageView trendImg = (ImageView)container.findViewById(R.id.weibo_item_img);
		// A placeholder is shown until the picture thread stores the thumbnail bitmap on the
		// Status.
		if(!TextUtils.isEmpty(trend.getThumbnail_pic())){
			if(trend.getThumbnailBitmap()==null){
				trendImg.setImageResource(R.drawable.weibo_pic_default);
			}else{
				trendImg.setImageBitmap(trend.getThumbnailBitmap());
			}
				
			trendImg.setVisibility(View.VISIBLE);
			// Clickability is set in both branches because row views are recycled; a tap opens the
			// picture dialog only when a medium-size picture URL exists.
			if(!TextUtils.isEmpty(trend.getBmiddle_pic())){
				trendImg.setClickable(true);
				trendImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new WeiboPictureShowDialog(ActivityWeiboTrendsList.this,trend).show();
					}
				});
			}else{
				trendImg.setClickable(false);
			}
		}else{
			trendImg.setVisibility(View.GONE);
		}
		
		ImageView userFace = (ImageView)container.findViewById(R.id.weibo_item_user_face);
		// A missing face gets the default image and queues the row; a later rebind shows the
		// downloaded face.
		if( trend.getUser().getProfileImage()!=null)
			userFace.setImageBitmap(trend.getUser().getProfileImage());
		else{
			userFace.setImageResource(R.drawable.default_weibo_face);
			pushToLoadTrendPicArray(position,container);
		}
		
		TextView userName = (TextView)container.findViewById(R.id.weibo_item_user_name);
		userName.setText(trend.getUser().getName());
		
		TextView trendText = (TextView)container.findViewById(R.id.weibo_item_text);
		trendText.setText(trend.getText());
		
		TextView trendSource = (TextView)container.findViewById(R.id.weibo_source);
		trendSource.setText("来自："  + CommonUtils.ExtraceTextFromLink(trend.getSource()));
		
		TextView createTime = (TextView)container.findViewById(R.id.weibo_create_time);
		createTime.setText(CommonUtils.CheckTimeFromNow(trend.getCreatedAt())); 
		
		View retweetedStatusContainer = container.findViewById(R.id.retweeted_weibo_container);
		// The retweet block is hidden when there is none, so a recycled row does not keep the
		// previous one.
		if(trend.getRetweeted_status()!=null){
			Status retweetedStatus = trend.getRetweeted_status();
			retweetedStatusContainer.setVisibility(View.VISIBLE);
			TextView txtRetweetedStatusContent = 
				(TextView)retweetedStatusContainer.findViewById(R.id.txt_retweeted_weibo_content);
			txtRetweetedStatusContent.setText(retweetedStatus.getText());
		}else{
			retweetedStatusContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 将需要加载图片的微博Index放入顺序列表中
	 * @param index
	 * @param view
	 */
	private void pushToLoadTrendPicArray(int index,View view){
		Log.d(LOG_TAG, "put into loading array:" + index);
		// The same position can be queued more than once if the row is bound again before its
		// download finishes.
		needLoadPicTrends.add(new TrendListItem(index,view));
		
		if(loadPicThread==null || !loadPicThread.isAlive()){
			loadPicThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The thread ends when the queue is empty, and the next push starts a fresh
					// one. While scrolling it only yields, without sleeping.
					while(needLoadPicTrends.size()>0){
						if(mTrendListViewState!=AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
							Thread.yield(); 
							continue;
						}
						// Items are taken from the end, so the most recently bound rows, usually
						// those on screen, load first.
						TrendListItem trendItem = needLoadPicTrends.remove(needLoadPicTrends.size()-1);
						Log.d(LOG_TAG, "begin load trend pic:" + trendItem.index);
						loadTrendPic(trendItem);
					}
				}
			});
			loadPicThread.start();
		}
	}
	

	/**
	 * 读取对应Index位置的数据
	 * @param trendItem
	 */
	private void loadTrendPic(TrendListItem trendItem){
		int index = trendItem.index;
		int start = mTrendListView.getFirstVisiblePosition();
		int end = mTrendListView.getLastVisiblePosition();
		Log.d(LOG_TAG, "first index:" + start + "  index:" + index +"   last:" + end);
		// The first four positions load regardless of visibility. Example: with positions 10 to 16
		// visible, index 12 and index 2 load, while index 30 is dropped until its row is bound
		// again.
		if(index<=3 || (start<=index && index<=end)){
			Status status = null;
			// Locks the list so the size check and the get see the same contents.
			synchronized (mStatussList) {
				if(index<mStatussList.size())
					status = mStatussList.get(index);
			}
			if(status!=null){
				// Each image is downloaded only when it is missing, and the bitmap is kept on the
				// Status, so later binds reuse it with no network call.
				if( status.getUser().getProfileImage()==null){
					Log.d(LOG_TAG, "begin load face img:" + trendItem.index + "  url:" + status.getUser().getProfileImageURL().toString());
					status.getUser().setProfileImage(
							NetUtils.downloadImageByUrl(	status.getUser().getProfileImageURL()) );
				}
				
				if(status.getThumbnailBitmap()==null && !TextUtils.isEmpty(status.getThumbnail_pic())){
					status.setThumbnailBitmap( NetUtils.downloadImageByUrl(status.getThumbnail_pic()) );
				}
				
				// Without a face the rebind would queue the row again, so a failed download
				// waits for the row's next bind.
				if(status.getUser().getProfileImage()!=null){
					Message msg = Message.obtain();
					msg.what = HANDLE_MESSAGE_LOAD_SHOW_TREND_PIC;
					msg.obj = trendItem;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * 
	 * 表示列表项
	 * 微博内容项
	 *
	 */
	class TrendListItem{
		
		/**
		 * Pairs a list position with the row view captured at bind time; the Handler checks the
		 * view still shows that position before rebinding.
		 */
		TrendListItem(int index,View view){
			this.index = index;
			this.view = view;
		}
		public View view;
		public int index;
	}
	
	/**
	 * 微博话题列表适配器
	 */
	class TrendListAdapter extends BaseAdapter{
		
		/**
		 * Holds the shared list itself, so notifyDataSetChanged reflects appends, inserts and
		 * clears.
		 */
		TrendListAdapter(Activity activity,List<Status> trendList){
			this.mActivity = activity;
			this.mTrendList = trendList;
		}
		
		private Activity mActivity;
		private List<Status> mTrendList;
		@Override
		public int getCount() {
			return mTrendList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTrendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so ids change when a status is inserted at the top.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused; setWeiboTrendDataToView resets every field, so nothing
			// from the previous row remains.
			if(convertView==null){
				convertView = mActivity.getLayoutInflater().inflate(R.layout.weibo_trends_list_item, null);
			}
			
			setWeiboTrendDataToView(convertView,position);
			return convertView;
		}
	}

	@Override
	public int getActivityRequestResultCode() {
		return ACTIVITY_VISIT_RESULT_CODE;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Cancels the login progress dialog so it does not stay open after the user leaves the
		// screen.
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.cancel();
		}
	}
  
}
