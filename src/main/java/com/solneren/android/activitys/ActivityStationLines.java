/*
 * Shows the bus lines that pass one station and, when it has one, the station in the opposite
 * direction, each in its own list that a flip animation swaps. onCreate reads the station from the
 * intent and swaps in local copies with their line lists when the default city and the station are
 * stored locally. It must do this before initViews, which builds the adapters. For live cities a
 * TimerTask asks BusDataService for realtime data for both stations. Replies come through
 * onServiceEventHappened to mHandler, which either replaces the lists or copies distances into the
 * local lines, guarded by the activity lock and the loading flags.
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
import com.solneren.android.dao.DaoBusLineStationRelation;
import com.solneren.android.dao.DaoBusStation;
import com.solneren.android.dao.DaoCity;
import com.solneren.android.dao.DaoFavoriteBusStations;
import com.solneren.android.jinan.R;
import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;
import com.solneren.android.models.City;
import com.solneren.android.services.BusDataService;
import com.solneren.android.services.IServiceEventListener;
import com.solneren.android.services.ServiceManager;
import com.solneren.android.services.WeiboService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @description 站点线路信息列表
 */
public class ActivityStationLines extends ActivityCommon implements IServiceEventListener {

	/**
	 * Codes sent to mHandler; onServiceEventHappened turns each service event type into one of
	 * them, and handleMessage has cases only for the two realtime status codes.
	 */
	private static final int HANDLE_MESSAGE_LOAD_TRANDS_OVER = 1;
	private static final int HANDLE_MESSAGE_LOAD_SHOW_NEXT_TREND = 2;
	private static final int HANDLE_MESSAGE_GET_REALTIME_STATION_STATUS_OVER = 3;
	private static final int HANDLE_MESSAGE_GET_REALTIME_STATION_STATUS_FAILED = 4;
	
	/**
	 * Returned by getActivityRequestResultCode.
	 */
	private static final int ACTIVITY_VISIT_RESULT_CODE = 4501;
	
	private static final String LOG_TAG = "ActivityStationLines";
	
	private BusDataService mBusDataService;
	private ImageButton mBtnHome;

