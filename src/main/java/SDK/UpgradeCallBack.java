/*
 * Turns the upgrade library's callback events into Android dialogs and follow-up actions. The
 * constructor stores the context, the upgrade utility, a network status code and an execution
 * mode. It also creates two reusable progress dialogs and caches the prompt strings.
 * onUpgradeInfoResult picks a prompt from the result code, network status and mode.
 * ShowAlertDialog builds that prompt and binds each button to an action code, which
 * DealClickEventFunc runs: query again, start the download, log in, or exit. The download and MD5
 * callbacks drive the two progress dialogs, and their failures offer Retry by calling startUpdate
 * or InitUpgradeAsync again with this same object.
 */
package SDK;

import GHome.SDK.R;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.nornetia.gameplus.upgrade.UpgradeCallback;
import com.nornetia.gameplus.upgrade.UpgradeUtility;

import org.apache.log4j.Logger;

public class UpgradeCallBack implements UpgradeCallback
{
	/**
	 * Every dialog and string lookup in this class is built from this context.
	 */
	private Context myContext = null;
	private Logger myLog = null;
	
	/**
	 * Only 1 and 2 are checked in onUpgradeInfoResult. For a new-version result, any other value
	 * shows the network-error dialog with Retry.
	 */
	private int nNetworkStatus = 0;						//当前网络状态
	/**
	 * Holds the last percentage shown. It is reset to 0 by onDownloadStart and onDownloadCancel,
	 * and onDownloadChange only ever raises it.
	 */
	private int nDownloadProgress = 0;					//下载进度
	private UpgradeUtility myUpgradeUtils = null;		//游戏更新工具类
	/**
	 * With value 1, result 0 returns silently, and on network 2 the cancel button of a result-2
	 * prompt exits instead of logging in.
	 */
	private int UpExecuteStatus = 0;					//本次游戏更新的具体行为方式 取值0：登录时检查并下载   1：玩家手动检查更新
	
	private String PROMPT_BUTTON_CONFIRM = "";			//确定
	private String PROMPT_BUTTON_CANCEL = "";			//取消
	private String PROMPT_BUTTON_RETRY = "";			//重试
	
	private String PROMPT_TITLE_UPGRADE = "";			//标题：游戏更新
	private String PROMPT_TITLE_NETWORK = "";			//标题：网络状态
	private String PROMPT_TITLE_ERROR = "";				//标题：错误
	private String PROMPT_TITLE_DOWNLOADING = "";		//标题：正在下载
	private String PROMPT_TITLE_DOWNLOADERROR = "";		//下载失败
	private String PROMPT_TITLE_CHECKINGMD5 = "";		//标题：正在检查MD5
	private String PROMPT_TITLE_VERIFICATIONERROR = "";	//校验错误
	
	private String PROMPT_MESSAGE_NEWVERSION = "";		//提示：有新版本
	private String PROMPT_MESSAGE_MOBILENETWORK = "";	//提示：在非WIFI环境中，是否下载
	private String PROMPT_MESSAGE_NETWORKERROR = "";	//提示：网络错误 点击重试
	private String PROMPT_MESSAGE_SDCARDERROR = "";	//提示: SD卡错误 点击重试
	private String PROMPT_MESSAGE_OTHERERROR = "";		//提示：其它错误 点击重试
	private String PROMPT_MESSAGE_CHECKDOWNLOAD = "";	//提示：正在检验下载包
	
	/**
	 * The spinner here and the horizontal bar below are each created once and reused by every
	 * later show and dismiss, including after retries.
	 */
	private ProgressDialog md5CheckDialog;
	private ProgressDialog downloadDialog;
	
