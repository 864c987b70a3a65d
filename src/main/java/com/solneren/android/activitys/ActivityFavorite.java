/*
 * Shows the user's saved bus lines and bus stations for the default city in two tabs, each list
 * loaded once through FavoriteController when the activity is created. Tapping a row opens the
 * detail screen for that line or station, and a long press opens a context menu to delete that
 * entry or all entries. Each delete asks for confirmation, removes the rows through the matching
 * DAO, then changes the same list object the adapter holds, so notifyDataSetChanged redraws the
 * list without reloading it. The home button only finishes the activity.
 */
package com.solneren.android.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solneren.android.controller.FavoriteController;
import com.solneren.android.dao.DaoFavoriteBusStations;
import com.solneren.android.dao.DaoFavoriteLines;
import com.solneren.android.jinan.R;
import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;

import java.util.List;

public class ActivityFavorite extends ActivityCommon {

	/**
	 * Value handed back by getActivityRequestResultCode, the override ActivityCommon asks each
	 * subclass for.
	 */
	private static final int ACTIVITY_VISIT_RESULT_CODE = 7501;
	
	/**
	 * Both context menus are handled by the single onContextItemSelected switch, so these four IDs
	 * must stay distinct across the line and station menus.
	 */
	private static final int ID_CONTEXT_MENU_DELETE_LINE = 1;
	private static final int ID_CONTEXT_MENU_DELETE_ALL_LINES = 2;
	
	private static final int ID_CONTEXT_MENU_DELETE_STATION = 3;
	private static final int ID_CONTEXT_MENU_DELETE_ALL_STATIONS = 4;

	private FavoriteController mFavoriteController;
	
	private ListView mViewFavoriteLinesList;
	private ListView mViewFavoriteStationsList;

	/**
	 * Shared by the click listeners, the adapters and the delete methods; a row position in each
	 * ListView is used directly as an index into its list.
	 */
	private List<BusLine> mFavoriteLines;
	private List<BusStation> mFavoriteStations;

	private ImageButton mBtnHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		
		// Must exist before initViews, which queries it for both favorite lists.
		mFavoriteController = new FavoriteController(this);
		