	private ListView mBusLinesListView; //线路列表
	private ListView mBackBusLinesListView; //返程线路列表
	private Button mBackButton; // 折返按钮
	private BusStation mBackBusStation; // 返程站点
	private TextView mTxtStationName; // 站点名称
	private TextView mTxtStationInfo; // 站点其它信息
	private BusStation mBusStation;
	/**
	 * Built with the activity object, so its messages are handled on the main thread, where views
	 * and adapters may be changed.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			
			/**
			 * Handle the result when loading the real time station data is over
			 */
			case HANDLE_MESSAGE_GET_REALTIME_STATION_STATUS_OVER:
				// Same lock as the synchronized startRealTimeLoadingTask, so the running flag is
				// not cleared while a new task is being scheduled.
				synchronized (ActivityStationLines.this) {
					StationLinesListAdapter busLineListAdapter = null;
					BusLine busLine;
					List<BusLine> stationPassLineList = null;
					List<BusLine> realtimePassLineList = null;
					// Each reply message is matched to a station by which realtime list is
					// non-null, checking the main station first; without local data that list
					// becomes the whole line list.
					if (!mIsHasLocalStaticData) {
						if (mBusStation.getRealtimePassLineList() != null) {
							mBusStation.setPassLineList(mBusStation.getRealtimePassLineList());
							// A new adapter is set because the list object itself is replaced; the
							// click listeners read the station's list by position, and that list
							// now matches the adapter.
							mBusLinesListView.setAdapter(new StationLinesListAdapter(
									ActivityStationLines.this, mBusStation.getPassLineList()));
							mBusStation.setRealtimePassLineList(null);
							mIsLoadingBusStationData = false;
						} else if (mBackBusStation != null){
							mBackBusStation.setPassLineList(mBackBusStation.getRealtimePassLineList());
							mBackBusLinesListView.setAdapter(new StationLinesListAdapter(
									ActivityStationLines.this, mBackBusStation.getPassLineList()));
							mBackBusStation.setRealtimePassLineList(null);
							mIsLoadingBackBusStationData = false;
						}
					} else {
						// With local data only distances are taken from the reply; the local list
						// and its adapter stay, and the chosen adapter is refreshed after the
						// merge.
						if (mBusStation.getRealtimePassLineList() != null) {
							realtimePassLineList = mBusStation.getRealtimePassLineList();
							stationPassLineList = mBusStation.getPassLineList();
							busLineListAdapter = mBusLineListAdapter;
							mBusStation.setRealtimePassLineList(null);
							mIsLoadingBusStationData = false;
						} else if (mBackBusStation != null) {
							realtimePassLineList = mBackBusStation.getRealtimePassLineList();
							stationPassLineList = mBackBusStation.getPassLineList();
							busLineListAdapter = mBackBusLineListAdapter;
							mBackBusStation.setRealtimePassLineList(null);
							mIsLoadingBackBusStationData = false;
						}
						// If neither station had a realtime list, nothing is merged and no adapter
						// is refreshed.
						if (realtimePassLineList != null) {
							// copy the real time distances onto the matching local lines
							for (int i = 0; i < realtimePassLineList.size(); i++) {
								busLine = realtimePassLineList.get(i);
								for (int j = 0; j < stationPassLineList.size(); j++) {
									if (busLine.getLineID() == stationPassLineList.get(j).getLineID()) {
										stationPassLineList.get(j).setDistanceCount(busLine.getDistanceCount());
										break;
									}
								}
							}
							// Redraws the rows so getView shows the merged distances.
							busLineListAdapter.notifyDataSetChanged();
						}
					}
					hideLoadingMessage();
					// The task counts as finished only when every raised station flag is cleared;
					// with no back station only the main flag was raised.
					if (!mIsLoadingBusStationData && !mIsLoadingBackBusStationData) {
						mIsRealTimeStationLoadTaskRunning = false;
					}
				}
				break;
				/**
				 * Error occured when loading the real time station data
				 */
			case HANDLE_MESSAGE_GET_REALTIME_STATION_STATUS_FAILED:
				// The loading flags are left as they are; the next task run raises them again.
				hideLoadingMessage();
				// A failed fetch is over too, so refresh taps and resumes may start the next one.
				mIsRealTimeStationLoadTaskRunning = false;
				break;
				
