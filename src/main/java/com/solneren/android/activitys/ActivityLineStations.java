/*
 * Shows the stations of one bus line and, when it has one, its reverse line, as two lists of which
 * one is visible at a time. Over these lists it adds real-time bus positions and a rotating panel
 * of social-media statuses. loadData fills the lines from the local database when the default city
 * is stored there, otherwise it clears their station lists; initViews then builds adapters over
 * those lists. On resume, or on refresh, a one-shot timer task asks the bus data service for
 * real-time data, and the service's events come back through onServiceEventHappened as messages to
 * mHandler, which merges them into the station lists. After a real-time answer or failure, or at
 * once for cities that are not live, a background thread fills the shared status list, and
 * showWeiboTrends cycles through it every ten seconds.
 */
package com.solneren.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solneren.android.animitions.ReverseAnimation;
import com.solneren.android.dao.DaoBusLine;
import com.solneren.android.dao.DaoBusLineStationRelation;
import com.solneren.android.dao.DaoCity;
import com.solneren.android.dao.DaoFavoriteLines;
import com.solneren.android.jinan.R;
import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;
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
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import weibo4android.Status;

/**
 * Receives service callbacks through IServiceEventListener; the callbacks only post messages, so
 * every view change happens inside mHandler.
 */
public class ActivityLineStations extends ActivityCommon implements IServiceEventListener{
	
	/**
	 * Forward and reverse station lists share one screen; only one is visible, and the visible one
	 * decides which line the favorite button saves and which header the reverse button shows next.
	 */
	private ListView mListViewLineStations;
	private ListView mListViewBackLineStations; 
	private LineStationListAdapter mListLineStationsAdapter;
	private LineStationListAdapter mListBackLineStationsAdapter;
	
	private ImageButton mBtnHome;
	private ImageButton btnRefresh;
	private Button btnFavorite;
	private LinearLayout btnShowWeibo;
	private Button btnBackLine;
	private TextView txtLineName;
	private TextView txtLineTimeInfo;
	/**
	 * With local data these are replaced in loadData by the rows read by line ID; otherwise they
	 * are the objects from the intent, with their station lists cleared.
	 */
	private BusLine mBusLine;
	private BusLine mBackBusLine;	
	private City mCurrentCity;
	private View trendContainer;
	
	/**
	 * Stations the screen was opened from, one per direction; setListViewScrollPosition looks them
	 * up by station ID to scroll each list to them.
	 */
	private BusStation mFromStation;
	private BusStation mFromStationBack;
	
	/**
	 * isShowWeibo follows the user's toggle of the status panel; isCouldControl stays false, so
	 * the toggle is ignored, until the first show-trend message; isTaskScheduled marks a real-time
	 * task still waiting on its timer.
	 */
	private boolean isShowWeibo = true;
	private boolean isCouldControl;	
	private boolean isTaskScheduled;
	
	/**
	 * Positions of the from-stations in each list, -1 when the station or the list is absent;
	 * recomputed by setListViewScrollPosition.
	 */
	private int mFromStationIndex = -1;
	private int mFromStationBackIndex = -1;
	
	private Animation mUpAnimation;
	
	LinearLayout mLoadingContainer;
    ImageView mImgLoadingIcon;
    TextView mLabelRealTimeDataMsg;
    
    private WeiboService mWeiboService;
    private BusDataService mBusDataService;   
	
	/**
	 * One-shot real-time request task and the timer that runs it; both are replaced by
	 * startRealTimeLoadingTask on each schedule.
	 */
	private TimerTask mRealTimeLineDataTimerTask;
	private Timer mRealTimeLineDataTimer = new Timer();
	
	private Thread mLoadTrendImgThread;	
	private ArrayList<WeiboTrend> mLineWeiboTrendList;
	
	/**
	 * Index of the next status to show, wrapped into range at each show; mIsTrendsShow is true
	 * only between onResume and onPause, and showWeiboTrends does nothing while it is false.
	 */
	private int mShowTrendsIndex = 0;
	private boolean mIsTrendsShow = false;
	/**
	 * Single timer for the status rotation, never replaced and cancelled only in onDestroy.
	 */
	private Timer mShowTrendTimer = new Timer();			
	/**
	 * Shared by the status loader thread, the image download thread and the handler, hence a
	 * synchronized list; compound steps such as reading the size and then an element also lock on
	 * the list itself.
	 */
	private List<Status> mLineStatusList = Collections.synchronizedList(new ArrayList<Status>());
	private Thread mLoadLineWeiboThread;
	private TimerTask mShowTrendTask;
	/**
	 * Returned by getActivityRequestResultCode.
	 */
	public static final int ACTIVITY_VISIT_RESULT_CODE = 3501;
 	
