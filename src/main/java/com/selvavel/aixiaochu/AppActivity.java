/*
 * Hosts the Cocos2d-x game view and links it to Android services: in-app billing, promo-code
 * redemption, a server time request, a resource directory and exiting. Static methods such as
 * Purchase, CreateFile and GameOut post numbered messages to a static Handler built in onCreate.
 * Its handleMessage switch runs the matching work on the UI thread. Network requests run on new
 * threads. CallHttp hands its reply straight to native code, while the reply for DuihuanMa goes
 * through ParseHttpString, which credits coins through jniHelper and posts result dialogs back to
 * the same Handler. Billing is set up by init10086, and its results arrive in IAPListener.
 */
package com.selvavel.aixiaochu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import com.chinaMobile.MobileAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import mm.purchasesdk.Purchase;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity{

	/**
	 * Set in onCreate so the static CallHttp can reach the connectivity service without an
	 * instance. It stays null until onCreate has run.
	 */
	private static Context staticContext;

	/**
	 * Created lazily by showProgressDialog and then reused. Null means no dialog has been shown
	 * yet, and dismissProgressDialog accepts that.
	 */
	private ProgressDialog mProgressDialog;
	public static String versionName;
	public static int versioncode;
	/**
	 * The last code typed into the redemption dialog. DuihuanMa stores it before its worker thread
	 * URL-encodes it into the request.
	 */
	public String duihuancode = "";
	/**
	 * Coin text from the last accepted redemption reply. ParseHttpString sets it before posting
	 * message 11, which displays it.
	 */
	public String duihuancoins;
	
	//"10086 appID begin"
	private static final String APPID = "";// APP计费代码
    private static final String APPKEY = "";// APP计费密钥
    /**
     * Written by the static Purchase method and read later on the UI thread when message 2 is
     * handled. A second call made before then replaces the first paycode.
     */
    private static String mPaycode;// 计费代码
    /**
     * Billing singleton taken from Purchase.getInstance and configured in init10086. Message 2
     * places orders through it.
     */
    public static Purchase purchase;// 计费实例
    private Context context;
    /**
     * Receives every billing callback. It is built together with its IAPHandler in init10086.
     */
    private IAPListener mListener;
	//"end"

    @Override
	public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // request an 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        
        return glSurfaceView;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		staticContext = this;
		// The context field is assigned first because init10086 passes it to purchase.init.
		init10086();
		// runs requests coming from native code on the UI thread
        handler = new Handler(){
			public void handleMessage(Message msg) {
	               switch(msg.what)
	               {
		               case 1:
		                   {
								// Makes sure the app's external files directory exists, then
								// passes its absolute path to native code.
								String resourcePath = getExternalFilesDir(null)
										.getAbsolutePath();
								File fileDir = new File(resourcePath);
								if (!fileDir.exists()) {
									fileDir.mkdirs();
								}
								jniHelper.SendVersionResource(resourcePath);
						
							}
		                   break;
		               case 2:
		               {
		            	   // Places the order for the paycode saved by Purchase(String). The
		            	   // outcome arrives in IAPListener.onBillingFinish.
		            	   purchase.order(context, mPaycode, 1, mListener);
		               }
		            	   break;
		               case 3:
		               {
		            		dismissProgressDialog();
		               }
		            	   break;
		               case 4:
		            	   // CallHttp starts its own thread, so the UI thread only launches it.
		            	   CallHttp();
		            	   break;
		               case 5:
		            	   {
		            		   // Prompts for a redemption code. The positive button passes the
		            		   // typed text to DuihuanMa, and the negative button just closes the
		            		   // dialog.
		            		   final EditText et = new EditText(context);
		    				    new AlertDialog.Builder(context).setTitle("").setView(et).setPositiveButton("", new DialogInterface.OnClickListener() {
		    				        @Override
		    				        public void onClick(DialogInterface dialog, int which) {
		    				            String input = et.getText().toString();
		    				            DuihuanMa(input);
		    				        }
		    				    }).setNegativeButton("", null).show();
		            	   }
		            	   break;
		               case 10:
		            	   {
		            		    // Shown when redemption fails: there is no network, the request
		            		    // throws, or ParseHttpString rejects the reply.
		            		    new AlertDialog.Builder(context).setTitle("").setMessage("兑换码错误或没有网络连接。").setPositiveButton("", null).show();
		            	   }
		            	   break;
		               case 11:
		            	   {
		            		    // Displays the coin text that ParseHttpString stored in
		            		    // duihuancoins.
		            		    new AlertDialog.Builder(context).setTitle("").setMessage(duihuancoins).setPositiveButton("", null).show();
		            	   }
		            	   break;
		               case 12:
		            	   {
		            		   out();
		            	   }
		            	   break;
	               }
               }
               
         };
	}
	  
    /**
     * Reports a pause to MobileAgent, waits half a second on the calling thread, then finishes the
     * activity. An interrupt during the wait is printed, and finish still runs.
     */
    public void out()
    {
    	MobileAgent.onPause(this); 
    	try {
        	Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    	 this.finish();
    	
    }

	/**
	 * Builds the IAPHandler and IAPListener pair and configures the billing singleton. If
	 * setAppInfo fails, the error is printed and init is still attempted, and neither failure
	 * stops onCreate.
	 */
	public void init10086() {
		IAPHandler iapHandler = new IAPHandler(this);
		mListener = new IAPListener(this, iapHandler);
		purchase = Purchase.getInstance();
		try {
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			purchase.init(context, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the progress dialog, then checks connectivity and sends the redemption request on a
	 * new thread. The no-network, success and failure paths all end in ParseHttpString, with an
	 * empty string standing for failure.
	 */
	public void DuihuanMa(String ma)
	{
		showProgressDialog();
		duihuancode = ma;
		Thread threadhttp = new Thread()
	   	 {
	   		   public void run()
	   		   {
	   			   Log.i("thread", "ZY  getThread");
	   			    final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
							.getSystemService(Context.CONNECTIVITY_SERVICE);
	   			    NetworkInfo networkInfo;
				if (connectivityManager == null) {
					ParseHttpString("");
				} else {
					networkInfo = connectivityManager.getActiveNetworkInfo();
					
					
					// A missing network, or one that is not available, counts as failure, and no
					// request is attempted.
					if(networkInfo == null || !networkInfo.isAvailable())
					{
						ParseHttpString("");
					}
					else
					{
					String url = "http://api.game-host.example/gamesetting/promo/redeem.php?pwd=REDEEM_PASSWORD&pid=p601&code=";
					// The code is URL-encoded so that characters such as spaces or & stay inside
					// the code parameter.
					final HttpGet httpGet= new HttpGet(url+Uri.encode(duihuancode));
					HttpClient mHttpClient = new DefaultHttpClient();
					InputStream mInputStream=null;
					try
						{
							Log.i("thread", "ZY  getThread 111");
							HttpResponse mHttpResponse=mHttpClient.execute(httpGet);
							HttpEntity mHttpEntity = mHttpResponse.getEntity();
							mInputStream=mHttpEntity.getContent();
							BufferedReader in = new BufferedReader(new InputStreamReader(mInputStream));
							Log.i("thread", "ZY  getThread 222");
							String line = "";
							String result = "";
							// Lines are joined without separators, so a multi-line reply becomes a
							// single string.
							while ((line = in.readLine()) != null) {
								Log.i("thread", "");
								Log.i("thread", line);
								 result = result + line;
							}
						// If parsing throws, for example on a non-numeric coin count, the catch
						// below calls ParseHttpString with an empty string, which posts the error
						// dialog.
						ParseHttpString(result);
						Log.i("thread", result);
						}
						catch(Exception e)
						{
							Log.i("thread", "ZY  Exception0.....");
						e.printStackTrace();
						ParseHttpString("");
						}
						finally
						{
							dismissProgressDialog();
							try
							{
								Log.i("thread", "ZY  Exception1.....");
								if (mInputStream != null) {
									mInputStream.close();
								}
							}
							catch(IOException e)
							{
								Log.i("thread", "ZY  Exception2.....");
								e.printStackTrace();
							}
						}
					}
				}
	   		   
	   		}
	   		
	   	 };
	   	 threadhttp.start();
	
	}
	
	/**
	 * Turns a redemption reply into a result. An empty reply, or one without a comma, posts
	 * message 10. Otherwise the text before the first comma must equal [param1, ignoring case, and
	 * the text after the comma, minus its last character, is parsed as the coin count.
	 */
	public void ParseHttpString(String Httpstring)
	{

		 Httpstring.trim(); 
		 if(Httpstring.length() == 0)
		 {
			 Log.i("111", "ZY httpstring is null");
			 Message msg = handler.obtainMessage();
	         msg.what = 10;
	         handler.sendMessage(msg);
		 }
		 else
		 {
			 int index = Httpstring.indexOf(",");
			 if(index!=-1)
			 {
			 String head = Httpstring.substring(0, index);
			 // Example: for the reply [param1,50] the comma is at index 7, so head is [param1 and
			 // coinsText is 50, because length-1 drops the closing bracket.
			 String coinsText = Httpstring.substring(index+1, Httpstring.length()-1);
	
			 if(head.compareToIgnoreCase("[param1")==0)
			 {
				int coins = Integer.parseInt(coinsText);
				 // A count of one or more is credited to native code and shown to the player. Zero
				 // or a negative count brings up the error dialog. A head other than [param1 posts
				 // no message.
				 if(coins>=1)
				 {
					 jniHelper.BuyResultCode(coins);
					 duihuancoins = coinsText;
					 Message msg = handler.obtainMessage();
			         msg.what = 11;
			         handler.sendMessage(msg);
				 }
				 else
				 {
					 Message msg = handler.obtainMessage();
			         msg.what = 10;
			         handler.sendMessage(msg);
				 }
				 
			 }
			 }
			 else
			 {
				 Message msg = handler.obtainMessage();
		         msg.what = 10;
		         handler.sendMessage(msg);
			 }
		 }
		 
		 // Dismissing more than once does no harm, because dismissProgressDialog checks isShowing
		 // first.
		 dismissProgressDialog();
	}
	/**
	 * Fetches the server time on a new thread. It hands native code either the whole reply, joined
	 * without line breaks, or the word error when there is no network or the request throws. It
	 * needs staticContext, so onCreate must have run first.
	 */
	public static void CallHttp()
	{
		
		 Thread threadhttp = new Thread()
    	 {
    		   public void run()
    		   {
    		  
    			   Log.i("thread", "ZY  getThread");
    			    
    			    final ConnectivityManager connectivityManager = (ConnectivityManager) staticContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    			    NetworkInfo networkInfo;
					if (connectivityManager == null) {
						Log.i("thread", "WL  getThread 11222333");
						jniHelper.SendNet("error");
					} else {
						networkInfo = connectivityManager.getActiveNetworkInfo();
						
						
						if(networkInfo == null || !networkInfo.isAvailable())
						{
							Log.i("thread", "WL  getThread 11222333");
							jniHelper.SendNet("error");
						}
						else
						{
						String url = "http://api.game-host.example/gamesetting/tools/getfulltime.php";
						final HttpGet httpGet= new HttpGet(url);
						HttpClient mHttpClient = new DefaultHttpClient();
						InputStream mInputStream=null;
						try
							{
							Log.i("thread", "ZY  getThread 111");
								HttpResponse mHttpResponse=mHttpClient.execute(httpGet);
								HttpEntity mHttpEntity = mHttpResponse.getEntity();
								mInputStream=mHttpEntity.getContent();
								BufferedReader in = new BufferedReader(new InputStreamReader(mInputStream));
								Log.i("thread", "ZY  getThread 222");
								String line = "";
								String result = "";
								while ((line = in.readLine()) != null) {
									Log.i("thread", "");
									Log.i("thread", line);
									 result = result + line;
								}
							jniHelper.SendNet(result);
							Log.i("thread", result);
							
							}
							catch(Exception e)
							{
								Log.i("thread", "ZY 000 Exception0.....");
							e.printStackTrace();
							jniHelper.SendNet("error");
							}
							finally
							{
								
								try
								{
									Log.i("thread", "ZY  Exception1.....");
									if (mInputStream != null) {
										mInputStream.close();
									}
								}
								catch(IOException e)
								{
									Log.i("thread", "ZY  Exception2.....");
									e.printStackTrace();
								}
							}
						}
					}
    			   
    		   }
    		   
    	 };
    	 threadhttp.start();
	}
	
	/**
	 * The dialog cannot be cancelled, so the player waits for the result. Calling this while the
	 * dialog is showing does nothing.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("");
		}

		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public static void talkingDataUnlock(int i) {
		Log.i("", "unlock ");
		if (i / 100 == 1) {
			String currstr = String.format("", i);

		} else {
			if (i / 10 == 1) {
				String currstr = "0" + String.format("", i);
			} else {
				String currstr = "0" + String.format("", i);
			}
		}
	}

	public static void talkingDataStar(String sta, int i) {
		
		   String currid = String.format("", i);
	}
	
		/**
		 * Saves the paycode and defers the order to the UI thread through message 2. The methods
		 * below follow the same pattern with their own message numbers.
		 */
		public static void Purchase(String paycode)
		{
    		mPaycode = paycode;
		    Message msg = handler.obtainMessage();
	        msg.what = 2;
	        handler.sendMessage(msg);
		}
		public static void removeDialog()
		{
			Message msg = handler.obtainMessage();
	        msg.what = 3;
	        handler.sendMessage(msg);
		}
		
		public static void getTimeFromService()
		{
			Message msg = handler.obtainMessage();
	        msg.what = 4;
	        handler.sendMessage(msg);
		}
		
		public static void duihuanmaservice()
		{
			Message msg = handler.obtainMessage();
	        msg.what = 5;
	        handler.sendMessage(msg);
		}
		public static void GameOut()
		{
			Message msg = handler.obtainMessage();
	        msg.what = 12;
	        handler.sendMessage(msg);
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			MobileAgent.onEvent(this, "app_Destroy"); 
			
		}
		@Override
		protected void onResume() {
			super.onResume();
			MobileAgent.onResume(this);  
			MobileAgent.onEvent(this, "app_onResume"); 
			
		}
		@Override
		protected void onPause() {
			super.onPause();
			MobileAgent.onPause(this); 
			MobileAgent.onEvent(this, "app_onPause"); 
		}
	    /**
	     * Assigned in onCreate. It is static so the static methods can post to it without an
	     * activity reference.
	     */
	    private static Handler handler = null;
		public static void CreateFile()
		{
			
			 Message msg = handler.obtainMessage();
		     msg.what = 1;
		     handler.sendMessage(msg);
		}
		
		/**
		 * Copies the package's version name and code into the static fields. If the lookup fails,
		 * the fields keep their previous values and the error is logged.
		 */
		public void getAppVersionName(Context context) { 
			try { 
				// ---get the package info--- 
				PackageManager pm = context.getPackageManager(); 
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0); 
				versionName = pi.versionName;
				versioncode = pi.versionCode;
			} catch (Exception e) { 
				Log.e("VersionInfo", "Exception", e); 
			} 

		} 
}
