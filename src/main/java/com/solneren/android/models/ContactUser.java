/*
 * Reads one contact's display name and all its phone numbers from the Android contacts provider,
 * using the URI handed back to an activity result. getContactUserFormUri reads the first row for
 * that URI and then queries the phone rows by the contact's id. It uses the newer contacts tables
 * when SDK_INT is above 4 and the legacy tables otherwise. If the URI yields no rows, the result
 * has a null name and an empty number list.
 */
package com.solneren.android.models;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class ContactUser {

	private String userName;
	/**
	 * Starts as an empty list so the lookup can append numbers without creating one first.
	 */
	private List<String> phoneNumberList = new ArrayList<String>();

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<String> getPhoneNumberList() {
		return phoneNumberList;
	}

	public void setPhoneNumberList(List<String> phoneNumberList) {
		this.phoneNumberList = phoneNumberList;
	}


	/**
	 * 使用 contentProvider 获取本地的联系人信息 <br/>
	 * 
	 * usage : call this method in the startActivityResult callback.
	 * 
	 * @param activity
	 *            recall from which activity
	 * @param contactData
	 *            result from startActivityForResult
	 * */
	public static ContactUser getContactUserFormUri(Activity activity, Uri contactData) {
		ContactUser peopleInfo = new ContactUser();
		// Level 5 and above match phone rows by contact_id in the data/phones table; earlier
		// levels match them by the person column of the old phones table.
		if (Build.VERSION.SDK_INT > 4) {
			// 游标由这里关闭，不交给Activity管理，否则Activity恢复时会重新查询已关闭的游标
			Cursor cursor = activity.getContentResolver().query(contactData, new String[] {
					"_id", "display_name", "has_phone_number" }, null, null,
					null);
			// 取第一条记录
			if (cursor.moveToFirst()) {
				// 获取联系人姓名
				String name = cursor.getString(cursor
						.getColumnIndexOrThrow("display_name"));
				peopleInfo.setUserName(name);
				// _id links the contact row to its phone rows through the contact_id filter below.
				int contactId = cursor.getInt(cursor.getColumnIndex("_id"));
				Cursor phoneCursors = activity.getContentResolver().query(
						Uri.parse("content://com.android.contacts/data/phones"),
						new String[] { "data1" },
						"contact_id=" + contactId, null, null);
				// 获取记录中的电话号码
				while (phoneCursors.moveToNext()) {
					// Column 0 is data1, the only projected column, and it holds the number.
					String phoneNumber = phoneCursors.getString(0);
					peopleInfo.getPhoneNumberList().add(phoneNumber);
				}
				// 关闭游标
				phoneCursors.close();
			}
			// Closed whether or not a row was found.
			cursor.close();
		} else {
			Cursor cursor = activity.getContentResolver().query(contactData,
					null, null, null, null);
			// 取第一条记录
			if (cursor.moveToFirst()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				// 获取联系人姓名
				String name = cursor.getString(cursor.getColumnIndex("name"));
				peopleInfo.setUserName(name);
				// Legacy phone rows are matched by their person column against the contact's _id.
				Cursor phone = activity.managedQuery(Uri
						.parse("content://contacts/phones"),

				new String[] { "person", "number" },
						// 需要查询的字段
						"person=" + id,
						// 条件语句
						null, null);
				// 遍历所有记录
				while (phone.moveToNext()) {
					String phoneNumber = phone.getString(phone
							.getColumnIndex("number"));
					peopleInfo.getPhoneNumberList().add(phoneNumber);
				}
				// 关闭游标
				phone.close();

			}
			// 关闭游标
			cursor.close();
		}
		return peopleInfo;
	}
}
