/*
 * Searches bus lines or stations for a keyword, lists the results, and opens a line's or a
 * station's detail screen when a row is tapped. loadListData picks the source: when the user's
 * default city is found through DaoCity, it queries the local DAOs at once; otherwise it shows a
 * progress dialog and asks BusDataService for an online search. That search reports back through
 * onServiceEventHappened, which forwards to mHandler so the list is built on the main thread. The
 * flag mIsBusLineList is shared by the click listener and LineListAdapter and decides whether row
 * positions index mLineList or mStationList. A separate background thread loads distinct station
 * names to feed the search box's autocomplete.
 */
package com.solneren.android.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solneren.android.controller.SearchKeywordCompleteAdapter;
import com.solneren.android.dao.DaoBusLine;
import com.solneren.android.dao.DaoBusStation;
import com.solneren.android.dao.DaoCity;
import com.solneren.android.jinan.R;
import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;
import com.solneren.android.services.BusDataService;
import com.solneren.android.services.IServiceEventListener;
import com.solneren.android.services.ServiceManager;
import com.solneren.android.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * activity lines select
 * 
 * 
 */
public class ActivityLinesSelect extends ActivityCommon implements
		IServiceEventListener {

	/**
	 * Message codes for mHandler; the two online-search codes are translated from BusDataService
	 * event types in onServiceEventHappened.
	 */
	private static final int HANDLER_EVENT_LOAD_STATIONS_OVER = 3;
	public static final int HANDLER_EVENT_ONLINE_SEARCH_LINE_STATION_OVER = 1;
	public static final int HANDLER_EVENT_ONLINE_SEARCH_LINE_STATION_FAILE = 2;
	private static final int ACTIVITY_VISIT_RESULT_CODE = 2501;
	private Button mBtnSearch;
	private ListView mLineStationListView;
	private AutoCompleteTextView mTxtSearchKeyword;
	private LineListAdapter mLineStationListAdapter;
	private String keyword;
	private List<BusLine> mLineList;
	private List<BusStation> mStationList;

	/**
	 * True when the shown list holds lines, false for stations; the adapter and the click listener
	 * both read it at call time, so it must match the lists last given to the adapter.
	 */
	private boolean mIsBusLineList;

	/**
	 * Recomputed on every loadListData call: true when the default city exists in the local
	 * database, which selects local search over online search.
	 */
	private boolean mIsHasLocalStaticData;
	private BusDataService busDataService;
	private List<BusStation> mDistinctStationNameStations;
	private SearchKeywordCompleteAdapter mSearchKeywordCompleteAdapter;

	/**
	 * Handles messages on the thread that created the activity, so background loads and service
	 * callbacks hand their results here before views are touched.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case HANDLER_EVENT_LOAD_STATIONS_OVER:
				mSearchKeywordCompleteAdapter = new SearchKeywordCompleteAdapter(
						ActivityLinesSelect.this, mDistinctStationNameStations);
				mTxtSearchKeyword.setAdapter(mSearchKeywordCompleteAdapter);
				// Threshold 1 makes suggestions appear after a single typed character.
				mTxtSearchKeyword.setThreshold(1);
				break;
			case HANDLER_EVENT_ONLINE_SEARCH_LINE_STATION_OVER:
				CommonUtils.MissProgressDialog();
				mLineList = busDataService.getOnlineSearchLineResult();
				mStationList = busDataService.getOnlineSearchStationResult();
				if (mLineList.size() == 0 && mStationList.size() == 0) {
					new AlertDialog.Builder(ActivityLinesSelect.this)
							.setTitle(R.string.dialog_title_hint)
							.setMessage("没有查询到任何相关的公交线路和公交站点信息！请重新输入关键字查询！")
							.setPositiveButton(R.string.sure,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											mTxtSearchKeyword.requestFocus();
										}
									}).show();
					// This break leaves the switch, so an empty result is never put on the list.
					break;
				}
				// Lines win when both lists have entries: 2 lines and 5 stations show the 2 lines,
				// while 0 lines and 5 stations show the stations.
				mIsBusLineList = mLineList.size() > 0;
				mLineStationListAdapter = new LineListAdapter(
						ActivityLinesSelect.this, mLineList, mStationList);
				mLineStationListView.setAdapter(mLineStationListAdapter);
				break;

			case HANDLER_EVENT_ONLINE_SEARCH_LINE_STATION_FAILE:
				CommonUtils.MissProgressDialog();
				new AlertDialog.Builder(ActivityLinesSelect.this)
						.setTitle(R.string.dialog_title_hint)
						.setMessage("由于网络问题，查询失败，请点击查询重试一下！")
						.setPositiveButton(R.string.sure, null).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lines_select);
		busDataService = ServiceManager.getBusDataService(this);
		// The keyword passed in the intent extra "keyword" is what the first search uses.
		keyword = getIntent().getStringExtra("keyword");
		// Runs before initViews, so local results already exist when initViews installs the
		// adapter at its end.
		loadListData();
		initViews();
	}

	private void initViews() {

		// 初始化查询文本框
		mTxtSearchKeyword = (AutoCompleteTextView) findViewById(R.id.txt_search_keyword);
		mTxtSearchKeyword.setText(keyword);

		loadDistinctStations();

		// 初始化查询事件
		mBtnSearch = (Button) findViewById(R.id.btn_search);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, which shows the hint
				// instead of searching.
				keyword = mTxtSearchKeyword.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					new AlertDialog.Builder(ActivityLinesSelect.this)
							.setTitle(R.string.dialog_title_hint)
							.setMessage("请您在查询框中输入要乘坐的车次或站点，支持模糊查询。")
							.setPositiveButton(R.string.sure, null).show();
				} else {
					loadListData();
					// An online search fills the list when it answers.
					if (mIsHasLocalStaticData) {
						mLineStationListAdapter = new LineListAdapter(
								ActivityLinesSelect.this, mLineList, mStationList);
						mLineStationListView.setAdapter(mLineStationListAdapter);
						if ((mLineList == null || mLineList.size() == 0)
								&& (mStationList == null || mStationList.size() == 0)) {
							showNoDataToast();
						}
					}

				}
			}
		});

		// 初始化查询结果列表
		mLineStationListView = (ListView) findViewById(R.id.lines_list);
		mLineStationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				if (mIsBusLineList) {
					intent = new Intent(ActivityLinesSelect.this,
							ActivityLineStations.class);
					Bundle bundle = new Bundle();
					BusLine line = mLineList.get(position);
					BusLine backLine = null;
					// The return line is the listed line whose ID equals this line's back-line ID;
					// the scan keeps the last match and leaves null when none matches, and null is
					// then put in the bundle.
					for (BusLine busLine : mLineList) {
						if (busLine.getLineID() == line.getBackLineID()) {
							backLine = busLine;
						}
					}
					bundle.putSerializable(BusLine.BUNDLE_KEY_LINE, line);

					bundle.putSerializable(BusLine.BUNDLE_KEY_BACK_LINE, backLine);
					intent.putExtras(bundle);

				} else {
					intent = new Intent(ActivityLinesSelect.this,
							ActivityStationLines.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(BusStation.BUNDLE_KEY_STATION,
							mStationList.get(position));
					intent.putExtras(bundle);
				}
				// Request code 654321 is the same one ActivityLogin uses when it starts
				// ActivityHome.
				startActivityForResult(intent, 654321);
			}
		});

		// Shows the local results of the first search from onCreate; in the online case the
		// handler installs the adapter later instead.
		if (mIsHasLocalStaticData) {
			if ((mLineList != null && mLineList.size() != 0)
					|| (mStationList != null && mStationList.size() != 0)) {
				mLineStationListAdapter = new LineListAdapter(this, mLineList,
						mStationList);
				mLineStationListView.setAdapter(mLineStationListAdapter);
			} else {
				showNoDataToast();
			}
		}
	}

	private void showNoDataToast() {
		Toast.makeText(this, "没有查询到任何数据，请重新输入您要查询的关键字！", Toast.LENGTH_LONG)
				.show();
	}

	private void loadListData() {
		mIsHasLocalStaticData = new DaoCity(this).getCityByNo(sSolnerenUser
				.getDefaultCity().getCityNo()) != null;

		if (mIsHasLocalStaticData) {
			// A keyword containing any digit is treated as a line search; otherwise it is a
			// station search.
			Pattern numPattern = Pattern.compile("\\d+");
			Matcher numMatcher = numPattern.matcher(keyword);
			if (numMatcher.find()) {
				mIsBusLineList = true;
				List<BusLine> lines = new DaoBusLine(this)
						.searchBusLinesByName(keyword, sSolnerenUser
								.getDefaultCity().getCityNo());
				// The other list is emptied in both branches, so results of an earlier search
				// don't count as results of this one.
				mLineList = new ArrayList<BusLine>();
				mStationList = new ArrayList<BusStation>();
				// Keeps only names where the keyword is flanked by non-digits, so other digits
				// can't extend the number: with keyword "1", "K1路" matches but "11路" and "15路" do
				// not. Pattern.quote makes any regex characters in the keyword literal.
				Pattern pattern = Pattern.compile("\\D*" + Pattern.quote(keyword) + "\\D*");
				for (BusLine line : lines) {
					Matcher matcher = pattern.matcher(line.getLineName());
					if (matcher.matches()) {
						mLineList.add(line);
					}
				}
			} else {
				mIsBusLineList = false;
				mLineList = new ArrayList<BusLine>();
				mStationList = new DaoBusStation(this)
						.searchDistinctStaionNameStations(keyword, sSolnerenUser
								.getDefaultCity().getCityNo());
			}
		} else {
			CommonUtils.ShowProgressDialog(this, "稍等，正在加载...");
			// The third argument is always true here, because this branch only runs without local
			// data.
			busDataService.onlineSearchLineOrStation(keyword, sSolnerenUser
					.getDefaultCity().getCityNo(), !mIsHasLocalStaticData);
		}
	}

	@Override
	public void onServiceEventHappened(int eventType) {
		// Only posts a message, so all UI work for the service's result happens in mHandler.
		switch (eventType) {
		case BusDataService.EVENT_TYPE_ONLINE_SEARCH_LINE_STATION_OVER:
			mHandler.sendEmptyMessage(HANDLER_EVENT_ONLINE_SEARCH_LINE_STATION_OVER);
			break;
		case BusDataService.EVENT_TYPE_ONLINE_SEARCH_LINE_STATION_FAILED:
			mHandler.sendEmptyMessage(HANDLER_EVENT_ONLINE_SEARCH_LINE_STATION_FAILE);
			break;
		}
	}

	@Override
	protected void onResume() {
		// Fetches the service again on each resume, so busDataService is set before any later
		// search uses it.
		busDataService = ServiceManager.getBusDataService(this);
		super.onResume();
	}

	/**
	 * Shows lines or stations from the two lists given at construction, choosing by the activity's
	 * mIsBusLineList on every call; a null list becomes an empty one, so counting never
	 * dereferences null.
	 */
	class LineListAdapter extends BaseAdapter {

		List<BusLine> busLineList;
		List<BusStation> busStationList;

		Activity mActivity;

		LineListAdapter(Activity activity, List<BusLine> lineList,
				List<BusStation> stationList) {
			busLineList = lineList;
			if (busLineList == null) {
				busLineList = new ArrayList<BusLine>();
			}

			busStationList = stationList;
			if (busStationList == null) {
				busStationList = new ArrayList<BusStation>();
			}

			mActivity = activity;
		}

		@Override
		public int getCount() {
			return mIsBusLineList ? busLineList.size() : busStationList.size();
		}

		@Override
		public Object getItem(int position) {
			return mIsBusLineList ? busLineList.get(position)
					: busStationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one and inflates a new row only when none
			// is given.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.line_select_list_item, null);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.line_list_item_icon);
			TextView name = (TextView) convertView
					.findViewById(R.id.line_list_item_line_name);
			icon.setImageResource(R.drawable.line_list_item_icon);
			String nameString;
			if (mIsBusLineList) {
				BusLine line = busLineList.get(position);
				// Line rows read as name, then start and end stations in parentheses, e.g. "1路 ( A
				// - B ) ".
				nameString = line.getLineName() + " ( "
						+ line.getStartStation().getStationName() + " - "
						+ line.getEndStation().getStationName() + " ) ";
			} else {
				nameString = busStationList.get(position).getStationName();
			}
			name.setText(nameString);
			return convertView;
		}

	}

	/**
	 * Fills mDistinctStationNameStations off the main thread, then messages mHandler, which builds
	 * the autocomplete adapter from it; the field is read only after that message.
	 */
	private void loadDistinctStations() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mDistinctStationNameStations = new DaoBusStation(
						ActivityLinesSelect.this)
						.getDistinctStationNameStations(sSolnerenUser
								.getDefaultCity().getCityNo());
				mHandler.sendEmptyMessage(HANDLER_EVENT_LOAD_STATIONS_OVER);
			}
		}).start();
	}

	@Override
	public int getActivityRequestResultCode() {

		// Code reported to callers of getActivityRequestResultCode for this screen.
		return ACTIVITY_VISIT_RESULT_CODE;
	}

}
