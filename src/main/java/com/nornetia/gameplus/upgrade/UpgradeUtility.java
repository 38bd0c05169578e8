/*
 * Checks a remote update service for a newer build of the running app, then downloads, verifies
 * and installs that APK. The InitUpgrade entry points read the app's package info and manifest
 * metadata into fields. They then POST those fields to the query URL, synchronously or through
 * HttpUtils, and parse the JSON reply into the shared UpgradeData. The sync path returns a result
 * code and the async path reports it through the callback. Codes are 0 none, 1 forced, 2 optional,
 * 3 status or rcode error, 4 transport error, 5 bad JSON, 6 init failure and 7 SD card
 * unavailable. startUpdate depends on that parsed data and on m_appName, so an init call must
 * succeed first.
 */
package com.nornetia.gameplus.upgrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.nornetia.gameplus.upgradeutil.HttpUtils;
import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.HttpHandler;
import com.nornetia.gameplus.upgradeutil.http.RequestParams;
import com.nornetia.gameplus.upgradeutil.http.ResponseInfo;
import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBack;
import com.nornetia.gameplus.upgradeutil.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeUtility extends UtilityBase {
	
	/**
	 * Static, so every instance shares one callback; each getUpdateInfoAsync or startUpdate call
	 * replaces it, and checkAndInstall and the download listeners report to whichever was set
	 * last.
	 */
	private static UpgradeCallback  myCallback	= null;
	/**
	 * Filled by whichever query ran last; startUpdate and checkAndInstall read the version, size,
	 * URL and MD5 from it.
	 */
	private UpgradeData	updateData		= new UpgradeData();
	
	/**
	 * Used only for the APK download; httpHandler keeps that request so stopUpdate can cancel it.
	 */
	private HttpUtils httpUtils;
	private HttpHandler httpHandler;
	
	/**
	 * Used only for the asynchronous update query, whose handler asyncHttpHandler keeps for
	 * cancellation.
	 */
	private HttpUtils httpUtilGetUpgradeInfo;
	private HttpHandler asyncHttpHandler;
	
	/**
	 * Set by startUpdate from CommonUtility.checkFileExits; the value 2 skips the download and
	 * goes straight to verification, while 0 and 1 download first.
	 */
	private int resumeFile;
	private Context appContext;
	private Integer osVersion;
	
	
	private String m_appChannelID;
	private Integer m_appID;
	private String m_appName;
	private Integer m_versionCode;
	private String m_versionName;
	private String m_promoterID;
	/**
	 * Last result of CommonUtility.isNetworkAvailable; 0 means no network and triggers the dialog
	 * path.
	 */
	private int myNetworkStates = 0;
	
	/**
	 * Created lazily by getLogger; code that logs before any getLogger call must go through
	 * getLogger rather than this field.
	 */
	private Logger myLog = null;
	
	// The update query's address; the system property upgrade.query.url points it at another server
	private static String getQueryUrl() {
		// Both the sync and async queries read this on every call, so changing the property
		// affects the next query without a restart.
		return System.getProperty("upgrade.query.url", "http://mobileupdate.example/update/query");
	}
	
	// Auto update operation
	private void AutoUpdateOp(Context myContext, int myNetworkStates) {
		// Creates the clients only once, so repeated auto-update calls reuse them until stopUpdate
		// nulls them.
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		
		if (httpUtilGetUpgradeInfo == null) {
			httpUtilGetUpgradeInfo = new HttpUtils();
		}
		
		// The auto path reuses the public async initializer and only supplies its own callback,
		// which receives this instance and the network state.
		InitUpgradeAsync(myContext, new AutoUpgradeCallback(myContext, this, myNetworkStates));
	}
	
	private int InitUpgradeSync(Context context, int overTime) {
		// Stays 6 (init failure) if the method returns before the query runs, as the missing
		// ApplicationInfo and metadata branches do.
		int recode = 6;
		
		Log.e("InitUpgradeSync : SDGUPGRADE_VERSION", "SDG Upgrade Version Info:[1.0.12]"
				+ ",Timeout[" + overTime + "]");
				
		// Resets the resume state and captures the context that the query (for uniqueId) and
		// install steps later use.
		resumeFile = 0;
		appContext = context;		
		osVersion = CommonUtility.getAndroidVersion();		
		PackageInfo packageInfo;
		try {
			packageInfo = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);
			m_versionName = packageInfo.versionName;
			m_versionCode = packageInfo.versionCode;
			
			ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),PackageManager.GET_META_DATA);
			
			if (appInfo == null)
			{
				getLogger().error("InitUpgradeSync Errot:[ApplicationInfo not found]");
				return recode;
			}
			
			m_appName	= (String)appContext.getPackageManager().getApplicationLabel(appInfo);
			
		
			
			if (appInfo.metaData == null)
			{
				getLogger().error("InitUpgradeSync Error:[Metainfo not found]");
				return recode;
			}
			
			m_appChannelID		= appInfo.metaData.getString("APPLICATION_CHANNEL");
			// Bundle.getInt yields 0 when the key is absent, so a missing game id is sent as "0"
			// rather than failing here.
			m_appID				= appInfo.metaData.getInt("SD_UPDATE_GAMEID");
			
			// May be null; both query builders then omit promoter_id from the request.
			m_promoterID = appInfo.metaData.getString("APPLICATION_PROMOTERID");
						
			getLogger().debug("SyncFunc : appID=["	
					+ m_appID + "]\r\nappName=["	
					+ m_appName + "]\r\nappChannelID=["
					+ m_appChannelID + "]\r\nversionCode=["
					+ m_versionCode + "]\r\nversionCode=["
					+ m_versionName + "]\r\nPromoterID=["
					+ m_promoterID + "]\r\napiLevel=["
					+ osVersion + "]\r\n");
			
			// API level 11 and above rejects network calls on the main thread by default; the
			// blocking HttpClient call below needs this policy to run from the caller's thread.
			if (osVersion >= 11) {
				// Allow network access on the calling thread
				getLogger().debug("Disable setThreadPolicy");
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.permitAll().build()); 
			}
			
			
			
				// The caller's timeout is passed through; getUpdateInfoSync clamps it to the 2000
				// to 10000 ms range.
				recode = getUpdateInfoSync(overTime);
				
				// An update is only reported as available when there is storage to put it on;
				// otherwise 1 or 2 becomes 7, while 0, 3, 4 and 5 pass through unchanged.
				if( (recode == 2 || recode == 1) && (CommonUtility.getSDCardInfo() <= 0)){
					recode = 7;
				}

			
	
		}catch (PackageManager.NameNotFoundException e) {
			// Any NameNotFoundException maps to 6, the same code as the missing-metadata cases.
			myLog.error("InitUpgrade Name Not Found Exception:["+e.toString() + "]");
			return 6;
		}
		return recode;
		
	}
	
	
	/**
	 * With bAutoInstall true the MD5 check is skipped, and only the package-name check guards the
	 * install; with false the file must match updateData's MD5 first.
	 */
	private void checkAndInstall(boolean bAutoInstall) {
    	// Check master file MD5 value
        String storeageDir = CommonUtility.getStoreageDir();
        // The file name must match the one startUpdate downloaded to, e.g. app name "Game" with
        // latest version "1.2" gives "Game1.2.apk" in the storage directory.
        String apkFileName = m_appName + updateData.getLastVersion() + ".apk"; 
        String masterFilePath = storeageDir + apkFileName;
        
        if (bAutoInstall) {
        	if (isUpdateForThisApp(masterFilePath)) {
        		CommonUtility.install(appContext, masterFilePath);
        	} else {
        		myCallback.onError("更新文件与当前应用不符");
        		new File(masterFilePath).delete();
        	}
        	return;
        }
        
        try {
        	myCallback.onMD5CheckStart();
        	// Reads the whole file from disk; an unreadable file raises IOException, which is
        	// reported through onError without deleting it.
        	String MD5value = CommonUtility.fileMD5(masterFilePath);
        	
        	// The comparison ignores case, so uppercase and lowercase hex digests from the server
        	// both match.
        	if (MD5value.compareToIgnoreCase(updateData.getMd5String()) == 0) {
        		myCallback.onMD5CheckFinish(true,"更新文件MD5验证成功"); 
        		if (isUpdateForThisApp(masterFilePath)) {
        			CommonUtility.install(appContext, masterFilePath);
        		} else {
        			myCallback.onError("更新文件与当前应用不符");
        			new File(masterFilePath).delete();
        		}
        	} else {    
        		myCallback.onMD5CheckFinish(false,"更新文件MD5验证出错");
        		// A mismatched file is deleted so the next startUpdate does not treat it as a
        		// finished download; onError fires only when that delete fails.
        		if(!new File(masterFilePath).delete()){
        			myCallback.onError("更新文件MD5验证错误，删除错误文件时失败");
        		}
        	}
        } catch (IOException e) {
        	myCallback.onError("更新文件验证MD5时读文件出错");
        }
	}
	
	/**
	 * getPackageArchiveInfo returns null for a file that is not a parsable APK, which yields
	 * false, as does an APK whose package name differs from the running app's.
	 */
	private boolean isUpdateForThisApp(String apkPath) {
		PackageInfo archiveInfo = appContext.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return archiveInfo != null && appContext.getPackageName().equals(archiveInfo.packageName);
	}
	
	private void getUpdateInfoAsync(UpgradeCallback callBack) {    	
		 // Must be set before the request is sent, because onSuccess and onFailure call the static
		 // callback rather than the parameter.
		 UpgradeUtility.myCallback = callBack;
		
		RequestParams params = new RequestParams();
		String uniqueId = "";		
		String url       = getQueryUrl();
		
		// The same field set as getUpdateInfoSync builds; the server receives identical parameters
		// from both paths apart from the transport.
		List<NameValuePair> tempList = new ArrayList<NameValuePair>(1);
		tempList.add(new BasicNameValuePair("gameid", m_appID.toString()));
		tempList.add(new BasicNameValuePair("versionName", m_versionName));
		tempList.add(new BasicNameValuePair("versionCode", m_versionCode.toString()));
		tempList.add(new BasicNameValuePair("channel", m_appChannelID));
		if( this.m_promoterID != null){
			tempList.add(new BasicNameValuePair("promoter_id", this.m_promoterID));
		}
	
		// uniqueId is only sent when a context exists; it stays empty for the debug log line
		// otherwise.
		if(appContext!=null){
			uniqueId=CommonUtility.getDeviceId(appContext);
			tempList.add(new BasicNameValuePair("uniqueId", uniqueId));
		}
		
		tempList.add(new BasicNameValuePair("platform", "0"));
		params.addBodyParameter(tempList);
		
		
		if (httpUtilGetUpgradeInfo == null) {
			httpUtilGetUpgradeInfo = new HttpUtils();
		}
		
		getLogger().debug( "getUpdateInfoASync : url:[" + url + "],gameid["+m_appID+"],versionName["+m_versionName+"],versionCode["+m_versionCode+"],channel["+m_appChannelID+"],uniqueId["+uniqueId+"]");
		// Returns at once; the result arrives later on the listener, and the handler is kept so
		// stopUpdate can cancel it.
		asyncHttpHandler = httpUtilGetUpgradeInfo.send(HttpRequest.HttpMethod.POST,  url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// A non-200 status reports code 3 without parsing the body.
					if (responseInfo.statusCode == HttpStatus.SC_OK) {
						String result = responseInfo.result;
						getLogger().debug("Response:" + result);
						
						JSONObject  jObject  = new JSONObject(result);
						updateData.setRetCode(jObject.getInt("rcode"));					// 0 : Success
						updateData.setRetDesc(jObject.getString("rdesc"));
						
						// rcode 0 is the only success value; any other value is reported as 3,
						// with the server's rcode in the message.
						if ( updateData.getRetCode() == 0 ) {
							JSONObject  jSubObject  = jObject.getJSONObject("data");
							updateData.setNeedUpdate(jSubObject.getInt("needUpdate"));  	// 0 : No Update
							updateData.setForceUpdate(jSubObject.getInt("isForce"));	// 0 : Not Force
							updateData.setLastVersion(jSubObject.getString("latestVersion"));
							updateData.setDownloadUrl(jSubObject.getString("downloadUrl"));
							updateData.setMd5String(jSubObject.getString("md5"));	
							
							// When no update is needed the size is zeroed so later readers never
							// see a stale size from an earlier query.
							if ( updateData.getNeedUpdate() == 0 ) {
								updateData.setFileSize(0L);
								getLogger().debug("getUpdateInfoASync : return 0:[No Update]");
								myCallback.onUpgradeInfoResult(0, "No Upgrade");
								
							} else {
								updateData.setFileSize(jSubObject.getInt("size"));				// Get Bytes
								
								// Unlike the sync path, the storage check happens here and returns
								// 7 before the forced or optional decision is reported.
								if (CommonUtility.getSDCardInfo() <= 0) {
									myCallback.onUpgradeInfoResult(7, "SDCard Not Available");
									return;
								}
								
								// 2:可选
								if (updateData.getForceUpdate() == 0) {
									getLogger().debug("getUpdateInfoASync : return 2:[Not Force Update]");
									myCallback.onUpgradeInfoResult(2, "Optional Upgrade");
								} else {
								// 1:强制
									getLogger().debug("getUpdateInfoASync : return 1:[Force Update]");
									myCallback.onUpgradeInfoResult(1, "Forced Upgrade");
								}
							}
						
						} else {
						// requestCode error
							getLogger().error("getUpdateInfoASync : return 3:[Upgrade Interface return:" +updateData.getRetCode() + "]");
							myCallback.onUpgradeInfoResult(3, "JSON Result code Error:[" + updateData.getRetCode() + "]");
						}
					
					} else {
					// httpCode error
						getLogger().error("getUpdateInfoASync : return 3:[Http Status Code:" +responseInfo.statusCode + "]");
						myCallback.onUpgradeInfoResult(3, "Http Status code Error:[" + responseInfo.statusCode + "]");
					}
					
				} catch (JSONException e) {	// Check JSON Result
					getLogger().error("getUpdateInfoASync : return 5:[Error Msg:"+e.getMessage()+ "]");
					// Covers missing keys as well as malformed text, since getInt, getString and
					// getJSONObject all throw JSONException when a key is absent.
					myCallback.onUpgradeInfoResult(5,"JSON Format Error:[" + responseInfo.result + "]");
				}							
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Transport-level failures map to 4, matching the IOException case of the sync
				// query.
				getLogger().error("getUpdateInfoASync : return 4:[HttpException Msg:" +error.getExceptionCode() + "," + msg + "]");
				myCallback.onUpgradeInfoResult(4, "Http Error:[" + "HttpException Msg:" +error.getExceptionCode() + "," + msg + "]");
			}
		});
	}
	
	/**
	 * Blocks the calling thread for up to the clamped timeout on both connect and read, and
	 * returns the same codes as the async query except 7, which InitUpgradeSync adds.
	 */
	private int getUpdateInfoSync(int overTime) {    	
		int connTimeout = overTime;
		
		// Clamps the timeout: e.g. 0 or -5 becomes 2000 ms, 15000 becomes 10000 ms, and 5000 stays
		// 5000 ms.
		if (connTimeout <= 0) { connTimeout = 2 * 1000; }
		if (connTimeout > 10 * 1000) { connTimeout = 10 * 1000; }
		
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, connTimeout);  
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, connTimeout);
		client.getParams().setParameter("http.connection-manager.timeout", 0L);
		
		String url       = getQueryUrl();

		HttpPost post = new HttpPost(url);
    	try {
    		List<BasicNameValuePair> tempList = new ArrayList<BasicNameValuePair>(1);
    		tempList.add(new BasicNameValuePair("gameid", m_appID.toString()));
    		tempList.add(new BasicNameValuePair("versionName", m_versionName));
    		tempList.add(new BasicNameValuePair("versionCode", m_versionCode.toString()));
    		tempList.add(new BasicNameValuePair("channel", m_appChannelID));
    		if( m_promoterID != null ){
    			tempList.add(new BasicNameValuePair("promoter_id", m_promoterID));
    		}
    		if (appContext != null) {
    			tempList.add(new BasicNameValuePair("uniqueId", CommonUtility.getDeviceId(appContext)));
    		}
    		tempList.add(new BasicNameValuePair("platform", "0"));
				// Sends the pairs as an application/x-www-form-urlencoded body.
				post.setEntity(new UrlEncodedFormEntity(tempList));
				
				HttpResponse response   = client.execute(post);
				
				// Check Http Status Code
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(response.getEntity());
					getLogger().debug("Response:" + result);
					JSONObject  jObject  = new JSONObject(result);
					updateData.setRetCode(jObject.getInt("rcode"));					// 0 : Success
					updateData.setRetDesc(jObject.getString("rdesc"));
					
					if ( updateData.getRetCode() == 0 ) {
					// requestCode OK
						JSONObject  jSubObject  = jObject.getJSONObject("data");
						updateData.setNeedUpdate(jSubObject.getInt("needUpdate"));  	// 0 : No Update
						updateData.setForceUpdate(jSubObject.getInt("isForce"));	// 0 : Not Force
						updateData.setLastVersion(jSubObject.getString("latestVersion"));
						updateData.setDownloadUrl(jSubObject.getString("downloadUrl"));
						updateData.setMd5String(jSubObject.getString("md5"));	
						if ( updateData.getNeedUpdate() == 0 ) {
							updateData.setFileSize(0L);
							getLogger().debug("getUpdateInfoSync : return 0:[No Update]");
							return 0;
						} else {
							updateData.setFileSize(jSubObject.getInt("size"));				// Get Bytes
							// 2:可选
							if (updateData.getForceUpdate() == 0) {
								getLogger().debug("getUpdateInfoSync : return 2:[Not Force Update]");
								return 2;
							} else {
								// 1:强制
								getLogger().debug("getUpdateInfoSync : return 1:[Force Update]");
								return 1;
							}
						}
					
					} else {
					// requestCode error
						getLogger().error("getUpdateInfoSync : return 3:[Upgrade Interface return:" +updateData.getRetCode() + "]");
						return 3;
					}
				}
				
				// Reached only for non-200 statuses, since every 200 branch above returns.
				getLogger().error("getUpdateInfoSync : return 3:[Http Status Code:" +response.getStatusLine().getStatusCode() + "]");
				return 3;
			} catch (IOException e) {
				getLogger().error("getUpdateInfoSync : return 4:[Error Msg:" + e.getMessage() + "]");
				return 4;
			} catch (JSONException e) {
				getLogger().error("getUpdateInfoSync : return 5:[Error Msg:" + e.getMessage() + "]");
				return 5;
			} finally {
				// Runs on every return and exception path, releasing the client's connections
				// after each single-use query.
				client.getConnectionManager().shutdown();
			}    	

	}
	
	/**
	 * Does nothing unless the state is 0; the dialog cannot be cancelled and its only button
	 * restarts startAutoUpdate, which checks the network again.
	 */
	private void showNetworkDlg(final Context myContext, int myNetworkStates) {
		if(myNetworkStates == 0){
			new AlertDialog.Builder(myContext)
			.setTitle("网络不可用")
			.setMessage("请设置好网络后按确定按钮！")				
		.setCancelable(false)
		.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,	int which) {						
						startAutoUpdate(myContext);
					}
				})
				.show();
		}
	}
	
	/**
	 * 初始化更新资源，并从服务器获取更新信息(同步接口)
	 * 
	 * @param context
	 *        上下文
	 * 
	 * @return 更新结果码
	 */
	public int InitUpgrade(Context context) {
		// Uses a 2000 ms timeout, the same value the clamp applies to non-positive input.
		return InitUpgradeSync(context, 2000);
	}
	
	/**
	 * 初始化更新资源，并从服务器获取更新信息(同步接口)
	 * 
	 * @param context
	 *        上下文
	 * 
	 * @param overTime
	 *        连接超时时间，单位毫秒
	 * 
	 * @return 更新结果码
	 */
	public int InitUpgrade(Context context, int overTime) {
		return InitUpgradeSync(context, overTime);
	}
	
	/**
	 * 初始化更新资源，并从服务器获取更新信息(异步接口)
	 * 
	 * @param context
	 *        上下文
	 * 
	 * @param callBack
	 *        回调接口
	 */
	public void InitUpgradeAsync(Context context, UpgradeCallback callBack){
		
		// Mirrors InitUpgradeSync's setup, but reports failures through callBack with code 6
		// instead of returning them.
		getLogger().error("InitUpgradeAsync : SDGUPGRADE_VERSION: " + "SDG Upgrade Version Info:[1.0.12]");
								
		resumeFile = 0;
		appContext = context;		
		osVersion = CommonUtility.getAndroidVersion();		
		PackageInfo packageInfo;
		try {
			packageInfo = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(), 0);
			m_versionName = packageInfo.versionName;
			m_versionCode = packageInfo.versionCode;
			
			ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),PackageManager.GET_META_DATA);
			
			if (appInfo == null)
			{
				callBack.onUpgradeInfoResult(6,"ApplicationInfo not found");
				getLogger().error("InitUpgradeAsync Errot:[ApplicationInfo not found]");
				return;
			}
			
			m_appName	= (String)appContext.getPackageManager().getApplicationLabel(appInfo);
		
			
			if (appInfo.metaData == null)
			{
				callBack.onUpgradeInfoResult(6,	"Metainfo not found");
				getLogger().error("InitUpgradeAsync Error:[Metainfo not found]");
				return;
			}
			
			m_appChannelID		= appInfo.metaData.getString("APPLICATION_CHANNEL");
			m_appID				= appInfo.metaData.getInt("SD_UPDATE_GAMEID");
			
			m_promoterID = appInfo.metaData.getString("APPLICATION_PROMOTERID");
			
			getLogger().debug("InitUpgradeAsync : appID=[" + m_appID + "]\r\nappName=["	+ m_appName + "]\r\nappChannelID=["
					+ m_appChannelID + "]\r\nversionCode=[" + m_versionCode + "]\r\nversionCode=["+ m_versionName + "]\r\nPromoterID=["
					+ m_promoterID + "]\r\napiLevel=[" + osVersion + "]\r\n");
			
			if (osVersion >= 11) {
				// Allow network access on the calling thread
				getLogger().debug("Disable setThreadPolicy");
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build()); 
			}
			
			// The result reaches callBack later through getUpdateInfoAsync; this method returns
			// before the server answers.
			getUpdateInfoAsync(callBack);
			return;	
			
		}catch (PackageManager.NameNotFoundException e) {
			myLog.error("InitUpgradeAsync Error:[PackageInfo NameNotFoundException,"+e.toString() + "]");
			callBack.onUpgradeInfoResult(6,"PackageInfo NameNotFoundException");
			return;
		}				
	}
	
	/**
	 * 调试模式初始化更新(同步接口)
	 * 
	 * @param context
	 *        上下文
	 * @param sDebugUrl
	 *        调试接口地址
	 * @return 更新结果码
	 */
	@SuppressLint("NewApi")
	public int InitUpgradeDebug(Context context, String sDebugUrl) {
		// A GET to the caller's URL replaces the normal POST; no form fields are sent, so the
		// metadata fields are not read here.
		int recode = 6;
		
		Toast.makeText(context, "Debug Mode,Must not use in Release Mode！！！", Toast.LENGTH_LONG).show();
		
		resumeFile = 0;
		appContext = context;		
		osVersion = CommonUtility.getAndroidVersion();		
		
		if (osVersion >= 11) {
			// Allow network access on the calling thread
			getLogger().debug("InitUpgradeDebug,Disable setThreadPolicy");
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			.permitAll().build()); 
		}
		
		// The network check result is ignored; the request below runs even when the dialog is
		// shown.
		checkNetworkStatus(context, true);
		// Appended with "&", so the given URL must already carry a query string for the result to
		// stay well formed.
		sDebugUrl += "&isDebug=1";
		
		
		int connTimeout = 2000;
		
		// Uses a fixed 2000 ms connect and read timeout, with no clamping step.
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, connTimeout);  
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, connTimeout);
		client.getParams().setParameter("http.connection-manager.timeout", 0L);
		
		HttpGet get = new HttpGet(sDebugUrl);
    	try {
    			
				
				HttpResponse response   = client.execute(get);
				
				// Check Http Status Code
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(response.getEntity());
					getLogger().debug("Debug Response:" + result);
					JSONObject  jObject  = new JSONObject(result);
					updateData.setRetCode(jObject.getInt("rcode"));					// 0 : Success
					updateData.setRetDesc(jObject.getString("rdesc"));
					
					if ( updateData.getRetCode() == 0 ) {
					// requestCode OK
						JSONObject  jSubObject  = jObject.getJSONObject("data");
						updateData.setNeedUpdate(jSubObject.getInt("needUpdate"));  	// 0 : No Update
						updateData.setForceUpdate(jSubObject.getInt("isForce"));		// 0 : Not Force
						updateData.setLastVersion(jSubObject.getString("latestVersion"));
						updateData.setDownloadUrl(jSubObject.getString("downloadUrl"));
						updateData.setMd5String(jSubObject.getString("md5"));	
						
						if ( updateData.getNeedUpdate() == 0 ) {
							updateData.setFileSize(0L);
							recode = 0;
							getLogger().debug("InitUpgradeDebug,No Update!");
							
						} else {
							updateData.setFileSize(jSubObject.getInt("size"));				// Get Bytes
							// 2:可选
							if (updateData.getForceUpdate() == 0) {
								getLogger().debug("InitUpgradeDebug,Optional Update!");
								recode = 2;
							} else {
								// 1:强制
								getLogger().debug("InitUpgradeDebug,Force Update!");
								recode = 1;
							}
						}
					
					} else {
					// requestCode error
						getLogger().error("InitUpgradeDebug,retCode Error["	+ updateData.getRetCode() + "]");
						recode = 3;
					}
				}else{
					getLogger().error("InitUpgradeDebug,Http Error["+ response.getStatusLine().getStatusCode() + "]");
					recode = 3;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				getLogger().error("InitUpgradeDebug,IOException["	+ e.getMessage() + "]");
				recode = 4;
			} catch (JSONException e) {
				e.printStackTrace();
				getLogger().error("InitUpgradeDebug,JSONException["	+ e.getMessage() + "]");
				recode = 5;
			}
			// Shut down after either caught exception or a completed response, before the storage
			// check.
			client.getConnectionManager().shutdown();
		
		
		
			// Same rule as InitUpgradeSync: an available update becomes 7 when
			// CommonUtility.getSDCardInfo reports 0 or less.
			if( (recode == 2 || recode == 1) && (CommonUtility.getSDCardInfo() <= 0)){
				recode = 7;
				getLogger().debug("InitUpgradeDebug,SDCard Not Available!");
			}
		
		
		return recode;
		
	}
	
	/**
	 * 检查网络状态
	 * 
	 * @param context
	 *        上下文
	 *
	 * @param bShowDlg
	 *        网络不可用时是否显示对话框
	 * 
	 * @return 网络状态
	 */
	public int checkNetworkStatus(Context context, boolean bShowDlg) {   

		// Also updates the shared myNetworkStates field that the auto-update path reads.
		myNetworkStates = CommonUtility.isNetworkAvailable(context);

		if (myNetworkStates == 0) {
			if (bShowDlg) {
				showNetworkDlg(context, myNetworkStates);
			}
		}
		return myNetworkStates;
		
	}
	
	public String getAppChannelID() {
		return m_appChannelID;
	}
	
	public Integer getAppID() {
		return m_appID;
	}

	public String getAppName() {
		return m_appName;
	}
	
	/**
	 * Creates the logger on first use; all logging in this class that must not hit a null myLog
	 * goes through here.
	 */
	public Logger getLogger() {
		
		if (myLog == null) {
			myLog = Logger.getLogger(UpgradeUtility.class);
		}
		return myLog;
	}
	
	/**
	 * 获取UpgradeData对象信息
	 * 
	 * @return UpgradeData
	 */
	public UpgradeData getUpdateRet() {    	
		// Returns the live instance, so later queries overwrite what the caller holds.
		return updateData;
	}
	
	public Integer getVersionCode() {
		return m_versionCode;
	}
	
	public String getVersionName() {
		return m_versionName;
	}

	/**
	 * 开始自动更新
	 * 
	 * @param context
	 *        上下文
	 */
	public void startAutoUpdate(Context context) {
		// Replaces the stored context, so install and device-id lookups afterwards use this one.
		appContext		= context;
		myNetworkStates = CommonUtility.isNetworkAvailable(appContext);
		if (myNetworkStates == 0) {
			showNetworkDlg(appContext, myNetworkStates);	
		} else
			AutoUpdateOp(appContext, myNetworkStates);
		
		return;
	}
	
	/**
	 * 开始下载更新
	 * 
	 * @param callBack
	 *        回调接口类
	 */ 	
	public void startUpdate(UpgradeCallback callBack) {
		// Stores the callback statically so the download listener and checkAndInstall report to
		// it.
		UpgradeUtility.myCallback = callBack;
		
		String storeageDir = CommonUtility.getStoreageDir();
		String  apkFileName = m_appName + updateData.getLastVersion() + ".apk"; 
		String masterFilePath = storeageDir + apkFileName;
		
		// The expected size from the last query is passed so the check can compare an existing
		// file against it.
		resumeFile = CommonUtility.checkFileExits(masterFilePath, updateData.getFileSize());
		
		// Check Disk size
		// Start Download master file ;
		if (CommonUtility.getSDCardInfo() > updateData.getFileSize() - resumeFile) {
			
			if (httpUtils == null) {
				httpUtils = new HttpUtils();
			}
			
			// A value of 2 skips the network entirely and verifies the existing file.
			if (resumeFile == 2) {
				checkAndInstall(false);
			} else {
				// The handler is stored so stopUpdate can cancel the download; onStopped then
				// reports onDownloadCancel.
				httpHandler = httpUtils.download(updateData.getDownloadUrl(), masterFilePath, true, new RequestCallBack<File>() {				
					
					@Override
					public void onStopped() {
						myCallback.onDownloadCancel();
					}
					
					@Override
					public void onStart() {
						myCallback.onDownloadStart();
					}
					
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						myCallback.onDownloadFinish(true, "下载成功完成");
						
						// Both values verify with the MD5 check before installing.
						if (resumeFile == 1) {
							checkAndInstall(false);
						} else if (resumeFile == 0) {
							checkAndInstall(false);							
						}
					}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// The progress values are cast to int for the callback.
						updateData.setDownloadSize(current);
						myCallback.onDownloadChange((int)updateData.getDownloadSize(), (int)updateData.getFileSize());
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// No file cleanup happens here; a partial file stays at masterFilePath for
						// the next checkFileExits call.
						myCallback.onDownloadFinish(false, "下载出错");
					}
				});    	   
			}	
			return;        	        	
		} else {
			// Reported as a failed download rather than through onError.
			myCallback.onDownloadFinish(false, "SD卡剩余空间不够");				
			return;
		}
	}
	
	/**
	 * 停止更新
	 */ 
	public void stopUpdate() {
		// Cancels any running query and download but keeps the handler references.
		if( httpHandler != null ){
			httpHandler.cancel();
		}
		if( asyncHttpHandler != null ){
			asyncHttpHandler.cancel();
		}
		
		// Dropping the clients makes AutoUpdateOp, getUpdateInfoAsync and startUpdate build new
		// ones on their next call.
		if (httpUtils != null) {
			httpUtils = null;
		}		
		
		if (httpUtilGetUpgradeInfo != null) {
			httpUtilGetUpgradeInfo = null;
		}
	}

}
