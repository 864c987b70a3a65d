/*
 * Pairs a drawable resource ID with the display name of one face picture, and provides one static
 * list of all 73 such pairs. GetAllFaceList builds the list on its first call and stores it in
 * sFaceList. Every later call returns that same mutable ArrayList, so any change a caller makes to
 * it, or to a WeiboFace inside it, is seen by all other callers. The order of the add calls fixes
 * each face's index in the list.
 */
package com.solneren.android.models;

import com.solneren.android.jinan.R;

import java.util.ArrayList;
import java.util.List;

public class WeiboFace {

	private int facePicResID;
	private String faceName;
	/**
	 * Null until the first GetAllFaceList call, then holds the shared list for the life of the
	 * class.
	 */
	private static ArrayList<WeiboFace> sFaceList;
	
	
	/**
	 * Stores both values as given, with no check on the ID or the name.
	 */
	public WeiboFace(int facePicResID, String faceName) {
		super();
		this.facePicResID = facePicResID;
		this.faceName = faceName;
	}
	

	/**
	 * A face's list index equals its place among the add calls: index 0 is 满月 and index 72 is 蜡烛.
	 * Names are stored exactly as written, including the Latin-letter "good" and "ok" among the
	 * Chinese names.
	 */
	public static List<WeiboFace> GetAllFaceList() {
		if (sFaceList != null) {
			return sFaceList;
		}
		sFaceList = new ArrayList<WeiboFace>();
		sFaceList.add(new WeiboFace(R.drawable.face_manyue, "满月"));
		sFaceList.add(new WeiboFace(R.drawable.face_yuebing, "月饼"));
		sFaceList.add(new WeiboFace(R.drawable.face_jiuhu, "酒壶"));
		sFaceList.add(new WeiboFace(R.drawable.face_tuan, "团"));
		sFaceList.add(new WeiboFace(R.drawable.face_yuan, "圆"));
		sFaceList.add(new WeiboFace(R.drawable.face_zhi, "织"));
		sFaceList.add(new WeiboFace(R.drawable.face_shenma, "神马"));
		sFaceList.add(new WeiboFace(R.drawable.face_fuyun, "浮云"));
		sFaceList.add(new WeiboFace(R.drawable.face_aoteman,"奥特曼"));
		sFaceList.add(new WeiboFace(R.drawable.face_tuzi,"兔子"));
		sFaceList.add(new WeiboFace(R.drawable.face_xiongmao,"熊猫"));
		sFaceList.add(new WeiboFace(R.drawable.face_feiji,"飞机"));
		sFaceList.add(new WeiboFace(R.drawable.face_hehe,"呵呵"));
		sFaceList.add(new WeiboFace(R.drawable.face_xixi,"嘻嘻"));
		sFaceList.add(new WeiboFace(R.drawable.face_haha,"哈哈"));
		sFaceList.add(new WeiboFace(R.drawable.face_aini,"爱你"));
		sFaceList.add(new WeiboFace(R.drawable.face_yun,"晕"));
		sFaceList.add(new WeiboFace(R.drawable.face_lei,"泪"));
		sFaceList.add(new WeiboFace(R.drawable.face_chanzui,"馋嘴"));
		sFaceList.add(new WeiboFace(R.drawable.face_zhuakuang,"抓狂"));
		sFaceList.add(new WeiboFace(R.drawable.face_heng,"哼"));
		sFaceList.add(new WeiboFace(R.drawable.face_baobao,"抱抱"));
		sFaceList.add(new WeiboFace(R.drawable.face_keai,"可爱"));
		sFaceList.add(new WeiboFace(R.drawable.face_nu,"怒"));
		sFaceList.add(new WeiboFace(R.drawable.face_han,"汗"));
		sFaceList.add(new WeiboFace(R.drawable.face_kun,"困"));
		sFaceList.add(new WeiboFace(R.drawable.face_haixiu,"害羞"));
		sFaceList.add(new WeiboFace(R.drawable.face_shuijiao,"睡觉"));
		sFaceList.add(new WeiboFace(R.drawable.face_qian,"钱"));
		sFaceList.add(new WeiboFace(R.drawable.face_touxiao,"偷笑"));
		sFaceList.add(new WeiboFace(R.drawable.face_ku,"酷"));
		sFaceList.add(new WeiboFace(R.drawable.face_shuai,"衰"));
		sFaceList.add(new WeiboFace(R.drawable.face_chijing,"吃惊"));
		sFaceList.add(new WeiboFace(R.drawable.face_bizui,"闭嘴"));
		sFaceList.add(new WeiboFace(R.drawable.face_bishi,"鄙视"));
		sFaceList.add(new WeiboFace(R.drawable.face_wabishi,"挖鼻屎"));
		sFaceList.add(new WeiboFace(R.drawable.face_huaxin,"花心"));
		sFaceList.add(new WeiboFace(R.drawable.face_guzhang,"鼓掌"));
		sFaceList.add(new WeiboFace(R.drawable.face_shiwang,"失望"));
		sFaceList.add(new WeiboFace(R.drawable.face_sikao,"思考"));
		sFaceList.add(new WeiboFace(R.drawable.face_shengbing,"生病"));
		sFaceList.add(new WeiboFace(R.drawable.face_qinqin,"亲亲"));
		sFaceList.add(new WeiboFace(R.drawable.face_numa,"怒骂"));
		sFaceList.add(new WeiboFace(R.drawable.face_taikaixin,"太开心"));
		sFaceList.add(new WeiboFace(R.drawable.face_lanlini,"懒理你"));
		sFaceList.add(new WeiboFace(R.drawable.face_youhengheng,"右哼哼"));
		sFaceList.add(new WeiboFace(R.drawable.face_zuohengheng,"左哼哼"));
		sFaceList.add(new WeiboFace(R.drawable.face_xu,"嘘"));
		sFaceList.add(new WeiboFace(R.drawable.face_weiqu,"委屈"));
		sFaceList.add(new WeiboFace(R.drawable.face_tu,"吐"));
		sFaceList.add(new WeiboFace(R.drawable.face_kelian,"可怜"));
		sFaceList.add(new WeiboFace(R.drawable.face_dahaqi,"打哈气"));
		sFaceList.add(new WeiboFace(R.drawable.face_ding,"顶"));
		sFaceList.add(new WeiboFace(R.drawable.face_yiwen,"疑问"));
		sFaceList.add(new WeiboFace(R.drawable.face_woshou,"握手"));
		sFaceList.add(new WeiboFace(R.drawable.face_ye,"耶"));
		sFaceList.add(new WeiboFace(R.drawable.face_good,"good"));
		sFaceList.add(new WeiboFace(R.drawable.face_ruo,"弱"));
		sFaceList.add(new WeiboFace(R.drawable.face_buyao,"不要"));
		sFaceList.add(new WeiboFace(R.drawable.face_ok,"ok"));
		sFaceList.add(new WeiboFace(R.drawable.face_zan,"赞"));
		sFaceList.add(new WeiboFace(R.drawable.face_lai,"来"));
		sFaceList.add(new WeiboFace(R.drawable.face_dangao,"蛋糕"));
		sFaceList.add(new WeiboFace(R.drawable.face_xin,"心"));
		sFaceList.add(new WeiboFace(R.drawable.face_shangxin,"伤心"));
		sFaceList.add(new WeiboFace(R.drawable.face_zhong,"钟"));
		sFaceList.add(new WeiboFace(R.drawable.face_zhutou,"猪头"));
		sFaceList.add(new WeiboFace(R.drawable.face_huatong,"话筒"));
		sFaceList.add(new WeiboFace(R.drawable.face_yueliang,"月亮"));
		sFaceList.add(new WeiboFace(R.drawable.face_xiayu,"下雨"));
		sFaceList.add(new WeiboFace(R.drawable.face_taiyang,"太阳"));
		sFaceList.add(new WeiboFace(R.drawable.face_weibodangao,"微博蛋糕"));
		sFaceList.add(new WeiboFace(R.drawable.face_lazhu,"蜡烛"));
		// Returns the cached list itself rather than a copy.
		return sFaceList;
	}

	public int getFacePicResID() {
		return facePicResID;
	}

	/**
	 * When called on an entry taken from GetAllFaceList, this changes the shared cached entry for
	 * every caller.
	 */
	public void setFacePicResID(int facePicResID) {
		this.facePicResID = facePicResID;
	}

	public String getFaceName() {
		return faceName;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}
	
	

}
