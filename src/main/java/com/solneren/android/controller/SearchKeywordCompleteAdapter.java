/*
 * Supplies drop-down suggestions of bus station names for a text field. The filter matches typed
 * text against the station list given at construction and swaps the matched names into
 * mFilterKeywords, which getCount, getItem and getView then read. Until a filter pass publishes
 * its results, the list is empty and no rows show.
 */
package com.solneren.android.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.solneren.android.jinan.R;
import com.solneren.android.models.BusStation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：站点关键字联想适配器类 
 */
public class SearchKeywordCompleteAdapter extends BaseAdapter implements
		Filterable {
	private LayoutInflater mInflater;
	private Context mContext;
	/** 存放筛选好的公交站点关键字 */
	private ArrayList<String> mFilterKeywords;
	private List<BusStation> mStations;
	private final Object mLock = new Object();
	private Filter mFilter;

	public SearchKeywordCompleteAdapter(Context context, List<BusStation> stations) {
		mContext = context;
		mStations = stations;
		mFilterKeywords = new ArrayList<String>();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			// Built once on first request and then reused, so the same Filter instance serves
			// every keystroke.
			mFilter = new Filter() {
				// 过滤规则：如果用户输入中含有数字，则不提供联想，否则返回包含输入字符串的所有站点名称
				private final Pattern numPattern = Pattern.compile("\\d+");

				@Override
				protected FilterResults performFiltering(CharSequence keyword) {
					// Each pass fills its own list on the filter thread; publishResults hands it to the
					// adapter on the UI thread, so the list the rows read is never changed under them.
					FilterResults results = new FilterResults();
					ArrayList<String> keywords = new ArrayList<String>();
					if (!TextUtils.isEmpty(keyword)) {
						Matcher numMatcher = numPattern.matcher(keyword);
						// Any digit anywhere in the input, such as "K5" or "12", leaves the list
						// empty, and so does empty input.
						if (!numMatcher.find()) {
							// 从所有的公交站点中，筛选包含输入的关键字的站点名称，作为联想的字符串
							for (BusStation station : mStations) {
								// This is a plain case-sensitive substring test. Stations that
								// share a name each add an entry, so duplicates appear as separate
								// rows.
								if (station.getStationName().contains(keyword)) {
									keywords.add(station.getStationName());
								}
							}
						}
					}

					results.values = keywords;
					results.count = keywords.size();
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					mFilterKeywords = (ArrayList<String>) results.values;
					// An empty result invalidates the data set instead of just refreshing it,
					// which tells the view there is nothing to show.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return mFilter;
	}

	@Override
	public int getCount() {
		return mFilterKeywords.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilterKeywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout params of the item layout's root are not
			// applied.
			convertView = mInflater.inflate(R.layout.search_keyword_dropdown_item, null);
		}
		TextView stationText = (TextView) convertView.findViewById(R.id.dropdown_word);
		stationText.setText(mFilterKeywords.get(position));
		return convertView;
	}
}