	/** 本地是否有数据库缓存的数据*/
	private boolean mIsHasLocalStaticData;
	/** 当前是否为Resume状态*/
	private boolean mIsResume;
	/** 是否有线路实时数据正在加载*/
	private boolean isLoadingLineRealTimeData;
	/** 是否有反向线路实时数据正在加载*/
	private boolean isLoadingBackLineRealTimeData;
	/**
	 * Set when the real-time task starts and cleared once neither line is still loading, or when
	 * the request fails; while it is set, startRealTimeLoadingTask schedules nothing.
	 */
	private boolean isRealTimeLineDataTimerRunning;
    /**加载微博动态完成*/  
    private static final int HANDLE_MESSAGE_LOAD_TRANDS_OVER = 1;
    /** Show Current Trend*/
    private static final int HANDLE_MESSAGE_SHOW_TREND = 2;
    /** 显示loading动画*/
    private static final int HANDLE_MESSAGE_SHOW_LOADING_ICON = 3;
    /** 获得线路实时数据完成*/
    private static final int HANDLE_MESSAGE_GET_REAL_TIME_LINE_DATA_OVER = 4;
    /** 获得线路实时数据失败*/
    private static final int HANDLE_MESSAGE_GET_REAL_TIME_LINE_DATA_FAILED = 5;
	private static final String LOG_TAG = "ActivityLineStations";
	 
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there;
	 * background threads and the timer only send it empty messages, and all view changes are made
	 * here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);						
			switch (msg.what) {
			case HANDLE_MESSAGE_SHOW_TREND:
				// Each show-trend message shows the next status only while the panel is switched
				// on; it also enables the panel toggle, so the toggle does nothing until statuses
				// first arrive.
				if(isShowWeibo)
					showWeiboTrends();
				isCouldControl = true;
				break;
			case HANDLE_MESSAGE_LOAD_TRANDS_OVER:
				if (!isFinishing()) {
					// Appends the service's statuses to those already held; a show message is sent
					// only while the panel is hidden, and then faces and thumbnails are fetched
					// for the whole list.
					if (mWeiboService.getWeiboStatusList() != null)
						mLineStatusList.addAll(mWeiboService.getWeiboStatusList());
					if (mLineStatusList.size() > 0) {
						if (findViewById(R.id.line_trends_container)
								.getVisibility() == View.GONE)
							mHandler.sendEmptyMessage(HANDLE_MESSAGE_SHOW_TREND);
					}
					loadWeiboTrendImage();
				}
				break;
			case HANDLE_MESSAGE_SHOW_LOADING_ICON:
				showLoadingMessage();
				break;
			case HANDLE_MESSAGE_GET_REAL_TIME_LINE_DATA_OVER:
				// Holds the activity's lock, the same monitor used by
				// synchronizedRealTimeDataToStatioinList, startLoadLineWeibo and
				// startRealTimeLoadingTask. Each real-time answer covers one line: the task clears
				// both lines' real-time lists before requesting, so the non-null one tells which
				// line answered, with the forward line checked first.
				synchronized (ActivityLineStations.this){
					// Without local data the line's station list was cleared in loadData, and an
					// adapter given a null list holds an empty list of its own, so a new adapter
					// is built over whatever list the line holds after the answer instead of
					// notifying the old one.
					if(!mIsHasLocalStaticData){
						//从网络获得的数据，要先填充到本地线路的Station中
						if (mBusLine.getRealTimeStationList() != null) {	
							synchronizedRealTimeDataToStatioinList(mBusLine.getStationList(), mBusLine.getRealTimeStationList());
							mBusLine.setRealTimeStationList(null);
							mListLineStationsAdapter = new LineStationListAdapter(ActivityLineStations.this,mBusLine.getStationList());
							mListViewLineStations.setAdapter(mListLineStationsAdapter);	
							isLoadingLineRealTimeData = false;
						} else if (mBackBusLine != null) {
							synchronizedRealTimeDataToStatioinList(mBackBusLine.getStationList(), mBackBusLine.getRealTimeStationList());
							mBackBusLine.setRealTimeStationList(null);
							mListBackLineStationsAdapter = new LineStationListAdapter(ActivityLineStations.this,mBackBusLine.getStationList());
							mListViewBackLineStations.setAdapter(mListBackLineStationsAdapter);
							isLoadingBackLineRealTimeData = false;
						}		
						if (mBusLine != null && mFromStationIndex >= 0)
							mListViewLineStations.setSelection(mFromStationIndex);
						if (mBackBusLine != null && mFromStationBackIndex >= 0)
							mListViewBackLineStations.setSelection(mFromStationBackIndex);
						// Recomputes both indices against the lists just attached and selects
						// again, since the indices used above may date from before the lists were
						// filled.
						setListViewScrollPosition();
					}else{
						//本地已有静态数据，把实时数据同步到现有列表后刷新
						LineStationListAdapter adapter = null;
						List<BusStation> stationList = null;
						List<BusStation> realTimeStationList = null;
						if (mBusLine.getRealTimeStationList() != null) {	
							realTimeStationList = mBusLine.getRealTimeStationList();
							mBusLine.setRealTimeStationList(null);
							stationList = mBusLine.getStationList();
							adapter = mListLineStationsAdapter;
							isLoadingLineRealTimeData = false;
						} else if (mBackBusLine != null) {
							realTimeStationList = mBackBusLine.getRealTimeStationList();
							mBackBusLine.setRealTimeStationList(null);
							stationList = mBackBusLine.getStationList();
							adapter = mListBackLineStationsAdapter;
							isLoadingBackLineRealTimeData = false;
						}			
						// adapter is assigned in each branch that can leave realTimeStationList
						// non-null, so it is set whenever it is used here.
						if(realTimeStationList != null){
							synchronizedRealTimeDataToStatioinList(stationList, realTimeStationList);
							adapter.notifyDataSetChanged();
						}					
					}
					hideLoadingMessage();
					// With a reverse line two answers are expected; the running flag clears only
					// after both have arrived, so a refresh between them schedules nothing.
					if ((!isLoadingLineRealTimeData) && (!isLoadingBackLineRealTimeData))
						isRealTimeLineDataTimerRunning = false;
				// The status load runs only while no statuses are held; its thread waits for the
				// activity's lock until this block ends, and startLoadLineWeibo itself returns at
				// once when a load is alive or statuses exist.
				if (mLineStatusList == null || mLineStatusList.size() == 0) { 				
					Runnable r = new Runnable() {
						public void run() {
							startLoadLineWeibo();
						}
					};
					new Thread(r).start();
				}
				}
				break;
			case HANDLE_MESSAGE_GET_REAL_TIME_LINE_DATA_FAILED:
				// A failed request clears the running flag at once, so the next refresh or resume
				// can request again; the status load then starts as it does after a successful
				// answer.
				hideLoadingMessage();							
				isRealTimeLineDataTimerRunning = false;				
				mLabelRealTimeDataMsg.setText("无法获得实时数据，请检查网络！");
				mLabelRealTimeDataMsg.setVisibility(View.VISIBLE);
				if (mLineStatusList == null || mLineStatusList.size() == 0) { 				
					Runnable r = new Runnable() {
						public void run() {
							startLoadLineWeibo();
						}
					};
					new Thread(r).start();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* load data first */
		super.onCreate(savedInstanceState);
		// The layout and services are set up before loadData, and loadData must run before
		// initViews, whose adapters are built over the station lists it sets.
		setContentView(R.layout.line_stations_list);
		mWeiboService = ServiceManager.getWeiboService(this);
		mBusDataService = ServiceManager.getBusDataService(this);
		loadData();
		initViews();
	}
	/**
	 * 1 查找本地缓存数据 <br/>  
	 * 2 判断是否要从网络加载数据 <br/>       
	 */
	private void loadData() {		
		// Requires a default city and intent extras holding at least the forward line; the city
		// number decides whether local data exists and, without it, is written onto the lines.
		String cityNo = sSolnerenUser.getDefaultCity().getCityNo();	
		mCurrentCity = sSolnerenUser.getDefaultCity();
		Bundle bundle = getIntent().getExtras();
		this.mBusLine = (BusLine)bundle.get(BusLine.BUNDLE_KEY_LINE);
		this.mBackBusLine = (BusLine)bundle.get(BusLine.BUNDLE_KEY_BACK_LINE);
		this.mFromStation = (BusStation)bundle.getSerializable(BusStation.BUNDLE_KEY_STATION);
		this.mFromStationBack = (BusStation)bundle.getSerializable(BusStation.BUNDLE_KEY_BACK_STATION);
		// Local data is assumed whenever the default city is found in the local city table.
		mIsHasLocalStaticData = (new DaoCity(this)).getCityByNo(cityNo) != null;
		if(mIsHasLocalStaticData){
			DaoBusLine busLineDao = new DaoBusLine(this);
			this.mBusLine = busLineDao.getBusLineById(mBusLine.getLineID());
			// The reverse line is read by the ID of the one passed in, or else by the back-line ID
			// stored on the forward line.
			if(mBackBusLine == null)
				this.mBackBusLine = busLineDao.getBusLineById(mBusLine.getBackLineID());
			else					
				this.mBackBusLine = busLineDao.getBusLineById(mBackBusLine.getLineID());
		}else{
			// Without local data the lines keep their intent values but lose their station lists;
			// the reverse line, when not passed, is taken from the forward line.
			this.mBusLine.setCityNo(cityNo);
			this.mBusLine.setStationList(null);
			if(mBackBusLine == null)
				this.mBackBusLine = mBusLine.getBackLine();
			if(mBackBusLine != null){
				this.mBackBusLine.setCityNo(cityNo);
				this.mBackBusLine.setStationList(null);
			}			
		}
		loadStaticLineStationListData();
	}
	
	/**
	 * Only with local data: reads each line's stations from the line-station relation table by
	 * line ID; otherwise the lists stay null here.
	 */
	private void loadStaticLineStationListData(){		
		if(mIsHasLocalStaticData){//从数据库中获取数据
			mBusLine.setStationList(new DaoBusLineStationRelation(this).getBusStationsOfLineByLineID(mBusLine.getLineID()));			
			if(this.mBackBusLine != null)
				mBackBusLine.setStationList(new DaoBusLineStationRelation(this).getBusStationsOfLineByLineID(mBackBusLine.getLineID()));
		}
	}
	
	private void initViews(){	
		
		this.txtLineName = (TextView)findViewById(R.id.line_name);
		this.txtLineName.setText(mBusLine.getLineName());
		this.txtLineTimeInfo = (TextView)findViewById(R.id.line_time_info);
		// The time label is hidden when no first-bus time is known; otherwise it reads the label,
		// the first time, " - " and the last time.
		if(TextUtils.isEmpty(this.mBusLine.getLineFirstBusTime()))
			this.txtLineTimeInfo.setVisibility(View.INVISIBLE);
		else{
			String lineTime = getResources().getString(R.string.line_time_label) + mBusLine.getLineFirstBusTime() + " - " + this.mBusLine.getLineLastBusTime();
			this.txtLineTimeInfo.setText(lineTime);
		}
		
		this.mListViewLineStations = (ListView)findViewById(R.id.line_stations_list);
		this.mListViewBackLineStations = (ListView)findViewById(R.id.back_line_stations_list);
		this.mListLineStationsAdapter = new LineStationListAdapter(this,mBusLine.getStationList());
		this.mListViewLineStations.setAdapter(mListLineStationsAdapter);		
		this.mListViewLineStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Opens the station's lines screen with the clicked station, its same-named stop
				// on the reverse line (null without one) and both lines; every screen opened here
				// uses the same request code.
				Intent intent = new Intent(ActivityLineStations.this,ActivityStationLines.class);
	        	Bundle bundle = new Bundle();
	        	bundle.putSerializable(BusStation.BUNDLE_KEY_STATION, mBusLine.getStationList().get(position));
	        	bundle.putSerializable(BusStation.BUNDLE_KEY_BACK_STATION, getBackStatioin(mBusLine.getStationList().get(position),mBackBusLine));
	        	bundle.putSerializable(BusLine.BUNDLE_KEY_LINE, mBusLine);
	        	bundle.putSerializable(BusLine.BUNDLE_KEY_BACK_LINE, mBackBusLine);
	        	intent.putExtras(bundle);
	        	startActivityForResult(intent, 654321);
			}
		});
		if(mBackBusLine != null){
			this.mListBackLineStationsAdapter = new LineStationListAdapter(this,mBackBusLine.getStationList());
			this.mListViewBackLineStations.setAdapter(mListBackLineStationsAdapter);
			this.mListViewBackLineStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(ActivityLineStations.this,ActivityStationLines.class);
		        	Bundle bundle = new Bundle();
		        	bundle.putSerializable(BusStation.BUNDLE_KEY_STATION, mBackBusLine.getStationList().get(position));
		        	// For the back list the roles are swapped: the back line is passed under BUNDLE_KEY_LINE
		        	// and the forward line under BUNDLE_KEY_BACK_LINE.
		        	bundle.putSerializable(BusStation.BUNDLE_KEY_BACK_STATION, getBackStatioin(mBackBusLine.getStationList().get(position),mBusLine));
		        	bundle.putSerializable(BusLine.BUNDLE_KEY_LINE, mBackBusLine);
		        	bundle.putSerializable(BusLine.BUNDLE_KEY_BACK_LINE, mBusLine);
		        	intent.putExtras(bundle);
		        	startActivityForResult(intent, 654321);
				}
			});			
		}	
        
        // Home returns ActivityHome's visit result code to the caller before finishing.
        mBtnHome = (ImageButton)findViewById(R.id.btn_home);
        mBtnHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(ActivityHome.ACTIVITY_VISIT_RESULT_CODE);
				finish();
			}
		});
        
        btnRefresh = (ImageButton)findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refresh acts only for live cities; the loading icon shows at once and the
				// request runs after 50 ms, unless one is already marked running.
				if(mCurrentCity.isLive()){
					showLoadingMessage();
					startRealTimeLoadingTask(50);
				}
			}
		});
        
        final View weiboContainer_1 = findViewById(R.id.weibo_item_container_1);
        final View weiboContainer_2 = findViewById(R.id.weibo_item_container_2);
        
        // Every part of either status item opens the status list for the forward line, whichever
        // direction is shown.
        View.OnClickListener moreListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到微博列表页面
				Intent intent = new Intent(ActivityLineStations.this,ActivityWeiboTrendsList.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(BusLine.BUNDLE_KEY_LINE, mBusLine);
				intent.putExtras(bundle);
				startActivityForResult(intent, 654321);
			}
		};
        
		ImageView userFace = (ImageView) weiboContainer_1.findViewById(R.id.weibo_item_user_face);
		userFace.setClickable(true);
		userFace.setOnClickListener(moreListener);
		ImageView trendImage = (ImageView) weiboContainer_1.findViewById(R.id.weibo_item_img);
		trendImage.setClickable(true);
		trendImage.setOnClickListener(moreListener);
		TextView trendMsg = (TextView) weiboContainer_1.findViewById(R.id.weibo_item_text);
		trendMsg.setClickable(true);
		trendMsg.setOnClickListener(moreListener);
		TextView txtMore = (TextView) weiboContainer_1.findViewById(R.id.weibo_more);
		txtMore.setClickable(true);
		txtMore.setOnClickListener(moreListener);
		ImageView weiboIcon = (ImageView)weiboContainer_1.findViewById(R.id.weibo_icon);
		weiboIcon.setClickable(true);
		weiboIcon.setOnClickListener(moreListener);
		
		ImageView userFace1 = (ImageView) weiboContainer_2.findViewById(R.id.weibo_item_user_face);
		userFace1.setClickable(true);
		userFace1.setOnClickListener(moreListener);
		ImageView trendImage1 = (ImageView) weiboContainer_2.findViewById(R.id.weibo_item_img);
		trendImage1.setClickable(true);
		trendImage1.setOnClickListener(moreListener);
		TextView trendMsg1 = (TextView) weiboContainer_2.findViewById(R.id.weibo_item_text);
		trendMsg1.setClickable(true);
		trendMsg1.setOnClickListener(moreListener);
		TextView txtMore1 = (TextView) weiboContainer_2.findViewById(R.id.weibo_more);
		txtMore1.setClickable(true);
		txtMore1.setOnClickListener(moreListener);
		ImageView weiboIcon1 = (ImageView)weiboContainer_2.findViewById(R.id.weibo_icon);
		weiboIcon1.setClickable(true);
		weiboIcon1.setOnClickListener(moreListener);
		 
		mLoadingContainer = (LinearLayout)findViewById(R.id.loading_container);
        mImgLoadingIcon = (ImageView)mLoadingContainer.findViewById(R.id.img_loading_icon);
        
        btnBackLine = (Button)findViewById(R.id.btn_reverse_direction);
        // The reverse button is shown only with a reverse line; it sets the header to the line
        // about to be shown, the one now hidden, before the flip starts.
        if(mBackBusLine != null){
        	btnBackLine.setVisibility(View.VISIBLE);
	        btnBackLine.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(ActivityLineStations.this.mListViewLineStations.getVisibility() == View.VISIBLE){
						ActivityLineStations.this.txtLineName.setText(ActivityLineStations.this.mBackBusLine.getLineName());
						String lineTime = getResources().getString(R.string.line_time_label) + ActivityLineStations.this.mBackBusLine.getLineFirstBusTime() + " - " + ActivityLineStations.this.mBackBusLine.getLineLastBusTime();
						ActivityLineStations.this.txtLineTimeInfo.setText(lineTime);					
					}else{
						ActivityLineStations.this.txtLineName.setText(ActivityLineStations.this.mBusLine.getLineName());
						String lineTime = getResources().getString(R.string.line_time_label) + ActivityLineStations.this.mBusLine.getLineFirstBusTime() + " - " + ActivityLineStations.this.mBusLine.getLineLastBusTime();
						ActivityLineStations.this.txtLineTimeInfo.setText(lineTime);					
					}
					reverseLineList();					
				}
			});
        } else
        	btnBackLine.setVisibility(View.INVISIBLE);
        
        btnFavorite = (Button)findViewById(R.id.btn_favorite);
        // Saves the visible line with the other direction attached as its back line; the failure
        // toast shows only when the back list is visible but no back line exists.
        btnFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BusLine busLine = null;
				if(ActivityLineStations.this.mListViewLineStations.getVisibility() == View.VISIBLE){
					busLine = ActivityLineStations.this.mBusLine;
					busLine.setBackLine(ActivityLineStations.this.mBackBusLine);
				}else if(ActivityLineStations.this.mBackBusLine!= null){
					busLine = ActivityLineStations.this.mBackBusLine;
					busLine.setBackLine(ActivityLineStations.this.mBusLine);
				}			
				if(busLine != null){
					new DaoFavoriteLines(ActivityLineStations.this).insertFavoriteBusLine(busLine);
					Toast.makeText(ActivityLineStations.this, "线路 " + busLine.getLineName() + " 收藏成功，您可以在收藏线路中方便的使用它！", Toast.LENGTH_LONG).show();
				}	
				else
					Toast.makeText(ActivityLineStations.this, "线路收藏失败，请重试！", Toast.LENGTH_LONG).show();
			}
		});
        
        trendContainer = findViewById(R.id.line_trends_container);
        btnShowWeibo = (LinearLayout)findViewById(R.id.btn_showWeibo);
        btnShowWeibo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only flips isShowWeibo and the panel's visibility; while the flag is false the
				// next show-trend message does not call showWeiboTrends, so no further tick is
				// scheduled from it.
				if (isCouldControl) {
					if (isShowWeibo) {
						isShowWeibo = false;
						trendContainer.setVisibility(View.GONE);						
					} else {
						isShowWeibo = true;
						trendContainer.setVisibility(View.VISIBLE);					
					}
				}
			}
		});
        mLabelRealTimeDataMsg = (TextView)findViewById(R.id.label_realtime_data_message);    
	}
	
	
	/**
	 * Finds the stop of the other direction by name: the first station in backLine's list with the
	 * same name and a different ID, or null when backLine is null or none matches. Example:
	 * clicking ID 12 named "Central" picks the back list's first "Central" whose ID is not 12.
	 */
	private BusStation getBackStatioin(BusStation station,BusLine backLine){
		BusStation result = null;
		if(backLine != null){
			List<BusStation> stationList = backLine.getStationList();
			for(BusStation aStation : stationList){
				if(aStation.getStationName().equals(station.getStationName()) && aStation.getStationID() != station.getStationID()){
					result = aStation;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Two-stage flip: the first animation runs on the visible list, and only when it ends are the
	 * visibilities swapped and the second animation started on the list now shown.
	 */
	private void reverseLineList() {
		if (mListViewLineStations.getVisibility() == View.VISIBLE) {
			final ReverseAnimation animation = new ReverseAnimation(0, 90);
			animation.setAnimationListener(new Animation.AnimationListener() {
	
				@Override
				public void onAnimationStart(Animation animation) {
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
	
				@Override
				public void onAnimationEnd(Animation animation) {
					mListViewLineStations.setVisibility(View.GONE);
					mListViewBackLineStations.setVisibility(View.VISIBLE);
					ReverseAnimation animation1 = new ReverseAnimation(270, 90);
					mListViewBackLineStations.startAnimation(animation1);
				}
			});
			mListViewLineStations.startAnimation(animation);
		} else {
			final ReverseAnimation animation = new ReverseAnimation(0, 90);
			animation.setAnimationListener(new Animation.AnimationListener() {
	
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
	
				@Override
				public void onAnimationEnd(Animation animation) {
					mListViewBackLineStations.setVisibility(View.GONE);
					mListViewLineStations.setVisibility(View.VISIBLE);
					ReverseAnimation animation1 = new ReverseAnimation(270, 90);
					mListViewLineStations.startAnimation(animation1);
				}
			});
			mListViewBackLineStations.startAnimation(animation);		
		}
	}
	
	/**
	 * Adapter over one line's stations. It keeps the list it is given, so merges into that list
	 * appear after notifyDataSetChanged; a null list becomes a new empty list that later changes
	 * to the line do not reach.
	 */
	class LineStationListAdapter extends BaseAdapter{
		List<BusStation> mStationList;
		Activity mActivity;
		LineStationListAdapter(Activity activity,List<BusStation> stationList){
			this.mActivity = activity;
			if(stationList == null)
				mStationList = new ArrayList<BusStation>();
			else
				this.mStationList = stationList;
		}
		
		@Override
		public int getCount() {
			
			return mStationList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return mStationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are refilled in full: every view whose visibility depends on the bus
			// count is set in both branches below.
			if(convertView == null)
				convertView = mActivity.getLayoutInflater().inflate(R.layout.line_stations_list_item, null);
			BusStation station = mStationList.get(position);
			final ImageView busIcon = (ImageView)convertView.findViewById(R.id.bus_icon);
			TextView stationName = (TextView)convertView.findViewById(R.id.station_name);
			TextView stationInfo = (TextView)convertView.findViewById(R.id.station_info);
			TextView busNum = (TextView)convertView.findViewById(R.id.txt_bus_count);
			
			// Numbered from 1: position 0 with the name "Park" shows "1.Park".
			stationName.setText(new StringBuilder().append(position + 1).append(".").append(station.getStationName()).toString());
			int busCount = station.getBusCount();
			if(busCount > 0)			{    
				busIcon.setVisibility(View.VISIBLE);  
				//等视图就绪后再启动帧动画
				busIcon.post(new Runnable() {					
					@Override
					public void run() {
						// The icon's drawable must be an AnimationDrawable, or this cast fails.
						AnimationDrawable anim = (AnimationDrawable) busIcon.getDrawable();
						anim.start();
					}
				});
				
				stationInfo.setVisibility(View.VISIBLE);
				String stationBusStateMsg = mActivity.getResources().getString(R.string.station_bus_state);
	    		stationInfo.setText(String.format(stationBusStateMsg, busCount)); 
			}else{
				busIcon.setVisibility(View.INVISIBLE);
				stationInfo.setVisibility(View.GONE);
			}	
			
			// The count badge appears only for two or more buses: a count of 3 shows "x3", a count
			// of 1 only the icon and info line.
			if(busCount > 1){
				busNum.setText("x" + busCount);
				busNum.setVisibility(View.VISIBLE);
			}else
				busNum.setVisibility(View.GONE);
			return convertView;
		}
		
	}
	
	/**
	 * Also hides the real-time message label, so an earlier failure text disappears when a new
	 * load starts.
	 */
	private void showLoadingMessage(){
    	AnimationDrawable loadingIconAnim = (AnimationDrawable)this.mImgLoadingIcon.getDrawable();
    	loadingIconAnim.start();
    	this.mLoadingContainer.setVisibility(View.VISIBLE);
    	this.mLabelRealTimeDataMsg.setVisibility(View.GONE);
    }
	
	/**
	 * Stops the icon animation and hides both the loading area and the message label; the failure
	 * handler shows the label again after calling this.
	 */
	private void hideLoadingMessage(){
		AnimationDrawable loadingIconAnim = (AnimationDrawable)this.mImgLoadingIcon.getDrawable();
    	loadingIconAnim.stop();    
    	this.mLoadingContainer.setVisibility(View.GONE);
    	this.mLabelRealTimeDataMsg.setVisibility(View.GONE);
	}	
	
	/**
	 * Loads in a fixed order on a new thread. First come cached statuses of the city-bound user,
	 * then the first line-bound user, the city's other trends, every user trend, and finally a
	 * download from the first line-bound keyword trend.
	 */
	private synchronized void startLoadLineWeibo() {
		// Each real-time answer may start a load; one already running, or one that has found
		// statuses, makes the others return.
		if ((mLoadLineWeiboThread != null && mLoadLineWeiboThread.isAlive()) || mLineStatusList.size() > 0)
			return;
		try {
			mLoadLineWeiboThread = new Thread(new Runnable() {
				public void run() {
					// The line's trend definitions are downloaded first and handed to the service;
					// the later loops and the trend name in showWeiboTrends read this list.
					mLineWeiboTrendList = mWeiboService.downloadLineTrendInfo(0, mBusLine.getLineID());		
					mWeiboService.setWeiboTrendList(mLineWeiboTrendList);
					// 先从本地缓存取数据，再顺序加载网络上的数据
					View trendContainer = findViewById(R.id.line_trends_container);
					mLineStatusList.clear();
					City myCity = sSolnerenUser.getDefaultCity();
					// Only the first trend of the city-bound user type is read, then the loop
					// breaks.
					if (myCity != null && myCity.getWeiboTrendList() != null) {
						List<WeiboTrend> trends = myCity.getWeiboTrendList();
						for (WeiboTrend trend : trends) {
							if (trend.getWeiboType() == WeiboTrend.WEIBO_TYPE_CITY_BIND_USER_ID) {
								mLineStatusList.addAll(mWeiboService.getUserWeiboStatus(trend.getTrendWeiboID(), trend
												.getUpdateInterval(), trend
												.getCacheCount(), trend
												.getSourceKey()));
								break;
							}
						}
					}

					// A show message is sent as soon as statuses exist and the panel is hidden, so
					// display starts before the remaining trends are read.
					if (mLineStatusList.size() > 0) {
						if (trendContainer.getVisibility() == View.GONE)
							mHandler.sendEmptyMessage(HANDLE_MESSAGE_SHOW_TREND);
					}
					try {
						for (WeiboTrend trend : mLineWeiboTrendList) {
							if (trend.getWeiboType() == WeiboTrend.WEIBO_TYPE_LINE_BIND_USER_ID) {
								List<Status> list = mWeiboService.getUserWeiboStatus(trend.getTrendWeiboID(), trend.getUpdateInterval(), trend.getCacheCount(), trend.getSourceKey());
								// isFinishing is checked after each blocking call, so a closing
								// screen stops the loader before more statuses are added.
								if (isFinishing())
									return;
								mLineStatusList.addAll(list);
								if (trendContainer.getVisibility() == View.GONE)
									mHandler.sendEmptyMessage(HANDLE_MESSAGE_SHOW_TREND);
								break;
							}
						}
						// 获取城市话题的微博数据
						if (myCity != null && myCity.getWeiboTrendList() != null) {
							List<WeiboTrend> trends = myCity.getWeiboTrendList();
							for (WeiboTrend trend : trends) {
								// Every city trend except the city-bound user's is read, with an
								// extra false argument; a null result is skipped.
								if (trend.getWeiboType() != WeiboTrend.WEIBO_TYPE_CITY_BIND_USER_ID) {
									List<Status> list = mWeiboService.getUserWeiboStatus(trend.getTrendWeiboID(),
											trend.getUpdateInterval(), trend
													.getCacheCount(), trend
													.getSourceKey(), false);
									if(list != null)
										mLineStatusList.addAll(list);
								}										
							}
						}
						
						// All user-type trends of the line are read, not just the first, each
						// followed by a show message while the panel is hidden.
						for (WeiboTrend trend : mLineWeiboTrendList) {
							if (trend.getWeiboType() == WeiboTrend.WEIBO_TYPE_USER_ID) {
								List<Status> list = mWeiboService.getUserWeiboStatus(trend.getTrendWeiboID(),
												trend.getUpdateInterval(),
												trend.getCacheCount(),
												trend.getSourceKey());
								if (isFinishing())
									return;
								mLineStatusList.addAll(list);								
								if (trendContainer.getVisibility() == View.GONE)
									mHandler.sendEmptyMessage(HANDLE_MESSAGE_SHOW_TREND);
							}
						}						
						
						// 下载最新的微博：
						for (WeiboTrend trend : mLineWeiboTrendList) {
							if (trend.getWeiboType() == WeiboTrend.WEIBO_TYPE_LINE_BIND_KEY) {
								mWeiboService.downloadWeiboTrends(trend,5);
								break;
							}
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			mLoadLineWeiboThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * At most one image thread runs; a call while one is alive does nothing. For each status it
	 * downloads the user's face when missing and the thumbnail when a URL exists and no bitmap is
	 * held, so a later pass skips finished work. The bound is re-read each round, so statuses
	 * appended during the run are covered too.
	 */
	private void loadWeiboTrendImage() {
		if (mLoadTrendImgThread == null || !mLoadTrendImgThread.isAlive()) {			
			mLoadTrendImgThread = new Thread(new Runnable() {
				public void run() {
					for (int i = 0; i < mLineStatusList.size(); i++) {
						Status trend;
						synchronized (mLineStatusList) {
							// A new load may have cleared the list since its size was read.
							if (i >= mLineStatusList.size())
								break;
							trend = mLineStatusList.get(i);
						}
						if (trend.getUser().getProfileImage() == null) {
							trend.getUser().setProfileImage(NetUtils.downloadImageByUrl(trend.getUser().getProfileImageURL()));
						}

						if (trend.getThumbnailBitmap() == null && !TextUtils.isEmpty(trend.getThumbnail_pic())) {
							trend.setThumbnailBitmap(NetUtils.downloadImageByUrl(trend.getThumbnail_pic()));
						}
					}
				}
			});
			mLoadTrendImgThread.start();
		}
	}	
	/**
	 * Shows one status per call and schedules the next call; it returns early while paused or
	 * before any status is held.
	 */
	private void showWeiboTrends() {
		if (!mIsTrendsShow)
			return;
		if (mLineStatusList.size() == 0) {		
			return;
		}

		// The header shows the name of the first line trend, if there is one.
		TextView lineTrendName = (TextView) findViewById(R.id.txt_weibo_line_trend_name);
		Iterator<WeiboTrend> trendIterator = mLineWeiboTrendList.iterator();
		if (trendIterator.hasNext()) {
			lineTrendName.setText(trendIterator.next().getTrendName());
		}

		Status trend;
		synchronized (mLineStatusList) {
			// The load may have cleared and refilled the list since the index was taken.
			if (mLineStatusList.size() == 0)
				return;
			// With 3 statuses and index 5, 5 % 3 = 2 shows the third status and leaves index 0 for
			// the next tick.
			mShowTrendsIndex %= mLineStatusList.size();
			trend = mLineStatusList.get(mShowTrendsIndex);
			mShowTrendsIndex = (mShowTrendsIndex + 1) % mLineStatusList.size();
		}

		View trend_1_container = trendContainer.findViewById(R.id.weibo_item_container_1);
		View trend_2_container = trendContainer.findViewById(R.id.weibo_item_container_2);

		// Two containers alternate: the hidden one is filled and shown with the slide-up animation
		// while the other is hidden, so each tick swaps them.
		mUpAnimation = AnimationUtils.loadAnimation(this, R.anim.up_translate);

		if (trend_1_container.getVisibility() == View.GONE) {
			trend_1_container.setAnimation(mUpAnimation);
			setWeiboTrendDataToView(trend_1_container, trend);
			trend_1_container.setVisibility(View.VISIBLE);
			trend_2_container.setVisibility(View.GONE);
			if (trend_1_container.getAnimation() != null)
				trend_1_container.getAnimation().reset();
		} else {
			trend_2_container.setAnimation(mUpAnimation);
			setWeiboTrendDataToView(trend_2_container, trend);
			trend_1_container.setVisibility(View.GONE);
			trend_2_container.setVisibility(View.VISIBLE);
			if (trend_2_container.getAnimation() != null)
				trend_2_container.getAnimation().reset();
		}
		if (trendContainer.getVisibility() == View.GONE)
			trendContainer.setVisibility(View.VISIBLE);
		// 10秒后显示下一条; the tick still pending from an earlier show is dropped, so only one
		// rotation runs however many show messages arrive.
		if (mShowTrendTask != null)
			mShowTrendTask.cancel();
		mShowTrendTask = new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(HANDLE_MESSAGE_SHOW_TREND);
			}
		};
		mShowTrendTimer.schedule(mShowTrendTask, 10000);
		
		// The panel toggle button appears with the first shown status.
		if(btnShowWeibo.getVisibility() == View.GONE)
			btnShowWeibo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fills one status item; images not yet downloaded show placeholders, and bitmaps the image
	 * thread fetches later appear the next time a container is filled with that status.
	 */
	private void setWeiboTrendDataToView(View container, Status trend) {		
		ImageView trendImg = (ImageView) container.findViewById(R.id.weibo_item_img);
		// The picture area is hidden for statuses without a thumbnail URL; with a URL but no
		// bitmap yet it shows the default picture.
		if (!TextUtils.isEmpty(trend.getThumbnail_pic())) {
			if (trend.getThumbnailBitmap() != null)
				trendImg.setImageBitmap(trend.getThumbnailBitmap());
			else
				trendImg.setImageResource(R.drawable.weibo_pic_default);
			trendImg.setVisibility(View.VISIBLE);
		} else {
			trendImg.setVisibility(View.GONE);
		}
		
		ImageView userFace = (ImageView) container.findViewById(R.id.weibo_item_user_face);
		if (trend.getUser().getProfileImage() != null) {
			userFace.setImageBitmap(trend.getUser().getProfileImage());
		} else {
			userFace.setImageResource(R.drawable.default_weibo_face);
		}
		
		TextView trendText = (TextView) container.findViewById(R.id.weibo_item_text);
		trendText.setText(trend.getText());
		
		TextView fromText = (TextView) container.findViewById(R.id.weibo_txt_comefrom_time);
		fromText.setText("来自于：" + CommonUtils.ExtraceTextFromLink(trend.getSource()));
	}
	
	/**
	 * 将从服务器下载的实时数据与本地的static数据同步
	 * @param staticList
	 * @param realTimeList
	 */
	private synchronized void synchronizedRealTimeDataToStatioinList(List<BusStation> staticList, List<BusStation> realTimeList){	
		// Returns with nothing changed when either list is null. Otherwise every static station is
		// reset to speed level 0 and coming count 0 first, so stations missing from the answer
		// lose old values; then each real-time station copies both values onto the first static
		// station with its ID. Example: static A, B, C and an answer holding only B with count 2
		// leave A 0, B 2, C 0.
		if(staticList == null || realTimeList == null)
			return;
		if(realTimeList != null){
			for(BusStation aStation : staticList){
				aStation.setSpeedLevel(0);	
				aStation.setCommingCount(0);
			}
		}
		for(BusStation source : realTimeList){
			for(BusStation target : staticList){
				if(source.getStationID() == target.getStationID()){
					target.setSpeedLevel(source.getSpeedLevel());
					target.setCommingCount(source.getCommingCount());
					break;
				}
			}
		}				
	}
	
	@Override
	protected void onDestroy() {
		mIsTrendsShow = false;
		// Both timers are cancelled, so no further rotation tick or real-time request is started
		// by them.
		mShowTrendTimer.cancel();
		mRealTimeLineDataTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Rotation ticks still arrive but show nothing while mIsTrendsShow is false; mIsResume
		// false stops startRealTimeLoadingTask from scheduling.
		mIsTrendsShow = false;
		super.onPause();		
		mIsResume = false;
	}

	@Override
	protected void onResume() {		
		super.onResume();
		// The services are fetched again on each resume.
		this.mWeiboService = ServiceManager.getWeiboService(this);
		this.mBusDataService = ServiceManager.getBusDataService(this);		
		// The running flag is reset so the request below is not blocked by one left over from
		// before the pause.
		isRealTimeLineDataTimerRunning = false;		
	
		mIsTrendsShow = true;
		mIsResume = true;
		// The rotation restarts from the first status; a rotation that ended while paused starts again.
		mShowTrendsIndex = 0;
		if (mLineStatusList.size() > 0)
			mHandler.sendEmptyMessage(HANDLE_MESSAGE_SHOW_TREND);
		// Scrolls both lists to their from-stations again.
		this.setListViewScrollPosition();
		// Live cities load real-time data, and the status load follows the answer; other cities
		// hide the loading area and start the status load at once.
		if(this.mCurrentCity.isLive()){
			startRealTimeLoadingTask(50);	
		}			
		else{
			hideLoadingMessage();
			if (mLineStatusList == null || mLineStatusList.size() == 0) { 		
				Runnable r = new Runnable() {
					public void run() {
						startLoadLineWeibo();
					}
				};
				new Thread(r).start();
			}
		}
		
	}
	
	/**
	 * Replaces any pending request with a new one after startDelayTime ms, unless a request is
	 * marked running; while paused the old task and timer are still cancelled but nothing new is
	 * scheduled.
	 */
	private synchronized void startRealTimeLoadingTask(int startDelayTime){
		if(!this.isRealTimeLineDataTimerRunning){			
			if(this.isTaskScheduled){
				try{
					mRealTimeLineDataTimerTask.cancel();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// A cancelled java.util.Timer cannot schedule again, so a fresh Timer is always created
			// below; the old one is cancelled even when its task has run, or its thread lives on.
			mRealTimeLineDataTimer.cancel();
			if(mIsResume){
				mRealTimeLineDataTimer = new Timer();
				mRealTimeLineDataTimerTask = new RealTimeLineDataLoadingTask();				
				Log.d(LOG_TAG,"--------$$$$$$--------------start a new timer, " + startDelayTime + " ms");
				this.isTaskScheduled = true;
				mRealTimeLineDataTimer.schedule(this.mRealTimeLineDataTimerTask, startDelayTime);
			}					
		}
	}

	/**
	 * Called by the services, possibly off the main thread; each known event becomes a handler
	 * message and other events are ignored.
	 */
	@Override
	public void onServiceEventHappened(int eventType) {
		switch(eventType){
		case WeiboService.EVENT_TYPE_LOAD_TRANDS_OVER: // 微博下载完成
			mHandler.sendEmptyMessage(HANDLE_MESSAGE_LOAD_TRANDS_OVER);
			break;
		case BusDataService.EVENT_TYPE_GET_REAL_TIME_LINE_STATUS_OVER: // 实时数据下载完成
			mHandler.sendEmptyMessage(HANDLE_MESSAGE_GET_REAL_TIME_LINE_DATA_OVER);
			break;
		case BusDataService.EVENT_TYPE_GET_REAL_TIME_LINE_STATUS_FAILED: // 实时数据下载失败
			mHandler.sendEmptyMessage(HANDLE_MESSAGE_GET_REAL_TIME_LINE_DATA_FAILED);
			break;			
		}		
	}
	
	@Override
	public int getActivityRequestResultCode(){
		return ACTIVITY_VISIT_RESULT_CODE;
	}
	
	
	/**
	 * Looks each from-station up by station ID in its line's current list, leaving -1 when the
	 * station, the list or a match is missing, then selects the found rows. Example: a
	 * from-station with ID 40 at index 7 of the forward list selects row 7.
	 */
	private void setListViewScrollPosition(){
		mFromStationBackIndex = -1;
		mFromStationIndex = -1;
		List<BusStation> stationList;
		if(mFromStation != null){			
			stationList = mBusLine.getStationList();
			if(stationList != null){
				for(int i = 0; i < stationList.size(); i++){
					if(stationList.get(i).getStationID() == mFromStation.getStationID()){
						mFromStationIndex = i;	
						break;
					}
				}
			}
		}
		if(mBackBusLine != null){
			if(mFromStationBack != null){			
				stationList = mBackBusLine.getStationList();
				if(stationList != null){
					for(int i = 0; i < stationList.size(); i++){
						if(stationList.get(i).getStationID() == mFromStationBack.getStationID()){
							mFromStationBackIndex = i;
							break;
						}
					}				
				}
			}
		}
		
		if(mBusLine != null && mFromStationIndex >= 0)
			mListViewLineStations.setSelection(mFromStationIndex);
		if(mBackBusLine != null && mFromStationBackIndex >= 0)
			mListViewBackLineStations.setSelection(mFromStationBackIndex);
	}
	
	/**获取线路实时数据的异步任务类*/
	class RealTimeLineDataLoadingTask extends TimerTask{
		/**
		 * Runs on the timer thread: marks loading, clears each line's previous real-time list so
		 * the handler can tell which line an answer belongs to, and requests the forward line
		 * before the reverse one; the second argument tells the service whether local static data
		 * is missing.
		 */
		@Override
		public void run(){
			isRealTimeLineDataTimerRunning = true;
			isLoadingLineRealTimeData = true;
			mBusLine.setRealTimeStationList(null);
			mBusDataService.getRealTimeLineData(mBusLine,!mIsHasLocalStaticData);
			if(mBackBusLine != null){
				isLoadingBackLineRealTimeData = true;
				mBackBusLine.setRealTimeStationList(null);
				mBusDataService.getRealTimeLineData(mBackBusLine,	!mIsHasLocalStaticData);			
			}
			// isTaskScheduled clears only after both requests have been issued.
			isTaskScheduled = false;
		}
	}
}
