/*
 * Gives callers the user's favourite bus lines and stations for one city by delegating to the two
 * favourites DAOs. Each call builds a fresh DAO around the stored context, so the controller keeps
 * no other state.
 */
package com.solneren.android.controller;

import android.content.Context;

import com.solneren.android.dao.DaoFavoriteBusStations;
import com.solneren.android.dao.DaoFavoriteLines;
import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;

import java.util.List;

/**
 * 功能：收藏控制器
 */
public class FavoriteController {
	private Context mContext;
	public FavoriteController(Context context){
		mContext = context;
	}
	/**
	 * 获取用户收藏的所有公交线路
	 * @param cityNo 城市编号
	 * @return 包含BusLine的List
	 */
	public List<BusLine> getFavoriteBusLines(String cityNo){
		return new DaoFavoriteLines(mContext).getAllFavroteBusLinesByCityNo(cityNo);
	}
	/**
	 * 获取用户收藏的所有公交站点
	 * 
	 * @param cityNo
	 *            城市编号
	 * @return 包含BusStation的List
	 */
	public List<BusStation> getFavoriteBusStations(String cityNo) {
		return new DaoFavoriteBusStations(mContext).getFavoriteBusStationsByCityNo(cityNo);
	}
}