		initViews();
	}
	
	private void initViews() {
	
		// init the tabs
		TabHost tabs = (TabHost) findViewById(R.id.favorite_tab_host);
		// setup() is required before addTab when the TabHost is found by ID rather than hosted by
		// a TabActivity.
		tabs.setup();

		View tabLine = getLayoutInflater().inflate(R.layout.favorite_tab_view, null);
		TextView txtTabLineName = (TextView) tabLine.findViewById(R.id.txt_tab_name);
		txtTabLineName.setText("公交线路");
		
		// Tab content is the list view already in the layout, looked up by ID, so the tabs only
		// switch which list is visible.
		TabHost.TabSpec tabSpec = tabs.newTabSpec("lines").setContent(R.id.favorite_lines_list).setIndicator(tabLine); 
		tabs.addTab(tabSpec);

		View tabStation = getLayoutInflater().inflate(R.layout.favorite_tab_view, null);
		TextView txtTabStationName = (TextView) tabStation.findViewById(R.id.txt_tab_name);
		txtTabStationName.setText("公交站点");

		tabSpec = tabs.newTabSpec("stations").setContent(R.id.favorite_stations_list).setIndicator(tabStation);
		tabs.addTab(tabSpec);
		
		// Both lists are filtered by the city read once here; the delete-all handlers read the
		// default city again when the user confirms.
		String cityNo = sSolnerenUser.getDefaultCity().getCityNo();
		
		// process the line list view
		mViewFavoriteLinesList = (ListView)findViewById(R.id.favorite_lines_list);
		mFavoriteLines = mFavoriteController.getFavoriteBusLines(cityNo);

		mViewFavoriteLinesList.setAdapter(new FavoriteLinesAdapter(this, mFavoriteLines));
		mViewFavoriteLinesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(ActivityFavorite.this, ActivityLineStations.class);
				Bundle bundle = new Bundle();
				// The position indexes mFavoriteLines directly because the list has no header
				// rows.
				bundle.putSerializable(BusLine.BUNDLE_KEY_LINE, mFavoriteLines.get(position));
				intent.putExtras(bundle);

				startActivityForResult(intent, 654321);
			}
		});
		// Android fills the menu info with an AdapterContextMenuInfo for the long-pressed row, and
		// onContextItemSelected reads its position.
		mViewFavoriteLinesList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				
				menu.add(Menu.NONE, ID_CONTEXT_MENU_DELETE_LINE, Menu.NONE, "删除选中线路");
				// Order Menu.NONE + 1 places the delete-all entry below the single-delete entry.
				menu.add(Menu.NONE, ID_CONTEXT_MENU_DELETE_ALL_LINES, Menu.NONE + 1, "删除所有线路");
			}
		});

		// process the station list view
		mViewFavoriteStationsList = (ListView)findViewById(R.id.favorite_stations_list);
		mFavoriteStations = mFavoriteController.getFavoriteBusStations(cityNo);

		mViewFavoriteStationsList.setAdapter(new FavroiteStationsAdapter(this, mFavoriteStations));
		mViewFavoriteStationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(ActivityFavorite.this, ActivityStationLines.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(BusStation.BUNDLE_KEY_STATION, mFavoriteStations.get(position));
				intent.putExtras(bundle);
				
				startActivityForResult(intent, 654321);
			}
		});
		mViewFavoriteStationsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				
				menu.add(Menu.NONE, ID_CONTEXT_MENU_DELETE_STATION, Menu.NONE, "删除选中站点");
				menu.add(Menu.NONE, ID_CONTEXT_MENU_DELETE_ALL_STATIONS, Menu.NONE + 1, "删除所有站点");
			}
		});

		// Leaves the screen by finishing this activity, with no result set here.
		mBtnHome  = (ImageButton)findViewById(R.id.btn_home);
		mBtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public int getActivityRequestResultCode() {
		return ACTIVITY_VISIT_RESULT_CODE;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// The cast holds because both menus are created from ListViews; the position refers to
		// whichever list was long-pressed, and the item ID tells the switch which list that was.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		switch(item.getItemId()){
		
			case ID_CONTEXT_MENU_DELETE_LINE: {
				deleteBusLine(menuInfo.position);
				break;
			}
			case ID_CONTEXT_MENU_DELETE_ALL_LINES: {
				deleteAllBusLine();
				break;
			}
			case ID_CONTEXT_MENU_DELETE_STATION: {
				deleteBusStation(menuInfo.position);
				break;
			}
			case ID_CONTEXT_MENU_DELETE_ALL_STATIONS: {
				deleteAllBusStations();
				break;
			}
		}
		
		// The superclass result is returned even for the four handled IDs.
		return super.onContextItemSelected(item);
	}

	/**
	 * On confirm, deletes every favorite station stored for the current default city and empties
	 * the in-memory list; cancel closes the dialog with no change.
	 */
	private void deleteAllBusStations() {

		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint).setMessage("确实要删除所有收藏站点？").setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// 点击“确认”后的操作

						DaoFavoriteBusStations dao = new DaoFavoriteBusStations(ActivityFavorite.this);
						dao.deleteAllCityFavoriteBusStations(sSolnerenUser.getDefaultCity().getCityNo());
						
						// The list is cleared in place rather than replaced, because the adapter
						// keeps this same reference and would otherwise still show the old rows.
						mFavoriteStations.clear();
						((FavroiteStationsAdapter)mViewFavoriteStationsList.getAdapter()).notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * The station is read before the dialog so the message can show its name and address; on
	 * confirm, storage is updated by station ID while the list is updated by the captured index.
	 */
	private void deleteBusStation(final int index) {
		
		final BusStation station = mFavoriteStations.get(index);
		
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint).setMessage("确实要删除收藏站点：" + station.getStationName() + " ( " + station.getStationAddress() + " )？").setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// 点击“确认”后的操作

						DaoFavoriteBusStations dao = new DaoFavoriteBusStations(ActivityFavorite.this);
						dao.deleteFavoriteBusStation(station.getStationID());
						
						// Removal by index assumes the list has not changed between the long press
						// and the confirmation.
						mFavoriteStations.remove(index);
						((FavroiteStationsAdapter)mViewFavoriteStationsList.getAdapter()).notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
	
	/**
	 * Same flow as deleteAllBusStations, applied to the lines list and its DAO.
	 */
	private void deleteAllBusLine() {
		
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint).setMessage("确实要删除所有线路？").setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// 点击“确认”后的操作

						DaoFavoriteLines dao = new DaoFavoriteLines(ActivityFavorite.this);
						dao.deleteAllCityFavoriteBusLines(sSolnerenUser.getDefaultCity().getCityNo());
						
						mFavoriteLines.clear();
						((FavoriteLinesAdapter)mViewFavoriteLinesList.getAdapter()).notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
	
	/**
	 * Same flow as deleteBusStation: the message shows the line name with its start and end
	 * stations, storage deletes by line ID, and the list removes by index.
	 */
	private void deleteBusLine(final int index) {

		final BusLine line = mFavoriteLines.get(index);
		
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title_hint).setMessage("确实要删除线路：" + line.getLineName() + " ( " + line.getStartStation().getStationName() + " - " + line.getEndStation().getStationName() + " )？").setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// 点击“确认”后的操作

						DaoFavoriteLines dao = new DaoFavoriteLines(ActivityFavorite.this);
						dao.deleteFavoriteBusLine(line.getLineID());
						
						mFavoriteLines.remove(index);
						((FavoriteLinesAdapter)mViewFavoriteLinesList.getAdapter()).notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
	
	/**
	 * Adapter over the activity's lines list, so changes made by the delete methods appear after
	 * notifyDataSetChanged. Item IDs are plain positions, so they shift after a removal. For a
	 * line named K1 running from A to B, the first text reads "K1 (A - B )" and the second shows
	 * the first and last bus times joined by " - ".
	 */
	class FavoriteLinesAdapter extends BaseAdapter {
		
		private Activity mActivity;
		private List<BusLine> mLines;

		FavoriteLinesAdapter(Activity activity, List<BusLine> lines) {
			mActivity = activity;
			mLines = lines;
		}

		@Override
		public int getCount() {
			return mLines.size();
		}

		@Override
		public Object getItem(int position) {
			return mLines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused, and a new one is inflated only when none is offered. Both
			// texts are set on every call, so a reused row never keeps text from an earlier item.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.favorite_station_lines_list_item, null);
			}

			TextView lineName = (TextView) convertView.findViewById(R.id.line_station_name);
			
			BusLine line = mLines.get(position);
			lineName.setText(line.getLineName() + " (" + line.getStartStation().getStationName() + " - " + line.getEndStation().getStationName() + " )");
			
			TextView lineInfo = (TextView) convertView.findViewById(R.id.line_station_info);
			lineInfo.setText("运营时间：" + line.getLineFirstBusTime() + " - " + line.getLineLastBusTime());
			return convertView;
		}

	}
	
	/**
	 * Station counterpart of FavoriteLinesAdapter, using the same row layout with the station name
	 * on top and its address below.
	 */
	class FavroiteStationsAdapter extends BaseAdapter {

		private Activity mActivity;
		private List<BusStation> mStations;

		FavroiteStationsAdapter(Activity activity, List<BusStation> stations) {
			mActivity = activity;
			mStations= stations;
		}

		@Override
		public int getCount() {
			return mStations.size();
		}

		@Override
		public Object getItem(int position) {
			return mStations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.favorite_station_lines_list_item, null);
			}

			TextView stationName = (TextView) convertView.findViewById(R.id.line_station_name);
			stationName.setText(mStations.get(position).getStationName());
			
			TextView stationInfo = (TextView) convertView.findViewById(R.id.line_station_info);
			stationInfo.setText(mStations.get(position).getStationAddress());
			
			return convertView;
		}
	}
}
