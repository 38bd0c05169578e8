package org.cocos2dx.games;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity 
{
	private String LastWebUrl=null;
	WebView _webView;
	ProgressBar _progressBar;
	/**
	 * Set by the openFileChooser command; it stays null until then, and while it is null a picked
	 * image is not sent back.
	 */
	private String jsCallBackFuncName=null;
	/**
	 * Request code that lets onActivityResult tell the image picker result apart.
	 */
	private final int OpenFileChooserFlag=1;
	
	private void SetJsCallBackName(String callName)
	{
		jsCallBackFuncName=callName;
	}
	
	public void CallTelephone(String number)
	{
		Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+number)); 
		startActivity(intent); 
	}
	
	/**
	 * Every command needs a "cmd" key; bad JSON or a missing key is logged and dropped. For
	 * example, {"cmd":"tel","number":"123"} opens the dialer. For "closeWeb" the whole command
	 * object goes to the game before the activity finishes.
	 */
	public void DealJsFunc(final String jsData)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					JSONObject obj=new JSONObject(jsData);
					String cmd=obj.getString("cmd");
					if(cmd.equals("closeWeb"))
					{
						SendWebCloseMsg(obj);
						Close();
						
					}
					else if(cmd.equals("openFileChooser"))
					{
						String callName=obj.getString("callName");
						SetJsCallBackName(callName);
						OpenFileChooser();
					}
					else if(cmd.equals("tel"))
					{
						String number=obj.getString("number");
						CallTelephone(number);
					}
					else 
					{
						SendWebCmdMsg(obj);
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		});
	}
	public boolean LoadWebUrl(final WebView webView, String url) 
	{
		if(url.startsWith("js-call://"))
		{
			DealJsFunc(Uri.decode(url.substring(10)));
			return true;
		}
		else if(url.startsWith("tel:"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url)); 
			startActivity(intent); 
			return true;
		}
		LastWebUrl=url;
    	webView.loadUrl(url);        
    	return true;
	}
	
	public void OpenFileChooser()
	{
		 Intent chooserIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		 startActivityForResult(Intent.createChooser(chooserIntent,""),OpenFileChooserFlag);
	}
	
	public void SendGameMsg(String msg)
	{
		UserCmd.SendMsgToGame(msg);
	}
	
	/**
	 * Sends {"event":"webClose","result":"Success","data":{...}}; the close button passes null,
	 * which leaves out the "data" key.
	 */
	public void SendWebCloseMsg(JSONObject data)
	{
		try
		{
			JSONObject obj=new JSONObject();
			obj.put("event", "webClose");
			obj.put("result", "Success");
			if(data!=null)
			{
				obj.put("data", data);
			}
			SendGameMsg(obj.toString());
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same shape as the close message, with event "webCmd", for commands the page handles itself.
	 */
	public void SendWebCmdMsg(JSONObject data)
	{
		try
		{
			JSONObject obj=new JSONObject();
			obj.put("event", "webCmd");
			obj.put("result", "Success");
			if(data!=null)
			{
				obj.put("data", data);
			}
			SendGameMsg(obj.toString());
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void Close()
	{
			finish();
	}
	
	private void InitUI(String firstUrl)
	{
		LinearLayout base=new LinearLayout(this);
		base.setOrientation(LinearLayout.VERTICAL);
		//当前窗口添加一个布局
		this.addContentView(base, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The close button is a quarter of the screen width, with a height in a 68:160 ratio. For
		// example, 1080 px wide gives 270 px, and 270*68/160 = 114 px after integer division.
		int closeViewWidth=dm.widthPixels*160/640;
		int closeViewHeight=closeViewWidth*68/160;
		LinearLayout titleBar=new LinearLayout(this);
		base.addView(titleBar,new LayoutParams(LayoutParams.FILL_PARENT, closeViewHeight));
		titleBar.setBackgroundColor(Color.rgb(39, 42, 49));
		
		ImageButton closeView=new ImageButton(this);
		closeView.setBackgroundResource( R.drawable.cc2d_game_close_web);
		titleBar.addView(closeView,new LayoutParams(closeViewWidth, closeViewHeight));
		
		closeView.setOnClickListener( new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				SendWebCloseMsg(null);
				Close();
			}
		});
		
		// A 10 px horizontal bar; it starts at 50 and is then driven by the WebChromeClient and
		// hidden by onPageFinished.
		_progressBar=new ProgressBar(this,null,android.R.attr.progressBarStyleHorizontal);
		_progressBar.setHorizontalFadingEdgeEnabled(true);
		base.addView(_progressBar,new LayoutParams(LayoutParams.FILL_PARENT, 10));
		
        _progressBar.setProgress(50); 
		
		_webView=new WebView(this);
		base.addView(_webView,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		_webView.setWebViewClient(new WebViewClient()
		{
			public void onPageFinished(WebView view, String url) 
			{
				_progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
				
				System.out.println("onPageFinished:"+url);
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{ 
				_progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
				System.out.println("onPageStarted:"+url); 
			}

			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{ 
				return LoadWebUrl(view,url); 
		    } 
		});
		
		_webView.setWebChromeClient(new WebChromeClient()     
		{     
		    @Override   
		    public void onProgressChanged(WebView view, int newProgress)   
		    { 
		    	System.out.println("newProgress:"+newProgress); 
		    	// At 100 the bar hides; below that it is shown again if onPageFinished had hidden
		    	// it, and then updated.
		    	if(newProgress==100)
		    	{
		    		_progressBar.setVisibility(View.GONE);
		    	}
		    	else
		    	{
		    		if(_progressBar.getVisibility()==View.GONE)
		    			_progressBar.setVisibility(View.VISIBLE);
		    		_progressBar.setProgress(newProgress); 
		    	}
		        super.onProgressChanged(view, newProgress);   
		    }   
		});
		
		_webView.getSettings().setUseWideViewPort(true);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setUseWideViewPort(true);
		_webView.getSettings().setBuiltInZoomControls(true);
		_webView.getSettings().setSupportZoom(true);
        _webView.loadUrl(firstUrl);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Results for other request codes go to the superclass unchanged.
		if(requestCode!=OpenFileChooserFlag)
		{
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// The picker returns no data when the user cancels it
		if(data==null || data.getData()==null)
		{
			return;
		}
		if(jsCallBackFuncName!=null)
		{
			Uri uri=data.getData();
			String path=uri.toString();
			final String sendToJs="javascript:"+jsCallBackFuncName+"(\""+path+"\")";
        	CallJs(sendToJs);
		}
	}
	
	/**
	 * new Handler() binds to the calling thread's looper, here the main thread from
	 * onActivityResult, so the load runs after the current callback returns.
	 */
	private void CallJs(final String cmd)
	{
		if(jsCallBackFuncName!=null)
		{
			new Handler().post(new Runnable()
			{
				@Override
				public void run() 
				{
					_webView.loadUrl(cmd);
				}
			});
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    // The "url" extra is read here and passed to InitUI as the first page to load.
	    Intent intent=this.getIntent();
	    
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.web_layout);
	    InitUI(intent.getStringExtra("url"));
	}
	
	
}