			default:
				break;
			}
		};
	};
	
	/**
	 * Line the user came from in each direction; loadStationLineData moves it to the top of the
	 * matching list.
	 */
	private BusLine mFromLine;
	private BusLine mFromBackLine;
	private boolean mIsHasLocalStaticData;
	
	// get the city information currently user selected
	private City mCurrentCity;
	
	// member variables for real time update function of station data
	private Button btnFavorite;
	private ImageButton btnRefresh;
	private GetRealTimeStationDataTask mLoadRealTimeBusDataTask;
	private Timer mLoadRealtimeStationDataTimer;
	/**
	 * Set once a task has been scheduled, so later calls cancel the previous task before making a
	 * new one.
	 */
	private boolean isTaskScheduled;
	/**
	 * True from the start of a task run until the handler sees all replies or a failure; while
	 * true, startRealTimeLoadingTask does nothing.
	 */
	private boolean mIsRealTimeStationLoadTaskRunning;
	private StationLinesListAdapter mBusLineListAdapter;
	private StationLinesListAdapter mBackBusLineListAdapter;
	/**
	 * True between onResume and onPause; timers are scheduled only while it is true.
	 */
	boolean mIsResume;
	LinearLayout mLoadingContainer; 
	ImageView mImgLoadingIcon;
	/**
	 * Raised per station by the task and cleared by the handler when that station's reply is
	 * handled.
	 */
	private boolean mIsLoadingBusStationData;
	private boolean mIsLoadingBackBusStationData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.station_lines_list);
		
		mBusDataService = ServiceManager.getBusDataService(this);

		// Must run before initViews, which reads the station name and line lists set up here.
		loadData();
		
		initViews();
	}
	
	private void loadData() {
		// The intent must carry extras with a station; without them bundle or mBusStation is null
		// and this method throws.
		String cityNo = sSolnerenUser.getDefaultCity().getCityNo();
		mCurrentCity = sSolnerenUser.getDefaultCity();
		Bundle bundle = this.getIntent().getExtras();
		mBusStation = (BusStation)bundle.get(BusStation.BUNDLE_KEY_STATION);
		mBackBusStation = mBusStation.getBackBusStation();
		mFromLine = (BusLine)bundle.getSerializable(BusLine.BUNDLE_KEY_LINE);
		mFromBackLine = (BusLine)bundle.getSerializable(BusLine.BUNDLE_KEY_BACK_LINE);
		
		// Local static data is used only when the default city is found in the local city table
		// and the station in the local stations. This flag decides both the loading path and how
		// realtime replies are merged.
		mIsHasLocalStaticData = new DaoCity(this).getCityByNo(sSolnerenUser.getDefaultCity().getCityNo()) != null;
		
		if (mIsHasLocalStaticData) {
			BusStation localStation = new DaoBusStation(this).getBusStationByStationId(mBusStation.getStationID());
			// A city with local data but an unknown station falls back to the station passed in,
			// with no local lines.
			mIsHasLocalStaticData = localStation != null;
			if (localStation != null) {
				mBusStation = localStation;
				// The back station is then looked up locally, replacing the one taken from the
				// passed station.
				mBackBusStation = new DaoBusStation(this).getBackBusStation(mBusStation);
			}
		}
		if (!mIsHasLocalStaticData) {
			mBusStation.setCityNo(cityNo);
			// Without local data the back station comes from the passed station, or else from the
			// BUNDLE_KEY_BACK_STATION extra.
			if (mBackBusStation == null) 
				mBackBusStation = (BusStation)bundle.get(BusStation.BUNDLE_KEY_BACK_STATION);
			if (mBackBusStation != null)
				mBackBusStation.setCityNo(cityNo);
		}
		
		loadStationLineData();
	}
	
	private void loadStationLineData() {
		List<BusLine> passLineList;
		String cityNo = sSolnerenUser.getDefaultCity().getCityNo();
		// Load the local static data of bus line
		if (mIsHasLocalStaticData) {
			DaoBusLineStationRelation daoBusLineStationRelation = new DaoBusLineStationRelation(this);
			mBusStation.setCityNo(cityNo);
			BusLine busLine;
			// Lines come from the local relation table, only on the local-data path; otherwise the
			// passed station's lists stay as they are.
			passLineList = daoBusLineStationRelation.getStationBusLines(cityNo, mBusStation.getStationID());
			if (mFromLine != null) {
				// Moves the matching line to the front, keeping the order of the rest. Example:
				// IDs [3, 7, 9] with mFromLine ID 9 become [9, 3, 7].
				for (int i = 0; i < passLineList.size(); i++) {
					if (passLineList.get(i).getLineID() == mFromLine.getLineID()) {
						busLine = passLineList.get(i);
						passLineList.remove(i);
						passLineList.add(0, busLine);
						break;
					}
				}
			}
			mBusStation.setPassLineList(passLineList);
			
			if (mBackBusStation != null) {
				mBackBusStation.setCityNo(cityNo);
				passLineList = daoBusLineStationRelation.getStationBusLines(cityNo, mBackBusStation.getStationID());
				if (mFromBackLine != null) {
					for (int i = 0; i < passLineList.size(); i++) {
						if (passLineList.get(i).getLineID() == mFromBackLine.getLineID()) {
							busLine = passLineList.get(i);
							passLineList.remove(i);
							passLineList.add(0, busLine);
							break;
						}
					}
				}
				mBackBusStation.setPassLineList(passLineList);
			}
		}
	}
	
	
	/**
	 * Delay is in milliseconds; both the refresh button and onResume pass 50.
	 */
	private synchronized void startRealTimeLoadingTask(int delayTime) {
		if (!mIsRealTimeStationLoadTaskRunning) {
			if (isTaskScheduled) {
				try {
					// TimerTask.cancel only stops a pending run; on a task that has already run it
					// returns false and changes nothing.
					mLoadRealTimeBusDataTask.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The old timer is cancelled even when its task has run, or its thread lives on.
			if (mLoadRealtimeStationDataTimer != null)
				mLoadRealtimeStationDataTimer.cancel();
			// While paused no timer is made; onResume calls this method again.
			if (mIsResume) {
				mLoadRealtimeStationDataTimer = new Timer();
				mLoadRealTimeBusDataTask = new GetRealTimeStationDataTask();
				Log.d(LOG_TAG, "--------$$$$$$--------------start a new station timer, " + delayTime + " ms");
				isTaskScheduled = true;
				mLoadRealtimeStationDataTimer.schedule(mLoadRealTimeBusDataTask, delayTime);
			}
		}
	}
	
	private void initViews() {
		mTxtStationName = (TextView) this.findViewById(R.id.station_name);
		mTxtStationName.setText(this.mBusStation.getStationName());
		mTxtStationInfo = (TextView) this.findViewById(R.id.station_info);
		mTxtStationInfo.setText(this.mBusStation.getStationDesc());
		mBusLinesListView = (ListView) this.findViewById(R.id.station_lines_list);
		mBackBusLinesListView = (ListView) this.findViewById(R.id.back_station_lines_list);
		// A null line list gives an adapter over its own empty list.
		mBusLineListAdapter = new StationLinesListAdapter(this, this.mBusStation.getPassLineList());
 		mBusLinesListView.setAdapter(mBusLineListAdapter);
 		mBusLinesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(ActivityStationLines.this, ActivityLineStations.class);
				Bundle bundle = new Bundle();
				// Reads the station's list, not the adapter's, so both must hold the same lines in
				// the same order.
				BusLine busLine = mBusStation.getPassLineList().get(position);
				bundle.putSerializable(BusLine.BUNDLE_KEY_LINE, busLine);
				if (busLine.getBackLine() != null)
					bundle.putSerializable(BusLine.BUNDLE_KEY_BACK_LINE, busLine.getBackLine());
				// The main list sends both stations along with the line; the back list below sends
				// only the line.
				bundle.putSerializable(BusStation.BUNDLE_KEY_STATION, mBusStation);
				if (mBackBusStation != null)
					bundle.putSerializable(BusStation.BUNDLE_KEY_BACK_STATION, mBackBusStation);
				intent.putExtras(bundle);
				startActivityForResult(intent, 654321);
			}
		});
 		
 		if (mBackBusStation != null) {
 			mBackBusLineListAdapter = new StationLinesListAdapter(this, this.mBackBusStation.getPassLineList());
	 		mBackBusLinesListView.setAdapter(mBackBusLineListAdapter);
	 		mBackBusLinesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					Intent intent = new Intent(ActivityStationLines.this, ActivityLineStations.class);
					Bundle bundle = new Bundle();
					BusLine busLine = mBackBusStation.getPassLineList().get(position);
					bundle.putSerializable(BusLine.BUNDLE_KEY_LINE, busLine);
					if (busLine.getBackLine() != null)
						bundle.putSerializable(BusLine.BUNDLE_KEY_BACK_LINE, busLine.getBackLine());
					intent.putExtras(bundle);
					startActivityForResult(intent, 654321);
				}
			});
 		}
 		
		mLoadingContainer = (LinearLayout) this.findViewById(R.id.loading_container);
		mImgLoadingIcon = (ImageView) mLoadingContainer.findViewById(R.id.img_loading_icon);
		
		mBackButton = (Button) this.findViewById(R.id.btn_reverse_direction);
 		// The reverse button appears only when a back station exists, since it needs the second
 		// list.
 		if (mBackBusStation != null) {
 			mBackButton.setVisibility(View.VISIBLE);
 			mBackButton.setOnClickListener(new View.OnClickListener() {
 				@Override
				public void onClick(View view) {
 					// Checked before reverseLineList swaps visibility, so the header shows the
 					// station of the list about to appear.
 					if (mBusLinesListView.getVisibility() == View.VISIBLE) {
 						mTxtStationName.setText(mBackBusStation.getStationName());
 						mTxtStationInfo.setText(mBackBusStation.getStationDesc());
 					} else {
 						mTxtStationName.setText(mBusStation.getStationName());
 						mTxtStationInfo.setText(mBusStation.getStationDesc());
 					}
 					reverseLineList();
				}
			});
 		} else {
 			mBackButton.setVisibility(View.INVISIBLE);
 		}
 		
		btnRefresh = (ImageButton) this.findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Works only for live cities; if a task is already running nothing is scheduled
				// and the indicator stays until that task's reply or failure hides it.
				if (mCurrentCity.isLive()) {
					showLoadingMessage();
					startRealTimeLoadingTask(50);		
				}
			} 
		});
 		
		mBtnHome = (ImageButton) this.findViewById(R.id.btn_home);
		mBtnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns ActivityHome's result code to the caller before closing.
				setResult(ActivityHome.ACTIVITY_VISIT_RESULT_CODE);
				finish();
			}
		});
		
		
		btnFavorite = (Button)this.findViewById(R.id.btn_favorite);
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusStation busStation = null;
				// Saves the station of the visible direction after linking the other direction as
				// its back station.
				if (mBusLinesListView.getVisibility() == View.VISIBLE) {
					busStation = mBusStation;
					busStation.setBackBusStation(mBackBusStation);
				} else {
					if (mBackBusStation != null) {
						busStation = mBackBusStation;
						busStation.setBackBusStation(mBusStation);
					}
				}
				// No station is chosen only when the back list is visible without a back station;
				// then the failure toast is shown.
				if (busStation != null) {
					DaoFavoriteBusStations daoFavoriteBusStations = new DaoFavoriteBusStations(ActivityStationLines.this);
					daoFavoriteBusStations.insertFavoriteBusStation(busStation);
					Toast.makeText(ActivityStationLines.this, "站点 " 
							+ busStation.getStationName() 
							+ " 收藏成功，您可以在收藏线路中方便的使用它！", 
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ActivityStationLines.this, "站点收藏失败，请重试！", 
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}
	
	private void reverseLineList() {
		// The visibility swap waits for onAnimationEnd, so the outgoing list stays on screen while
		// it turns; the incoming list then runs its own animation.
		if (mBusLinesListView.getVisibility() == View.VISIBLE) {
			ReverseAnimation rotate = new ReverseAnimation(0, 90);

			rotate.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mBusLinesListView.setVisibility(View.GONE);
					mBackBusLinesListView.setVisibility(View.VISIBLE);
					mBackBusLinesListView.startAnimation(new ReverseAnimation(270, 90));
				}
			});
			mBusLinesListView.startAnimation(rotate);
		} else {
			ReverseAnimation rotate = new ReverseAnimation(0, 90);

			rotate.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {

					mBackBusLinesListView.setVisibility(View.GONE);
					mBusLinesListView.setVisibility(View.VISIBLE);
					mBusLinesListView.startAnimation(new ReverseAnimation(270, 90));
				}
			});
			mBackBusLinesListView.startAnimation(rotate);
		}
	}
	
	/**
	 * Shows one row per line with its name, service hours, start and end stations and, when known,
	 * the realtime distance.
	 */
	class StationLinesListAdapter extends BaseAdapter {
		private Activity mActivity;
		private List<BusLine> linesList;
		
		StationLinesListAdapter(Activity activity, List<BusLine> linesList) {
			this.mActivity = activity;
			// A null list becomes an empty one, so getCount returns 0 instead of throwing.
			if (linesList == null) {
				this.linesList = new ArrayList<BusLine>();
			} else {
				this.linesList = linesList;
			}
		}

		@Override
		public int getCount() {
			return this.linesList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.linesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates only when there is none.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.station_lines_list_item, null);
			}
			BusLine busLine = this.linesList.get(position);
			TextView txtLineName = (TextView) convertView.findViewById(R.id.line_name);
			StringBuffer lineName = new StringBuffer(busLine.getLineName());
			// Hours are added only when a first bus time exists. Example: name "K5" with times
			// 06:00 and 22:00 gives "K5  [06:00 - 22:00]".
			if (!TextUtils.isEmpty(busLine.getLineFirstBusTime())) 
				lineName.append("  [")
					.append(busLine.getLineFirstBusTime())
					.append(" - ")
					.append(busLine.getLineLastBusTime())
					.append("]");
			txtLineName.setText(lineName.toString());
			TextView txtLineStartEndStation = (TextView) convertView.findViewById(R.id.line_start_end_station);
			// Start and end names are shown only when a start station is set; the end station is
			// then read without its own check.
			if (busLine.getStartStation() != null) {
				txtLineStartEndStation.setText("(" + busLine.getStartStation().getStationName() + " - " 
						+ busLine.getEndStation().getStationName() + ")");
			} else {
				txtLineStartEndStation.setText("");
			}
			TextView txtLineNextBusState = (TextView) convertView.findViewById(R.id.line_next_bus_state);
			TextView labelNextBus = (TextView) convertView.findViewById(R.id.next_bus);
			// Only a distance above zero shows the label and the count; zero, the value before any
			// realtime merge, hides both views.
			if (busLine.getDistanceCount() > 0) {
				txtLineNextBusState.setVisibility(View.VISIBLE);
				labelNextBus.setVisibility(View.VISIBLE);
				txtLineNextBusState.setText("距离 " + busLine.getDistanceCount() + " 站");
			} else {
				txtLineNextBusState.setVisibility(View.GONE);
				labelNextBus.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Gives access to the list the adapter reads; the setter swaps it without redrawing the
		 * rows.
		 */
		public List<BusLine> getMLinesList() {
			return linesList;
		}

		public void setMLinesList(List<BusLine> linesList) {
			this.linesList = linesList;
		}
		
	}

	@Override
	public void onServiceEventHappened(int eventType) {		 
		// Each event is only posted to mHandler, so all handling runs on the main thread whatever
		// thread the service calls from.
		switch (eventType) {
			case WeiboService.EVENT_TYPE_LOAD_TRANDS_OVER:
				mHandler.sendEmptyMessage(HANDLE_MESSAGE_LOAD_TRANDS_OVER);
				break;
				
			case BusDataService.EVENT_TYPE_GET_REAL_TIME_STATION_STATUS_OVER:
				mHandler.sendEmptyMessage(HANDLE_MESSAGE_GET_REALTIME_STATION_STATUS_OVER);
				break;
				
			case BusDataService.EVENT_TYPE_GET_REAL_TIME_STATION_STATUS_FAILED:
				mHandler.sendEmptyMessage(HANDLE_MESSAGE_GET_REALTIME_STATION_STATUS_FAILED);
				break;
				
			default:
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops its thread and any pending task once the activity is gone.
		if (mLoadRealtimeStationDataTimer != null)
			mLoadRealtimeStationDataTimer.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops new timers from being scheduled while in the background; an already scheduled task
		// is not cancelled.
		mIsResume = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mIsResume = true;
		// The service is fetched again before a task may run, and a non-live city only hides the
		// indicator.
		mBusDataService = ServiceManager.getBusDataService(this);
		
		if (mCurrentCity.isLive()) {
			startRealTimeLoadingTask(50);
		} else {
			hideLoadingMessage();
		}
	}
	
	class GetRealTimeStationDataTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer's thread, so the service calls and these flags are set off the
			// main thread.
			mIsRealTimeStationLoadTaskRunning = true;
			// A cleared realtime list lets the handler tell which station a reply belongs to.
			mBusStation.setRealtimePassLineList(null);
			// Raised before the request, so a reply handled at once can clear it.
			mIsLoadingBusStationData = true;
			// The second argument is true only when there is no local static data.
			mBusDataService.getRealTimeStationData(mBusStation, !mIsHasLocalStaticData);
			if (mBackBusStation != null) {
				mIsLoadingBackBusStationData = true;
				mBackBusStation.setRealtimePassLineList(null);
				mBusDataService.getRealTimeStationData(mBackBusStation, !mIsHasLocalStaticData);
			}
		}
	}
	
	private void showLoadingMessage() {
		// The loading image's drawable must be an AnimationDrawable or this cast throws; the same
		// holds in hideLoadingMessage.
		AnimationDrawable loadProgressAnim = (AnimationDrawable) mImgLoadingIcon.getDrawable();
		loadProgressAnim.start();
		mLoadingContainer.setVisibility(View.VISIBLE);
	}
	
	private void hideLoadingMessage() {
		AnimationDrawable loadProgressAnim = (AnimationDrawable) mImgLoadingIcon.getDrawable();
		loadProgressAnim.stop();
		mLoadingContainer.setVisibility(View.GONE);
	}

	@Override
	public int getActivityRequestResultCode() {
		return ACTIVITY_VISIT_RESULT_CODE;
	}
}
