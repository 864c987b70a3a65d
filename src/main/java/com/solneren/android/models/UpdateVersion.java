/*
 * Holds the update record that parseJson builds from a JSON object, and downloads the new APK
 * named by swLink to a local file. downloadUpateApk first calls getLocalUpdateApkPath, which picks
 * a folder, clears it and returns a fixed file path there. It then streams the HTTP GET response
 * body into that file and updates a ProgressDialog as it goes. The path is kept in
 * loadedApkFilePath and returned, or set to null on any failure, so swLink must be set before the
 * download is started.
 */
package com.solneren.android.models;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;

import com.solneren.android.jinan.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import weibo4android.org.json.JSONException;
import weibo4android.org.json.JSONObject;

public class UpdateVersion implements Serializable {

	private static final long serialVersionUID = -5502017317859772227L;

	private String swLink;
	private String maxVersion;
	private String swReadme;
	private String serverVersion;
	private String suggestVersion;
	private boolean isNeedForceUpdate;
	private boolean isNeedUpdate;
	private String loadedApkFilePath;

	/**
	 * Returns null when jsonObj is null or when any of the six keys is missing, since one
	 * JSONException drops the partly filled object. forceUpdate counts as true only for the exact
	 * string "1", so "true" or "2" give false. isNeedUpdate is not set here and stays false.
	 */
	public static UpdateVersion parseJson(JSONObject jsonObj) {
		UpdateVersion newVersion = null;
		if (jsonObj != null) {
			try {
				newVersion = new UpdateVersion();
				newVersion.setSwLink(jsonObj.getString("swLink"));
				newVersion.setMaxVersion(jsonObj.getString("maxVersion"));
				newVersion.setSwReadme(jsonObj.getString("swReadme"));
				newVersion.setServerVersion(jsonObj.getString("serverVersion"));
				newVersion.setSuggestVersion(jsonObj.getString("suggestVersion"));
				newVersion.setNeedForceUpdate("1".equals(jsonObj.getString("forceUpdate")));
			} catch (JSONException e) {
				e.printStackTrace();
				// 缺少字段的版本信息不可用
				newVersion = null;
			}
		}
		return newVersion;
	}

	public boolean isNeedUpdate() {
		return isNeedUpdate;
	}

	public void setNeedUpdate(boolean isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

	public String getSwLink() {
		return swLink;
	}

	public void setSwLink(String swLink) {
		this.swLink = swLink;
	}

	public String getMaxVersion() {
		return maxVersion;
	}

	public void setMaxVersion(String maxVersion) {
		this.maxVersion = maxVersion;
	}

	public String getSwReadme() {
		return swReadme;
	}

	public void setSwReadme(String swReadme) {
		this.swReadme = swReadme;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	public String getSuggestVersion() {
		return suggestVersion;
	}

	public void setSuggestVersion(String suggestVersion) {
		this.suggestVersion = suggestVersion;
	}

	public boolean isNeedForceUpdate() {
		return isNeedForceUpdate;
	}

	public void setNeedForceUpdate(boolean isNeedForceUpdate) {
		this.isNeedForceUpdate = isNeedForceUpdate;
	}

	public String getLoadedApkFilePath() {
		return loadedApkFilePath;
	}

	public void setLoadedApkFilePath(String loadedApkFilePath) {
		this.loadedApkFilePath = loadedApkFilePath;
	}

	/**
	 * Runs the request and the file copy on the calling thread and returns only when both are
	 * done. Old files in the target folder are deleted before the request starts, so they are gone
	 * even when the download then fails. A read error midway leaves a partial file on disk while
	 * the method returns null.
	 */
	public String downloadUpateApk(final Activity activity, ProgressDialog pd) {

		loadedApkFilePath = getLocalUpdateApkPath(activity);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(this.getSwLink());
			// 在这调用HTTP GET
			HttpResponse response = httpClient.execute(httpGet);
			int code = response.getStatusLine().getStatusCode();// 获取状态码
			// Any status but 200 is thrown as an IOException so that it takes the same catch path
			// and yields null.
			if (code == 200) {
				HttpEntity entity = response.getEntity();// 获取返回对象
				long length = entity.getContentLength(); // 获得内容的长度

				long count = 0;
				InputStream is = entity.getContent(); // 获得输入流
				FileOutputStream fos = null;
				if (is != null) {
					File file = new File(loadedApkFilePath);
					fos = new FileOutputStream(file);
					try {
						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							// count is the running byte total used for progress. For example, with
							// a length of 2048, after the first full 1024-byte read the progress
							// is 1024*100/2048 = 50.
							count += ch;
							fos.write(buf, 0, ch); // 写入文件
							// 服务器没给出长度（-1）时不显示进度
							if (length > 0)
								pd.setProgress((int) (count * 100 / length));
						}
						fos.flush();
					} finally {
						if (fos != null) {
							fos.close(); // 关闭资源
						}
						is.close();
					}
				}

			} else {
				throw new IOException("StatusCode!=200");
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadedApkFilePath = null;
		}

		return loadedApkFilePath;

	}

	/**
	 * Uses the external storage folder named by Config.PROJECT_DIR when storage state is
	 * MEDIA_MOUNTED, otherwise "new_versions" under the app's internal files dir. The folder is
	 * created if absent and emptied if present, and the returned path always ends in the same APK
	 * file name. Each call therefore replaces any earlier download.
	 */
	public String getLocalUpdateApkPath(Activity activity) {
		String sdState = Environment.getExternalStorageState();
		String targetPath = null;
		File targetDir;
		if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
			// 保存到非SD卡
			targetPath = activity.getFilesDir().getAbsolutePath() + "/new_versions";
			targetDir = null;
		} else {
			// 保存到SD卡上
			targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Config.PROJECT_DIR;
			targetDir = new File(targetPath);
		}

		if (targetPath != null) {
			if (targetDir == null) {
				targetDir = new File(targetPath);
			}
			if (targetDir.exists()) {
				File[] oldFiles = targetDir.listFiles();
				// Only entries directly inside the folder are removed, and the return value of
				// delete is ignored, so a file that cannot be deleted stays without any error.
				for (File file : oldFiles) {
					file.delete();
				}
			} else {
				targetDir.mkdirs();
			}
			targetPath += "/buslive_update_version.apk";

		}
		return targetPath;
	}

}
