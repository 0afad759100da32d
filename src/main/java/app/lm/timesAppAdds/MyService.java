/*
 * Runs as a background service that, once a second, finds the app most recently brought to the
 * foreground and enforces the usage limits that a Config holds for listed apps. A Timer task reads
 * usage events and updates each app's first-use, last-seen and cumulative times in the config. It
 * then decides whether the app is over its limit or marked blocked, and posts bundles to a
 * Handler. That Handler shows or hides a password prompt and adds, swaps or removes a draggable
 * overlay icon; tapping the icon toggles the app's mark. Static and instance fields are shared
 * between the timer thread and that Handler, and clients bind through a Messenger and may register
 * one reply Messenger.
 */
package app.lm.timesAppAdds;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service 
{
	public static final int MSG_REGISTER_CLIENT = 1;
	public static final int MSG_UNREGISTER_CLIENT = 2;
	
	/**
	 * Set in both onBind and onCreate; refreshApps does nothing while this is still null.
	 */
	public static MyService me = null;
	public static boolean startMain = false;
	/**
	 * Guards the one-time setup in onCreate and is cleared in onDestroy, so a recreated service
	 * sets up again.
	 */
	private static boolean isRunning = false;
	public static String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lockApps/";
	public static String configFile = "config";
	public static String logFile = "log.txt";
	
	public static boolean is_abs = true;
	/**
	 * 2 * 60 * 1000 is 120000 ms; 24 * 60 * 1000 on the next line is 1440000 ms.
	 */
	public static int use_time = 2 * 60 * 1000;
	public static int interval = 24 * 60 * 1000;
	public static List<String> apps = new ArrayList<String>();
	static Config serviceConfig = null;
	
	/**
	 * Last listed package the timer saw on top; it is written only for listed apps and cleared
	 * when the config stops running or the day changes.
	 */
	static String lastBlockApp = "";
	
	public static List<String> titles = null;
	public static List<String> descriptions = null;
	public static List<Drawable> images = null;
	public static List<Boolean> system = null;
	public static void init()
	{
		
	}

	/**
	 * Kept only while the top app contains "lm.timesApp" or equals this value; while it equals the
	 * top app, no prompt is posted for it.
	 */
	public static String lockFirstTime = "";
	public static int serial = 0;
	private NotificationManager nm;

	public static boolean runPopUp = false;
	FileObserver fo;

	/**
	 * 0 means no overlay icon, 1 means the unlock icon is shown, 2 means the lock icon is shown.
	 */
	int isChatHeadOpen = 0;
	int i = 0;
	Intent notificationIntent = null;
	/**
	 * Holds a single client; a new registration replaces the previous one.
	 */
	Messenger mClients=null;
    int mValue=0;
    Context context = null;
    Timer timer = null;
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    
    private ImageView chatHead = null;
    int screenHeight = 0;
    
	Drawable myDrawableUnlock;
	Bitmap myBitmapUnlock;
	int heightUnlock, widthUnlock;
	
	Drawable myDrawableLock;
	Bitmap myBitmapLock;
	int heightLock, widthLock;
	
    long timeStamp = 0;
    boolean fileChanged = false;
    BroadcastReceiver mReceiver;
    
	@Override
	public IBinder onBind(Intent intent) 
	{
		me = this;
		return mMessenger.getBinder();
	}
	
    public static void clearMemory(Context context) {
        // Kills background processes of every package in any process whose importance number is
        // above IMPORTANCE_PERCEPTIBLE, i.e. less important than perceptible; a null process list
        // does nothing.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        if (list != null)
           for (int i = 0; i < list.size(); i++) {
               ActivityManager.RunningAppProcessInfo apinfo = list.get(i);

               String[] pkgList = apinfo.pkgList;
               if (apinfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
                   for (int j = 0; j < pkgList.length; j++) {
                       activityManager.killBackgroundProcesses(pkgList[j]);
                   }
               }
           }
       }
    
  public static void killThisPackageIfRunning(Context context, String packageName, String topAct) 
  {
      // The package shown on top is never killed.
      if (!topAct.equals(packageName))
      {
          ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
          activityManager.killBackgroundProcesses(packageName);
      }
  }
    
    private void sendMessage(String tag, String val, int intvaluetosend)
    {
    	// With an empty tag or no registered client nothing is sent; a RemoteException from a dead
    	// client is swallowed.
    	if (tag.length() == 0 || mClients == null) return;
        try {
            // Send data as a String
            Bundle b = new Bundle();
            b.putString(tag, val);
            Message msg = Message.obtain(null, intvaluetosend);
            msg.setData(b);
            mClients.send(msg);
        } catch (RemoteException e) {
        }
    }
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		context = this;
		
		serviceConfig = new Config(context, true);
		
		me = this;

		// Any event on the config file only raises fileChanged; nothing else runs on that event
		// here.
		fo = new FileObserver(dir  + configFile) 
		{
		    @Override
		    public void onEvent(int event, String path) 
		    {
		        fileChanged = true;
		    }
		};
		fo.startWatching(); 
		
		if (!isRunning)
		{
			ServiceRoutines.createDirIfNotExists(dir);
			File file = new File(dir);
			
			// If the directory cannot be created, onCreate returns here, before the screen height
			// and icon bitmaps below are set and before the timer starts.
			if (!file.exists())
			{
				return;
			}
			
			apps = serviceConfig.getAppsNames();

			updateLists();
			
			startTimer();
			
			isRunning = true;
		}
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// Used later as the base for overlay icon size, screenHeight / 13.
		screenHeight = size.y;

		myDrawableUnlock = context.getResources().getDrawable(R.drawable.rsz_unlock3);
		
		myBitmapUnlock = ((BitmapDrawable)myDrawableUnlock).getBitmap();
		heightUnlock = myBitmapUnlock.getHeight();
		widthUnlock = myBitmapUnlock.getWidth();
		
		myDrawableLock = context.getResources().getDrawable(R.drawable.rsz_lock3);
		
		myBitmapLock = ((BitmapDrawable)myDrawableLock).getBitmap();
		heightLock = myBitmapLock.getHeight();
		widthLock = myBitmapLock.getWidth();
	}
	
	public static void refreshApps()
	{
		if (me != null)
		{	
			serviceConfig.refreshApps();
		    apps = serviceConfig.getAppsNames();
		    updateLists();
		}
	}

	private static void updateLists() 
	{
	}
	PasswordManagerTask dialog = null;
	
	
	/**
	 * runPopUp stops a second prompt while one is showing; an existing dialog is reused through
	 * restart instead of building a new one.
	 */
	private void showPasswordPrompt(String app)
	{
		if (runPopUp)
		{
			return;
		}
		
		runPopUp = true;
		
		if (dialog != null)
		{
			dialog.restart(app);
		}
		else
		{
			dialog = new PasswordManagerTask(context, app);
		}
	}

	/**
	 * Written by the timer thread and read by dragTray on the main thread when a tap marks the
	 * app.
	 */
	public String activityOnTop = "";
	
	private void startTimer() 
	{
		 // Cancelling any earlier timer keeps only one polling task alive.
		 if (timer != null)
		 {
			 timer.cancel();
		 }
		 
		        //set a new Timer
        timer = new Timer();

        // Period in ms; the task first runs with no delay and then every second at a fixed rate.
        int useTimer = 1000;
        timer.scheduleAtFixedRate(new TimerTask() 
        {
        	@Override
			public void run() 
        	{
        		try
        		{
        			// While the config is missing or not running nothing is enforced, and clearing
        			// lastBlockApp makes the next enforced tick count as an app change.
        			if (serviceConfig == null || !serviceConfig.isRunning()) 
    				{
        				lastBlockApp = "";
    					
    					return;
    				}
        			
        			boolean block = false;
        			boolean changedApp = false;
    				
        			Calendar cal = Calendar.getInstance();
    				int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
    				// On a new day of month the first-use time and lastBlockApp are reset and
    				// initImmed runs before the new day is stored.
    				if (serviceConfig.getDay() != dayOfMonth)
    				{
    					serviceConfig.setFirstBlocked(0);
        				lastBlockApp = "";
    					serviceConfig.initImmed();
    				}
    				serviceConfig.setDay(dayOfMonth);
        			
	       	        // The running processes list only this app's own, so the app on top is the one
	       	        // that last came to the foreground in the last minute; with none, it stays as it
	       	        // was. Its package name is compared against the package names in the config.
	       	        UsageStatsManager usage = (UsageStatsManager)context.getSystemService(USAGE_STATS_SERVICE);
	       	        UsageEvents events = usage.queryEvents(System.currentTimeMillis() - 60 * 1000, System.currentTimeMillis());
	       	        UsageEvents.Event event = new UsageEvents.Event();
	       	        while (events.getNextEvent(event))
	       	        	if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
	       	        		activityOnTop = event.getPackageName();

            		Date date = new Date();
       	        	long ts = date.getTime();
            		
        			// A switch to another app hides any open prompt, and changedApp stops this
        			// tick from adding time to the cumulative total.
        			if (!activityOnTop.equals(lastBlockApp)) //new app on top
        			{
        				changedApp = true;
	        			if (runPopUp && dialog != null)
	        			{
	        				Bundle b = new Bundle();
		       	            b.putString("hidePrompt", "hide");
		       	            Message msg = Message.obtain(null,0);
		       	            msg.setData(b);
		       	            updateUI.sendMessage(msg);
	        			}
	        		}
        			
        			if (!(activityOnTop.contains("lm.timesApp") || activityOnTop.equals(lockFirstTime)))
        			{
        				lockFirstTime = "";
        			}
        			
        			// Top apps that are not listed in the config get the overlay icon removed
        			// ("head" 0).
        			if (!serviceConfig.isAppExist(activityOnTop))
        			{
        				Bundle b = new Bundle();
		       	        b.putString("head", "0");
		       	        Message msg = Message.obtain(null,0);
		       	        msg.setData(b);
		       	        updateUI.sendMessage(msg);

        			}
        			else
        			{
        				boolean isAppTime = serviceConfig.isAppTime(activityOnTop);
        				boolean isAppBlocked = serviceConfig.isAppBlocked(activityOnTop);
	        			
	    				long firstBlock = serviceConfig.getFirstBlocked();
	    				lastBlockApp = activityOnTop;
	        			// The first listed app seen after a reset starts the absolute timer at
	        			// this tick.
	        			if (firstBlock == 0)
	        			{
	        				serviceConfig.setFirstBlocked(ts);
	        				firstBlock = ts;
	        			}
	        			
	        			Long to = serviceConfig.getTimeout();
	        			long commulativeTo = serviceConfig.getCommulativeTime(activityOnTop); 
	        			long tempTo = serviceConfig.getTimeout(activityOnTop);
	        			// A per-app timeout overrides the global one unless it is -1.
	        			if (tempTo != -1) to = tempTo;
	        			long lastBlocked = serviceConfig.getLastBlockedTime(activityOnTop);
	    				
	    				// Absolute mode: block once the time since the first listed app was seen
	    				// reaches the timeout, e.g. firstBlock 10:00:00.000 and to 120000 blocks
	    				// from 10:02:00.000.
	    				if (isAppTime && 
	    					serviceConfig.getIsAbs() && firstBlock != 0 && (ts - firstBlock) >= to)
	            		{
	    					block =true;
	            		}
	    				
	    				// Cumulative mode compares the total read before this tick's time is
	    				// added, so the block appears one tick after the limit is reached.
	    				if (isAppTime && 
	    					!serviceConfig.getIsAbs() &&  commulativeTo >= to)
	            		{
	    					block =true;
	            		}
	    				
	    				if (lastBlocked == 0)
	        			{
    						serviceConfig.setLastBlockedTime(activityOnTop, ts);
	        				lastBlocked = ts;
	        			}
	    				
	    				// On consecutive ticks on the same app the gap since its last tick is
	    				// added, e.g. lastBlocked 5000 and ts 6000 add 1000 ms.
	    				if (!changedApp)
	    				{
	    					serviceConfig.setCommulativeTime(activityOnTop, commulativeTo + ts - lastBlocked);
	    				}
	    				
	    				// Updated on every tick for the top listed app, so the next tick adds
	    				// about one period.
	    				serviceConfig.setLastBlockedTime(activityOnTop, ts);
	    				
	    				if (serviceConfig.shouldShowFloatingHead())
	    				{
	    					// Over-limit or marked apps get the lock icon ("head" 2); others get
	    					// the unlock icon ("head" 1).
	    					if (block || isAppBlocked)
		    				{
		    					Bundle b = new Bundle();
		       	        		b.putString("head", "2");
		       	        		Message msg = Message.obtain(null,0);
		       	        		msg.setData(b);
		       	        		updateUI.sendMessage(msg);
		    				}
		    				else
		    				{
			    				Bundle b = new Bundle();
			       	        	b.putString("head", "1");
			       	        	Message msg = Message.obtain(null,0);
			       	        	msg.setData(b);
			       	        	updateUI.sendMessage(msg);
		    				}
	    				}
	    				else
	    				{
	    					// With the floating head disabled, a remove message is posted only
	    					// when an icon exists.
	    					if (chatHead != null)
	    					{
        						Bundle b = new Bundle();
			       	        	b.putString("head", "0");
			       	        	Message msg = Message.obtain(null,0);
			       	        	msg.setData(b);
			       	        	updateUI.sendMessage(msg);
	    					}
	    				}
	    				
	    				{
	    					// The prompt fires when the time rule blocks a timed app or when the
	    					// app is marked blocked.
	    					if ((block && isAppTime) || isAppBlocked)
	    					{
	    						// The prompt is skipped only while lockFirstTime names this same
	    						// app.
	    						if ((lockFirstTime.length() == 0|| !lockFirstTime.equals(activityOnTop)))
	    						{
	    							Bundle b = new Bundle();
	       	        				b.putString("prompt", activityOnTop + "," + activityOnTop);
	       	        				Message msg = Message.obtain(null,0);
	       	        				msg.setData(b);
	       	        				updateUI.sendMessage(msg);
	    						}
	    					}
	    				}
        			}
        		}
        		catch (Exception e)
        		{
        			ServiceRoutines.logError(dir, logFile, e);
        		}
        	}
        	
        	// Created while the TimerTask is constructed, so the Handler binds to the looper of
        	// the thread that called startTimer; the overlay and dialog work below runs there, not
        	// on the timer thread.
        	private Handler updateUI = new Handler() {
    	        @Override
    	        public void dispatchMessage(Message msg) 
    	        {
    	            // One message may carry several keys, and each key below is handled on its
    	            // own.
    	            super.dispatchMessage(msg);
    	            String str = msg.getData().getString("prompt"); 
    	            if (str != null)
    	            {
    	            	// The payload is the package twice, "package,package", split on the only comma.
    	            	// arr[1] opens the head only when it parses as the boolean true.
    	            	String[] arr = str.split(",");
    	            	{
	    	            	String pkgName = arr[0];
	    	            	// serial counts prompts posted through this Handler.
	    	            	serial++;
	    	            	
	    	            	String setChatAdd = arr[1];

			            	if (Boolean.valueOf(setChatAdd))
			            	{
			            		setChatHead(true);
			            	}

							showPasswordPrompt(pkgName);
    	            	}

    	            }
    	            
    	            str = msg.getData().getString("hidePrompt");
    	            if (str != null)
    	            {
    	            	// The timer sends "hidePrompt" only when dialog was non-null at that
    	            	// moment.
    	            	dialog.hideMe();
    	            }
		       	      
    	            str = msg.getData().getString("head");
    	            if (str != null)
    	            {
    	            	// The string is the head state 0, 1 or 2 that handleChatHead switches on.
    	            	handleChatHead(Integer.valueOf(str));
    	            }
    	        }
        	};
		}, 0, useTimer);
	}

	public void getApps(boolean print) 
	{
		// The list is replaced, not cleared, so earlier references to apps keep the old list.
		apps = new ArrayList<String>();

		PackageManager packageManager = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> appList = packageManager.queryIntentActivities(mainIntent, 0);
		Collections.sort(appList, new ResolveInfo.DisplayNameComparator(packageManager));

		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for(int i=0;i<packs.size();i++) 
		{
		    PackageInfo p = packs.get(i);
		    ApplicationInfo a = p.applicationInfo;
		    
		    // This keeps non-system packages. When print is true, the list is left empty.
		    if ((a.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM && !print)
		    {
		    	apps.add(p.packageName);
		    }
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// START_STICKY asks the system to recreate the service after it kills it.
		return START_STICKY;
	}

	public static boolean isRunning()
	{
		return isRunning;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (timer != null)
		{
			// Stops polling before shared resources are released.
			timer.cancel();
		}
		
		if (nm != null)
		{
			nm.cancel(0);
		}
		
		if (serviceConfig != null)
    	{
    		try
    		{
	    		// Any failure while releasing the two database clients is ignored so the rest of
	    		// the teardown still runs.
	    		Config.dbAppsClient.release();
	    		Config.dbConfigClient.release();
    		}
    		catch (Exception e)
    		{
    			
    		}
    	}
		
		if (chatHead != null)
    	{
    		// windowManager is set only in setChatHead, which is always the case when chatHead is
    		// non-null.
    		windowManager.removeView(chatHead);
    	}
		
		isRunning = false;
		
		// Assumes onCreate ran, since fo is created there.
		fo.stopWatching();
		
		// relaunch the app's launcher activity
    	Intent launchIntent = getPackageManager().getLaunchIntentForPackage("app.lm.timesAppAdds");
        startActivity(launchIntent);    
	}

	class IncomingHandler extends Handler {
	private IncomingHandler() {
	}
	@Override
	public void handleMessage(Message msg) {
	    // MSG_REGISTER_CLIENT stores the sender's replyTo as the only client for sendMessage and
	    // sets startMain; MSG_UNREGISTER_CLIENT drops the client.
	    switch (msg.what) {
	        case MSG_REGISTER_CLIENT:
	        	mClients = msg.replyTo;
	        	
	        	startMain = true;
	            break;
	        
	        case MSG_UNREGISTER_CLIENT:
	        	mClients = null;
	            break;
	        default:
	            super.handleMessage(msg);
	    }
	}
	}
	
	/**
	 * Draws a fixed text line at y = 100 in grey with alpha 200 out of 255, so it is partly
	 * transparent.
	 */
	public class MyLoadView extends View 
	{
	    private Paint mPaint = new Paint();

	    public MyLoadView(Context context) 
	    {
	        super(context);

	        mPaint.setTextSize(50);
	        mPaint.setARGB(200, 200, 200, 200);
	    }

	    @Override
	    protected void onDraw(Canvas canvas) 
	    {
	        super.onDraw(canvas);

	        canvas.drawText("test test test", 0, 100, mPaint);
	    }

	    @Override
	    protected void onAttachedToWindow() 
	    {
	        super.onAttachedToWindow();
	    }

	    @Override
	    protected void onDetachedFromWindow() 
	    {
	        super.onDetachedFromWindow();
	    }

	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	    {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }
	}

	private void removeChatHead() 
	{
		if (chatHead != null)
    	{
    		windowManager.removeView(chatHead);
    		chatHead = null;
    	}

		// Reset even when no icon was shown, so the next setChatHead always adds one.
		isChatHeadOpen = 0;
	}
	
	/**
	 * Values other than 0, 1 and 2 are ignored.
	 */
	private void handleChatHead(int val)
    {
		if (val == 0)
		{
			removeChatHead();
		}
		else
    	if (val == 1)
		{
    		setChatHead(true);
		}
		else
		if (val == 2)	
		{
			setChatHead(false);
		}
    }
	private int mPrevDragX;
	private int mPrevDragY;
	/**
	 * Start and last positions default to (0, 100); mLastDrag keeps the position across icon
	 * re-creation, so a swapped icon stays where it was dragged.
	 */
	private int mStartDragX = 0;
	private int mStartDragY = 100;
	private int mLastDragX = 0;
	private int mLastDragY = 100;
	
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private View mView;
	private WindowManager windowManager;
	WindowManager.LayoutParams params;

    private void setChatHead(boolean isLock)
    {
    	try
        {
	    	// Asking for the icon already shown does nothing, which keeps the once-a-second
	    	// messages from re-adding the view.
	    	if ((isLock && isChatHeadOpen == 1) || (!isLock && isChatHeadOpen == 2))
	    	{
	    		return;
	    	}
	    	
	    	if (chatHead != null)
	    	{
	    		windowManager.removeView(chatHead);
	    		chatHead = null;
	    	}
	    	
	        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
	
	        chatHead = new ImageView(this);
	        // E.g. a 1920 px tall screen gives 147 px.
	        int baseSize = screenHeight / 13;
			if (isLock)
			{
				// The unlock bitmap is scaled by the same ratio that brings the lock bitmap to
				// baseSize, e.g. lock 200 px high, unlock 240 px, base 147 gives 240*147/200 = 176
				// px, with integer division.
				chatHead.setImageBitmap(ServiceRoutines.scaleDown(myBitmapUnlock, heightUnlock * baseSize / heightLock, widthUnlock * baseSize / widthLock, true));
				
				isChatHeadOpen = 1;
			}
        	else
        	{
	        	chatHead.setImageBitmap(ServiceRoutines.scaleDown(myBitmapLock, baseSize, baseSize, true));
	        	
	        	isChatHeadOpen = 2;
        	}
	        
	        // TYPE_PHONE draws above other apps and FLAG_NOT_FOCUSABLE lets key input go to the
	        // app beneath.
	        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
	
	        // Top-left gravity makes params.x and params.y offsets from the screen's top-left
	        // corner, matching the raw touch deltas.
	        params.gravity = Gravity.TOP | Gravity.LEFT;
	        params.x = mLastDragX;
            params.y = mLastDragY;
	        
	        chatHead.setOnTouchListener(new View.OnTouchListener() {
	            private int initialX;
	            private int initialY;
	            private float initialTouchX;
	            private float initialTouchY;
	
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {

	                // Each action is forwarded with raw screen coordinates and consumed, so the
	                // icon receives the whole gesture.
	                switch (event.getActionMasked()) {
	                    case MotionEvent.ACTION_DOWN:
	                    	dragTray(MotionEvent.ACTION_DOWN, (int)event.getRawX(), (int)event.getRawY());
	                        return true;
	                    case MotionEvent.ACTION_UP:
	                    	dragTray(MotionEvent.ACTION_UP, (int)event.getRawX(), (int)event.getRawY());
	                        return true;
	                    case MotionEvent.ACTION_MOVE:
	                    	dragTray(MotionEvent.ACTION_MOVE, (int)event.getRawX(), (int)event.getRawY());
	                    	return true;
	                    case MotionEvent.ACTION_CANCEL:
	                    	dragTray(MotionEvent.ACTION_CANCEL, (int)event.getRawX(), (int)event.getRawY());
	                    	return true;
	                }
	                return false;
	            }
	        });
	        windowManager.addView(chatHead, params);
        }
        catch (Exception e)
        {
        	ServiceRoutines.logError(dir, logFile, e);
        }
    }
    
    private void dragTray(int action, int event_x, int event_y) 
    {
        switch(action) {
          case MotionEvent.ACTION_DOWN: {
            mStartDragX = event_x;
            mStartDragY = event_y;
            // mStart marks where the gesture began for tap detection; mPrev is the reference for
            // the next move delta.
            mPrevDragX = event_x;
            mPrevDragY = event_y;

            break;
          }
          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_UP: {
        	  Log.e("tagy", (event_y - mStartDragY) + "");
        	  Log.e("tagx", (event_x - mStartDragX) + "");
            // a tap without movement toggles the lock mark of the app on top
            if (Math.abs(event_y - mStartDragY) < 2 &&
              Math.abs(event_x - mStartDragX) < 2) {
            	if (isChatHeadOpen == 1)
            	{
            		// Tapping the unlock icon marks the app YES and swaps to the lock icon;
            		// tapping the lock icon marks it NO and swaps back.
            		serviceConfig.markApp(Config.MARK_APP.YES, activityOnTop);
            		handleChatHead(2);
            	}
            	else
        		if (isChatHeadOpen == 2)
            	{
        			serviceConfig.markApp(Config.MARK_APP.NO, activityOnTop);
            		handleChatHead(1);
            	}
      	    }
        	  
          // After a swap, chatHead and params refer to the newly added icon.
          windowManager.updateViewLayout(chatHead, params);

            break;
          }
          case MotionEvent.ACTION_MOVE: {
        	// Deltas are taken from the previous move event, not the start, so each step moves the
        	// icon by just the finger's latest travel.
        	float deltaX = event_x - mPrevDragX;
            float deltaY = event_y - mPrevDragY;

            // Set the location of the tray.
            params.x += deltaX;
            params.y += deltaY;

            mPrevDragX = event_x;         
            mPrevDragY = event_y;
            
            mLastDragX = params.x;
            mLastDragY = params.y;
            
            windowManager.getDefaultDisplay();
        	  
          windowManager.updateViewLayout(chatHead, params);
            break;
          }
        }
      }
}