	public UpgradeCallBack(Context context, UpgradeUtility upUtils, int networkStatus, int UpExecuteType)
	{
		myContext = context;
		myUpgradeUtils = upUtils;
		nNetworkStatus = networkStatus;
		UpExecuteStatus = UpExecuteType;
		Log.d("UpExecuteStatus = ", ""+ UpExecuteStatus);
		
		md5CheckDialog = new ProgressDialog( myContext );
		md5CheckDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		downloadDialog = new ProgressDialog( myContext );
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		// Strings are read once here, so later callbacks use these cached values rather than the
		// resources.
		PROMPT_BUTTON_CONFIRM = myContext.getString(R.string.prompt_button_confim);
		PROMPT_BUTTON_CANCEL = myContext.getString(R.string.prompt_button_cancel);
		PROMPT_BUTTON_RETRY = myContext.getString(R.string.prompt_button_retry);
		
		PROMPT_TITLE_UPGRADE =  myContext.getString(R.string.prompt_title_upgrade);
		PROMPT_TITLE_NETWORK = myContext.getString(R.string.prompt_title_network);
		PROMPT_TITLE_ERROR = myContext.getString(R.string.prompt_title_error);
		PROMPT_TITLE_DOWNLOADING = myContext.getString(R.string.prompt_title_downloading);
		PROMPT_TITLE_DOWNLOADERROR = myContext.getString(R.string.prompt_title_downloaderror);
		PROMPT_TITLE_CHECKINGMD5 = myContext.getString(R.string.prompt_title_checkingMD5);
		PROMPT_TITLE_VERIFICATIONERROR = myContext.getString(R.string.prompt_title_verificationerror);
		
		PROMPT_MESSAGE_NEWVERSION = myContext.getString(R.string.prompt_message_newversion);
		PROMPT_MESSAGE_MOBILENETWORK = myContext.getString(R.string.prompt_message_mobilenetwork);
		PROMPT_MESSAGE_NETWORKERROR = myContext.getString(R.string.prompt_message_networkerror);
		PROMPT_MESSAGE_SDCARDERROR = myContext.getString(R.string.prompt_message_sdcarderror);
		PROMPT_MESSAGE_OTHERERROR = myContext.getString(R.string.prompt_message_othererror);
		PROMPT_MESSAGE_CHECKDOWNLOAD = myContext.getString(R.string.prompt_message_checkdownload);
	}
	
	//游戏更新 按钮点击处理
	private void DealClickEventFunc(int nFunc)
	{
		// Action codes are 0 to do nothing beyond the button closing the dialog, 1 to rerun the
		// upgrade-info query, 2 to start the download, 3 to log in, and 4 to end the process.
		// Other values do nothing.
		switch (nFunc) 
		{
			case 0:
				break;
			
			case 1:
				myUpgradeUtils.InitUpgradeAsync(myContext, this);
				break;
				
			case 2:
				myUpgradeUtils.startUpdate(this);
				break;
				
			case 3:
				SdkInterface.Login();
				break;
				
			case 4:
				System.exit(0);
				break;
		}
	}
	
