/*
 * Runs the game hall screen and its startup checks. On creation it first looks for a resource
 * directory on external storage; if that is missing it only shows a dialog whose button kills the
 * process. Otherwise it compares an update archive on storage with its own installed APK, may
 * offer to open the package installer, then builds a GameHallView, registers itself as that view's
 * listener and binds the UART service. The view calls back through GameHallListener to send UART
 * commands or end the app. Stopping or destroying the activity exits the native library, closes
 * and unbinds the UART service, and kills the process.
 */
package com.belnolia.GameHall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.amlogic.uartservice.MyUartService;

import java.io.File;
import java.util.List;

public class GameHall extends Activity implements GameHallListener
{
	/**
	 * Of these states, only Init and Update are ever assigned in this class.
	 */
	public static enum GameHallState
	{
		GameHall_Init,		//	初始状态
		GameHall_Update,	//	需要升级
		GameHall_Start,		//	开始游戏
		GameHall_ChooseGame,//	选择游戏
		GameHall_Quit,		//	退出状态
	};
	/**
	 * Static, so it outlives the instance; reset to Init on every onCreate, set to Update while
	 * the upgrade prompt is open, and back to Init if the prompt is declined.
	 */
	public static GameHallState m_GameHallState;	//	游戏大厅状态
	/**
	 * Used by the upgrade dialog's click handler to start the installer; that is why the installer
	 * intent carries FLAG_ACTIVITY_NEW_TASK.
	 */
	private static Context g_context = null;
    /**
     * Update package whose version is compared with the running APK.
     */
    private static String archiveFilePath = "/mnt/sdcard/Game/Update/GameHall.apk";
    private static String GameHallFilePath = "/mnt/sdcard/Game/GameHall";
    /**
     * Recomputed on each onCreate; 1 takes the branch that shows only the dialog, with no view and
     * no service binding.
     */
    private static int nGameHall = 0;
    