	//游戏更新 界面显示处理
	private void ShowAlertDialog(String title, String message, int dialogType, int btnType, 
			int positiveFunc, int negativeFunc, int retryFunc)
	{
		AlertDialog.Builder alertDialogBuilder = null;
		// dialogType 1 gives one button. In that case btnType 1 is a cancelable Confirm using
		// positiveFunc, and btnType 2 is a non-cancelable Retry using retryFunc. dialogType 2
		// gives Cancel and Confirm. For example, (1, 2, 0, 0, 1) shows a Retry that reruns the
		// query. Any other combination leaves the builder null, so nothing is shown.
		switch (dialogType)
		{
			case 1:
			{
				switch (btnType) 
				{
					case 1:
						// No setCancelable call is made here, so the back key can close this
						// dialog without running any action.
						alertDialogBuilder = new AlertDialog.Builder( myContext ).setTitle(title)
								.setMessage(message).setPositiveButton(PROMPT_BUTTON_CONFIRM,  new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										DealClickEventFunc(positiveFunc);
									}
								});
								break;
								
					case 2:
						alertDialogBuilder = new AlertDialog.Builder( myContext ).setTitle(title)
								.setMessage(message).setCancelable(false)
								.setPositiveButton(PROMPT_BUTTON_RETRY,  new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										DealClickEventFunc(retryFunc);
									}
								});
								break;
				}
				break;
			}
				
			case 2:
			{
				alertDialogBuilder = new AlertDialog.Builder( myContext ).setTitle(title)
						.setMessage(message)
						.setNegativeButton(PROMPT_BUTTON_CANCEL,  new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								DealClickEventFunc(negativeFunc);
							}
						})
						
						.setPositiveButton(PROMPT_BUTTON_CONFIRM,  new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								DealClickEventFunc(positiveFunc);
							}
						});
						
				break;
			}
		}
		
		if ( alertDialogBuilder != null ) alertDialogBuilder.show();
	}
	
	/**
	 * 获得log
	 * @return
	 */
	public Logger getLogger()
	{
		// The logger is created lazily on first use and then kept for all later calls.
		if ( myLog == null )  myLog = Logger.getLogger(UpgradeCallBack.class);
		return myLog;
	}
	
	//下载 回调接口
	public void onDownloadCancel() 
	{
		getLogger().error("onDownloadCancel");
		// Dismisses the bar and resets progress so that the next onDownloadStart begins from zero.
		downloadDialog.dismiss();
		nDownloadProgress = 0;
	}
	
	public void onDownloadChange(int progress, int total) 
	{
		getLogger().debug("onDownloadChange.progress[" + progress + "],total[" + total + "]");
		
		// Float division keeps fractions. For example, progress 512 of total 2048 gives 0.25 * 100
		// = 25. With total 0, the quotient is infinite or NaN, and the int cast yields
		// Integer.MAX_VALUE or 0.
		int nPercent = (int)((float)progress / total * 100);
		// Using >= lets an equal percentage pass while a lower, out-of-order report is ignored, so
		// the bar never moves backward.
		if( nPercent >= nDownloadProgress )
		{	
			nDownloadProgress = nPercent;
			downloadDialog.setProgress(nDownloadProgress);
		}
	}
	
	public void onDownloadFinish(boolean success, String err) 
	{
		getLogger().error("onDownloadChange.success[" + success + "],message[" + err + "]");
		
		// On failure, a non-cancelable Retry restarts only the download through startUpdate. On
		// success, the bar is set to 100 first. Both paths dismiss the bar below.
		if( !success )
		{
			new AlertDialog.Builder( myContext ).setTitle(PROMPT_TITLE_DOWNLOADERROR)
			.setMessage(err).setCancelable(false)
			.setPositiveButton(PROMPT_BUTTON_RETRY,  new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					myUpgradeUtils.startUpdate(UpgradeCallBack.this);
				}
			}).show();
		}
		else
		{	
			nDownloadProgress = 100;
			downloadDialog.setProgress(nDownloadProgress);
		}
		
		downloadDialog.dismiss();
	}

	public void onDownloadStart() 
	{
		getLogger().debug("onDownloadStart");
		nDownloadProgress = 0;
		// The bar cannot be cancelled by the user, and a maximum of 100 matches the percentages
		// computed in onDownloadChange.
		downloadDialog.setCancelable(false);
		downloadDialog.setMax(100);
		downloadDialog.setProgress(0);
		downloadDialog.setTitle(PROMPT_TITLE_DOWNLOADING);
		downloadDialog.show();
	}
	
	public void onError(String err)
    {
		getLogger().error("onError.message[" + err + "]");
		// Retry here reruns the whole upgrade-info query rather than just the download.
		new AlertDialog.Builder( myContext ).setTitle(PROMPT_TITLE_VERIFICATIONERROR)
		.setMessage(err).setCancelable(false)
		.setPositiveButton(PROMPT_BUTTON_RETRY,  new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				myUpgradeUtils.InitUpgradeAsync(myContext, UpgradeCallBack.this);
			}
		}).show();
    }
	
	//md5校验回调接口 
	public void onMD5CheckFinish(boolean success, String err) 
	{
		getLogger().error("onMD5CheckFinish.success[" + success + "],message[" + err + "]");
		// The spinner is closed before any result dialog appears. Only a failure shows a prompt,
		// and its Retry downloads again through startUpdate.
		md5CheckDialog.dismiss();
		
		if( !success )
		{
			new AlertDialog.Builder( myContext ).setTitle(PROMPT_TITLE_VERIFICATIONERROR)
			                                    .setMessage(err).setCancelable(false)
			                                    .setPositiveButton(PROMPT_BUTTON_RETRY,  new DialogInterface.OnClickListener() 
                                    			{
                                    				public void onClick(DialogInterface dialog, int which) 
                                    				{
                                    					myUpgradeUtils.startUpdate(UpgradeCallBack.this);
                                    				}
                                    			}).show();
		}
	}

	public void onMD5CheckStart() 
	{
		getLogger().debug("onMD5CheckStart");
		
		md5CheckDialog.setTitle(PROMPT_TITLE_CHECKINGMD5);
		md5CheckDialog.setMessage(PROMPT_MESSAGE_CHECKDOWNLOAD);
		md5CheckDialog.show();
	}
	
	public void onUpgradeInfoResult(int result, String err) 
	{
		getLogger().error("onUpgradeInfoResult:result["+ result +"],message[" + err + "]");
		
		// Result 0 goes straight to login in mode 0. Results 1 and 2 lead to prompts whose confirm
		// starts the download. Results of 3 and above are errors with Retry. Negative results show
		// nothing.
		switch (result) 
		{
			case 0:
				if ( UpExecuteStatus == 1 )
					return;
				else
					SdkInterface.Login();
				
				break;
			
			case 1:
				// On network 1, a single Confirm starts the download with no way to decline. On
				// network 2, Cancel runs action 4 and exits.
				switch (nNetworkStatus) 
				{
					case 1:
						{
							ShowAlertDialog(PROMPT_TITLE_UPGRADE, PROMPT_MESSAGE_NEWVERSION, 1, 1, 2, 0, 0);
						}
						break;
					
					case 2:
						{
							// The test passes only for modes 0 and 1, so any other mode on network
							// 2 shows nothing.
							if( UpExecuteStatus == 1 || UpExecuteStatus == 0 )
								ShowAlertDialog(PROMPT_TITLE_NETWORK, PROMPT_MESSAGE_MOBILENETWORK, 2, 0, 2, 4, 0);
						}
						break;
						
					default:
						ShowAlertDialog(PROMPT_TITLE_ERROR, PROMPT_MESSAGE_NETWORKERROR, 1, 2, 0, 0, 1);
						break;
				}
			
				break;
			case 2:
				{
					// Here, declining is allowed in mode 0: Cancel runs action 3 and logs in,
					// while in mode 1 on network 2 Cancel exits.
					if (nNetworkStatus == 1)
					{
						if( UpExecuteStatus == 1 )
							ShowAlertDialog(PROMPT_TITLE_UPGRADE, PROMPT_MESSAGE_NEWVERSION, 1, 1, 2, 0, 0);
						else if( UpExecuteStatus == 0 )
							ShowAlertDialog(PROMPT_TITLE_UPGRADE, PROMPT_MESSAGE_NEWVERSION, 2, 0, 2, 3, 0);
					}
					else if (nNetworkStatus == 2)
					{
						if( UpExecuteStatus == 1 )
							ShowAlertDialog(PROMPT_TITLE_NETWORK, PROMPT_MESSAGE_MOBILENETWORK, 2, 0, 2, 4, 0);
						else if( UpExecuteStatus == 0 )
							ShowAlertDialog(PROMPT_TITLE_NETWORK, PROMPT_MESSAGE_MOBILENETWORK, 2, 0, 2, 3, 0);
					}
					else
					{
						ShowAlertDialog(PROMPT_TITLE_ERROR, PROMPT_MESSAGE_NETWORKERROR, 1, 2, 0, 0, 1);
					}
				}
			
				break;
			
			default:
			{
				// Results below 0 reach this branch and show no dialog.
				if( result >= 3 )
				{
					if( result == 7 )
					{
						// Result 7 gets the SD-card message, and its Retry reruns the query
						// through action 1.
						ShowAlertDialog(PROMPT_TITLE_ERROR, PROMPT_MESSAGE_SDCARDERROR, 1, 2, 0, 0, 1);
					}
					else
					{
						new AlertDialog.Builder( myContext ).setTitle(PROMPT_TITLE_ERROR)
						.setMessage( PROMPT_MESSAGE_OTHERERROR + result).setCancelable(false)
						.setPositiveButton(PROMPT_BUTTON_RETRY,  new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								myUpgradeUtils.InitUpgradeAsync(myContext, UpgradeCallBack.this);
							}
						}).show();
					}
				}
			}
			
			break;
		}
	}
}