    @Override
    protected void onCreate(Bundle icicle) 
	{  	
    	m_GameHallState = GameHallState.GameHall_Init;									//初始化大厅状态
    	g_context = this.getApplicationContext();										//Context
    	nGameHall = 0;																	//是否存在大厅
    	File GameHallFile = new File(GameHallFilePath);									//大厅文件目录
    	if(!GameHallFile.exists())														//大厅文件不存在
    	{
    		nGameHall = 1;			//设定不存在
			Log.w("GameHall", "GameHall Resource Doesn't Exist");
			//提示用户插入含有游戏大厅的设备
			new AlertDialog.Builder(this).setTitle("游戏大厅").setMessage("请插入含有游戏大厅资源的USB设备，然后再次启动游戏大厅!").
				setPositiveButton("退出大厅", new DialogInterface.OnClickListener()
				{
					// No service was bound in this branch, so FinishActivity skips the UART steps
					// and only finishes and kills the process.
					public void onClick(DialogInterface dialog, int which)
					{
						nGameHall = 1;
						RestartActivity();
						Log.w("GameHall", "ReStart New Hall");
					}
				}).show();
    	}
		// super.onCreate is called in both branches, so the activity is valid whether or not the
		// resource exists.
		if(nGameHall == 1)	//0-存在，1-不存在
		{
    		super.onCreate(icicle);
		}
		else
		{
	    	//判断游戏大厅是否需要升级
	    	try 
	        {
	    		//获取升级包Packageinfo
	    		PackageManager pm = this.getPackageManager();
	    		// Returns null when the archive is absent or cannot be parsed, which skips the
	    		// whole version comparison.
	    		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
	    		//获取自身程序Packageinfo
	    		String apkPath = this.getPackageCodePath();
				PackageInfo info2 = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
				if(info != null)
				{
					//更新的包
					String VersionName = info.versionName;
					int VersionCode = info.versionCode;
					ApplicationInfo appInfo = info.applicationInfo;
					String appName = pm.getApplicationLabel(appInfo).toString();
					String packageName = appInfo.packageName;
					//原来的包
					String VersionName2 = info2.versionName;
					int VersionCode2 = info2.versionCode;
					ApplicationInfo appInfo2 = info2.applicationInfo;
					String appName2 = pm.getApplicationLabel(appInfo2).toString();
					String packageName2 = appInfo2.packageName;
					//根据版本号判断是否需要升级
					boolean bNeedUpdate = false;
					// The archive is ignored unless it has the same package name and label as the
					// running app.
					if(TextUtils.equals(packageName, packageName2) && TextUtils.equals(appName, appName2))//packagename和applicationlabel要相同
					{
						if(TextUtils.equals(VersionName, VersionName2) && VersionCode == VersionCode2)
				    	{
				    		Log.w("GameHall", "No need update, Success");
				    	}
						else
						{
							// A higher versionCode always means update and a lower one never does.
							// With equal codes the versionName strings are parsed as floats: for
							// example code 3 on both sides, "1.2" against "1.1", gives 1.2 > 1.1,
							// so an update is offered. A non-numeric name throws, and that
							// exception is caught below.
							if(VersionCode > VersionCode2)
						    {
								bNeedUpdate = true;
						    }
							else if(VersionCode == VersionCode2)
							{
								float a = Float.parseFloat(VersionName);
								float b = Float.parseFloat(VersionName2);
								if(a > b)
								{
									bNeedUpdate = true;
								}
							}
							//	需要升级
							if(bNeedUpdate)
							{
								// The dialog does not block, so onCreate carries on and builds the
								// view behind the prompt.
								m_GameHallState = GameHallState.GameHall_Update;
								//弹出对话框提示用户，需要更新版本
								new AlertDialog.Builder(this).setTitle("游戏大厅v" + VersionName2).setMessage("发现新版本的游戏大厅v" + VersionName + "，是否升级？")
									.setPositiveButton("是", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which) 
										{
											Log.w("GameHall", "Update Start, Success");
											//安装apk文件
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setAction(android.content.Intent.ACTION_VIEW);
											intent.setDataAndType(Uri.parse("file://" + archiveFilePath), "application/vnd.android.package-archive");
											g_context.startActivity(intent);
											// The installer has already been started, so this
											// process then unbinds and kills itself.
											FinishActivity();
										}
									}).setNegativeButton("否", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// Declining keeps the current version running with the
											// view already built.
											m_GameHallState = GameHallState.GameHall_Init;
											Log.w("GameHall", "Update Cancel, Success");
										}
									}).show();
							}
				   		}
					}
				}
	        } 
	        catch(Exception e) 
	        {
	    		// Any failure while checking is only logged; the hall then starts as if no update
	    		// existed.
	    		Log.w("GameHall", "Update Check, Failed", e);
	    	}
    		
    		Log.w("GameHall", "Create Hall 1");
    		super.onCreate(icicle);
    		mView = new GameHallView(getApplication(), true, 8, 8);
    		Log.w("GameHall", "Create Hall 2");
            setContentView(mView);
            Log.w("GameHall", "Create Hall 3");
            mView.setFocusable(true);
            // Lets the view reach FinishActivity, ControlUART and RestartActivity through
            // GameHallListener.
            mView.SetListener(this);
            Log.w("GameHall", "Create Hall 5");
            // Binding is asynchronous: myUartService stays null until onServiceConnected runs, so
            // ControlUART calls made before then send nothing.
            connection();
            Log.w("GameHall", "Create Hall 6");
		}
    }

    @Override
    protected void onPause() {
		super.onPause();
    }

    @Override
    protected void onResume() {
		super.onResume();
    }

    @Override
    protected void onStop() {
    	Log.w("GameHall", "onStop Hall");
    	// Leaving the screen ends the app: the native library exits and the process is killed
    	// rather than paused; onDestroy repeats the same steps if it is reached.
    	GameHallLib.exit();
    	FinishActivity();
		super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        Log.w("GameHall", "Destroy Hall");
        GameHallLib.exit();			//退出本地库
        FinishActivity();			//退出当前Activity
        super.onDestroy();
    }
    
    /**
     * When the service is bound, it sends the close command and unbinds before finishing; the
     * process kill at the end also ends any other work in it.
     */
    public void FinishActivity()
	{
    	Log.v("GameHall", "FinishActivity 0");
    	if(myUartService != null)
		{
    		ControlUART(0);	//停止UART
    		Log.v("GameHall", "FinishActivity 1");
			unbindService(connection);
			Log.v("GameHall", "FinishActivity 2");
		}
    	finish();
    	android.os.Process.killProcess(android.os.Process.myPid());
	}
    
    /**
     * Only delegates to FinishActivity; nothing here starts a new instance.
     */
    public void RestartActivity()
    {
    	FinishActivity();
    }
    
    /**
     * Assigned only when the resource directory exists.
     */
    GameHallView mView;
    
    //callback
    public void ControlUART(int n)
    {
		// Maps n = 0, 1 and 2 to service codes 4, 5 and 6; any other n, or an unbound service,
		// sends nothing, and a RemoteException is printed and swallowed.
		Log.w("GameHall", "Hall ControlUART 3D");
		if(myUartService != null)
        {
			if(n == 0)
			{
				try 
				{
					Log.w("GameHall", "Create Hall Close 3D");
					myUartService.sendData(4); //Close
				} 
				catch (RemoteException e) 
				{
					e.printStackTrace();
				}
			}
			else if(n == 1)
			{
				try 
				{
					Log.w("GameHall", "Create Hall LR 3D");
					myUartService.sendData(5); //LR
				} 
				catch (RemoteException e) 
				{
					e.printStackTrace();
				}
			}
			else if(n == 2)
			{
				try 
				{
					Log.w("GameHall", "Create Hall UD 3D");
					myUartService.sendData(6); //UD
				} 
				catch (RemoteException e) 
				{
					e.printStackTrace();
				}
			}
        }
    }
    
    /**
     * Null before the binding completes and after a disconnect; every use checks it first.
     */
    private MyUartService myUartService = null;
    
    ServiceConnection connection  = new ServiceConnection() 
	        { 
	  
	            @Override 
	            public void onServiceConnected(ComponentName name, IBinder service) 
	            { 
	            	myUartService = MyUartService.Stub.asInterface(service);
	            	if(myUartService != null)
				    {
				    	Log.v("TAG", "aidl connect success");
				    }
	            } 
	     
	            @Override 
	            public void onServiceDisconnected(ComponentName name) 
	            { 
	            	// Until the service reconnects, ControlUART and FinishActivity skip their UART
	            	// steps.
	            	myUartService = null;
	            } 
	         
	        };
	       
	        private void connection()
	        {
	        	Log.v("GameHall", "service connection");
	        	
	            Intent i = new Intent("com.amlogic.uartservice.UartService");
	            i.setPackage("com.amlogic.uartservice");
	            // BIND_AUTO_CREATE starts the service if it is not already running.
	            bindService(i,connection,Context.BIND_AUTO_CREATE);
	            
	            Log.v("GameHall", "service connection finish");
	        }
	        
	      // 打开其他应用
	        private void openApp(String packageName)
	        {
	            // Finds the launcher activities in packageName and starts the first one returned,
	            // using an explicit component.
	            PackageInfo pi = null;  	
	            PackageManager pm = this.getPackageManager(); 
	        	
	        	try 
	        	{
	            	pi = pm.getPackageInfo(packageName,0);
	            } 
	        	catch (PackageManager.NameNotFoundException e)
	            {
	            	e.printStackTrace();
	            }
	        	
	            Intent resolveIntent = new Intent(Intent.ACTION_MAIN,null); 
	            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	            resolveIntent.setPackage(pi.packageName); 
	            
	            List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0); 
	            
	            ResolveInfo ri = apps.iterator().next(); 
	            if(ri != null ) 
	            { 
		            String packageName1 = ri.activityInfo.packageName; 
		            String className = ri.activityInfo.name; 
		            
		            Intent intent = new Intent(Intent.ACTION_MAIN); 
		            intent.addCategory(Intent.CATEGORY_LAUNCHER); 
		            
		            ComponentName cn = new ComponentName(packageName1,className); 
		            
		            intent.setComponent(cn); 
		            startActivity(intent); 
	           } 
	        }
}
