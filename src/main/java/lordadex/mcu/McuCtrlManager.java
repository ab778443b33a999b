/*
 * Client-side manager for an MCU control service. Once systemReady is called, it checks the ACC
 * state, waits for the MCU ready property and, on boards whose PCB version gives HW_JPN, starts a
 * 30-second battery poll. Two Handlers do the work on the looper of the thread that built the
 * manager. One queries ACC once and reports it back to the service; the other queries level,
 * health, temperature and voltage and mirrors them into a sysfs battery file. DI/DO, watchdog and
 * power helpers are built lazily around this instance, and the execCommand methods pass raw
 * command strings to the service and let RemoteException reach the caller.
 */
package lordadex.mcu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class McuCtrlManager {
    private static final String TAG = "McuCtrlManager";
    private static final String BATTERY_LEVEL_PATH = "/sys/class/BATT_LEVEL/Battery_Level";
    /**
     * Each record is a key, a zero-padded value, a semicolon and a carriage return: level 7 gives
     * "#mcu_battery_level=07;\r", and a temperature of -55 under %04d gives "-055".
     */
    private static final String BATTERY_LEVEL_CONTENT_FORMAT = "#mcu_battery_level=%02d;\r";
    private static final String BATTERY_HEALTH_CONTENT_FORMAT = "#mcu_battery_health=%02d;\r";
    private static final String BATTERY_TEMPERATURE_CONTENT_FORMAT = "#mcu_battery_temperature=%04d;\r";
    private static final String BATTERY_VOLT_CONTENT_FORMAT = "#mcu_battery_volt=%04d;\r";
    private static final int BATTERY_LEVEL_QUERY_INTERVAL = 30 * 1000;  // half minute
    
	/**
	 * Both handlers use this same what value; they are separate Handler objects, so their messages
	 * do not collide.
	 */
	static final int MSG_MCU_SYSTEM_READY = 0;
    static final int MSG_MCU_ACC_ON = 1;
    static final int HW_JPN = 1;
    static final int HW_TWN = 2;
    
    /**
     * Starting at -1 makes the first successful poll write the file, unless the MCU itself reports
     * -1.
     */
    private int mPrevBatteryLevel = -1;
    private int mPrevBatteryHealth = -1;
    private int mPrevBatteryTemp = -1;
    private int mPrevBatteryVolt = -1;

    private Context mContext;
    private IMcuCtrlManager mServiceInstance;
    
    /**
     * Each pass sends up to four MCU queries, each with a 2000 timeout. The level query gates the
     * rest: a null level or a RemoteException is logged and the pass ends without rescheduling, so
     * polling stops until this message is sent again.
     */
    private final Handler mBatteryQueryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MCU_SYSTEM_READY:
                	try {
	                    String msgContent = mServiceInstance.execCommandWithRespPrefixAndTimeout("#bat_level=?;\r", "#bat_level=", 2000);
						if (msgContent != null) {
							// Strips the echoed prefix and parses the rest in base 10, for example
							// "#bat_level=85" becomes 85.
							msgContent = msgContent.replace("#bat_level=", "");
	                        int curBatteryLevel = Integer.valueOf(msgContent, 10);
	                        // Health, temperature and voltage stay 0 when their own query returns
	                        // null, and the level is still used.
	                        int curBatteryHealth = 0, curBatteryTemp = 0, curBatteryVolt = 0;
	                        msgContent = mServiceInstance.execCommandWithRespPrefixAndTimeout("#bat_health=?;\r", "#bat_health=", 2000);
	                        if (msgContent != null) {
	                            msgContent = msgContent.replace("#bat_health=", "");                            
	                            curBatteryHealth = Integer.valueOf(msgContent, 10);
	                        }
	                        msgContent = mServiceInstance.execCommandWithRespPrefixAndTimeout("#bat_temp=?;\r", "#bat_temp=", 2000);
	                        if (msgContent != null) {
	                            msgContent = msgContent.replace("#bat_temp=", "");
	                            curBatteryTemp = Integer.valueOf(msgContent, 10);
	                        }
	                        msgContent = mServiceInstance.execCommandWithRespPrefixAndTimeout("#bat_volt=?;\r", "#bat_volt=", 2000);
	                        if (msgContent != null) {
	                            msgContent = msgContent.replace("#bat_volt=", "");
	                            curBatteryVolt = Integer.valueOf(msgContent, 10);
	                        }                        
	                        // Values above 0x80 are mapped as -(0xFF - value): 200 becomes -(255 -
	                        // 200) = -55, 255 becomes 0 and 129 becomes -126. Values of 128 and
	                        // below are kept.
	                        if (curBatteryTemp > 0x80) {
	                            curBatteryTemp = 0 - (0xFF - curBatteryTemp); 
	                        }                    
	                        // Only rewrite the battery file when the level has changed
	                        if (curBatteryLevel != mPrevBatteryLevel) {
	                            // A change in health, temperature or voltage alone does not
	                            // rewrite the file; these values are stored only together with a
	                            // level change.
	                            mPrevBatteryHealth = curBatteryHealth;
	                            mPrevBatteryTemp = curBatteryTemp;
	                            mPrevBatteryVolt = curBatteryVolt;
	                            if (!doBatteryLevelChanged(curBatteryLevel, curBatteryHealth, curBatteryTemp, curBatteryVolt)) {
	                                Log.e(TAG, "doBatteryLevelChanged(): fail with level " + curBatteryLevel
	                                        + " health " + curBatteryHealth
	                                        + " temp " + curBatteryTemp
	                                        + " volt " + curBatteryVolt);
	                            }
	                            // This is updated even when the write failed, so the same level is
	                            // not written again on the next pass.
	                            mPrevBatteryLevel = curBatteryLevel;
	                        }
	                        // Clearing any pending poll before scheduling keeps at most one poll
	                        // queued, so an extra trigger does not speed up the 30-second cycle.
	                        removeMessages(MSG_MCU_SYSTEM_READY);
	                        sendMessageDelayed(obtainMessage(MSG_MCU_SYSTEM_READY), BATTERY_LEVEL_QUERY_INTERVAL);
	                        
	                    } else {
	                        Log.e(TAG, "handleMessage(MSG_MCU_SYSTEM_READY): #bat_level response null... ");
	                    }
                	}catch (RemoteException e) {
                		Log.e(TAG, "mBatteryQueryHandler=> " + e);
                    }
                    break;
            }
        }
    };
    
    
    private final Handler mMyActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what)
        	{
        		case MSG_MCU_SYSTEM_READY:
        			String modeSwitch; 
					try {
						modeSwitch = mServiceInstance.execCommandWithRespPrefixAndTimeout("#acc=?;\r", "#ACC=", 2000);
						if (modeSwitch != null) {
							// Only the exact response "#ACC=ON" maps to ACC_ON (1); any other
							// non-null reply, such as "#ACC=OFF", maps to ACC_OFF (0). Each value
							// is narrowed to a byte for doACCAction.
							if (modeSwitch.equals("#ACC=ON")) {
								mServiceInstance.doACCAction((byte) IDiDo.ACC_ON);
							} else {
								mServiceInstance.doACCAction((byte) IDiDo.ACC_OFF);
							}
						} else {
							Log.e(TAG, "mMyActionHandler:getModeSwitchCtrl Fail");
						}
					} catch (RemoteException e) {
						Log.w(TAG, "mMyActionHandler: execCommandWithRespPrefixAndTimeout(#bat_level=) Fail!(" + e + ")");
					}
        			 
        			break;
        		case MSG_MCU_ACC_ON:
        			// MSG_MCU_ACC_ON is accepted but does nothing in this handler.
        			break;
        	}
        	
        }
    };
    
    public McuCtrlManager(Context ctx, IMcuCtrlManager service) {
        if (service == null) {
            throw new IllegalArgumentException("McuCtrlManager() cannot be constructed with null service");
        }
        mContext = ctx;
        mServiceInstance = service;
        Log.i(TAG, "A new McuCtrlManager instance is created.");
    }
     
    /**
     * Steps run in this order: queue the ACC check, read the PCB version, wait for the
     * lordadex.mcu.ready property, then start battery polling for HW_JPN only.
     */
    public void systemReady()
    {
    	Log.i(TAG, "systemReady(): ENTER");
    	
    	// A zero delay only queues the ACC check. If systemReady runs on this handler's looper
    	// thread, the check runs only after this method returns, which is after the ready wait of
    	// up to about 20 s.
    	mMyActionHandler.sendEmptyMessageDelayed(MSG_MCU_SYSTEM_READY, 0);
    	
    	int ready = 0;
    	int HW_Ver = HW_JPN;

    	//check Hardware version
    	HW_Ver = getHWVersion("/sys/class/switch/pcb-version/version");
    	
    	// Reads lordadex.mcu.ready up to 20 times, sleeping one second after each miss, so the wait
    	// lasts about 20 s at most. An interrupt is logged and the loop continues.
    	int count = 0;
        while(ready == 0)
        {
        	if(count >= 20)
        	{
        		break;
        	}
        	ready = SystemProperties.getInt("lordadex.mcu.ready",0);
        	Log.i(TAG, "McuCtrlManager:: systemReady: lordadex.mcu.ready="+ready);
        	
        	if(ready==1)
        	{
        		break;
        	} 
        	try{
        	     Thread.sleep(1000);
        	}catch(InterruptedException e)
        	{
        		e.printStackTrace();
        	}
        	
        	count++;
        }
            
        // Polling depends only on the board version, so it starts even when the ready property
        // never reached 1 within the wait.
        if(HW_Ver == HW_JPN)
        {
	        initBatteryQueryHandler();
        }

        Log.i(TAG, "systemReady(): EXIT");
    }
    
    /**
     * Reads up to 32 chars and looks at the ninth character after trimming: '0' gives HW_JPN, '1'
     * gives HW_TWN, and anything else gives 0. Content too short to have a ninth character, or an
     * empty file, raises an exception that the generic catch logs, and the result is then 0.
     */
    private int getHWVersion(String path) {
        char[] buffer = new char[32];
        int retVal = 0; //0: unknown
        try (FileReader versionFile = new FileReader(path)) {
            int len = versionFile.read(buffer, 0, 32);
            if(new String(buffer, 0, len).trim().charAt(8) == '0')
            {
            	retVal = HW_JPN;
            }
            else if(new String(buffer, 0, len).trim().charAt(8) == '1')
            {
            	retVal = HW_TWN;
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "This kernel does not have switch line support");
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return retVal;
    }
    
    private void initBatteryQueryHandler() {
        // The first poll runs one second after this call; every later poll is 30 s after the
        // previous successful one.
        mBatteryQueryHandler.sendEmptyMessageDelayed(MSG_MCU_SYSTEM_READY, 1000);
    }
    
    private boolean doBatteryLevelChanged(int batteryLevel, int battHealth, int battTemp, int battVolt) {
        FileOutputStream fos = null;
        boolean bResult = false;
        File f = new File(BATTERY_LEVEL_PATH);
        // The write is tried only when the file already exists and is writable; otherwise the
        // method logs the problem and returns false.
        if (f.exists() && f.canWrite()) {
            try {
                // Opening without append truncates the file, so it holds only the latest four
                // records.
                fos = new FileOutputStream(f);    
                fos.write(String.format(BATTERY_LEVEL_CONTENT_FORMAT, batteryLevel).getBytes());
                fos.write(String.format(BATTERY_HEALTH_CONTENT_FORMAT, battHealth).getBytes());
                fos.write(String.format(BATTERY_TEMPERATURE_CONTENT_FORMAT, battTemp).getBytes());
                fos.write(String.format(BATTERY_VOLT_CONTENT_FORMAT, battVolt).getBytes());
                
                fos.flush();
                // Set only after all four writes and the flush succeed; any IOException leaves the
                // result false.
                bResult = true;
            } catch (FileNotFoundException e) {
                Log.e(TAG, "doBatteryLevelChanged(): Battery level file not found :" + BATTERY_LEVEL_PATH, e);
            } catch (IOException e) {
                Log.e(TAG, "doBatteryLevelChanged(): Battery level file write fail:" + BATTERY_LEVEL_PATH, e);
            } finally {
                if (fos != null) {
                    try {
                        // An error while closing is ignored and does not change the result.
                        fos.close();
                        fos = null;
                    } catch (Throwable th) {
                        // do nothing...
                    }
                }
            }
        } else {
            Log.e(TAG, "doBatteryLevelChanged(): Battery level file not found or can not writable :" + BATTERY_LEVEL_PATH);
        }
    
        return bResult;
    }
    
    public IDiDo getIDiDoImpl(){
    	return getDiDoCtrl();
    }
    
    public IWatchdogControl getIWatchdogControlImpl(){
    	return getWatchdogCtrl();
    }
    
    public IPowerManager getIPowerManagerImpl(){
    	return getPowerCtrl();
    }
    
    private McuDiDo mMcuDiDo;
    /**
     * Built on first call around this manager, and the same instance is returned after that;
     * getWatchdogCtrl and getPowerCtrl follow the same pattern.
     */
    McuDiDo getDiDoCtrl(){
    	if(mMcuDiDo == null){
    		mMcuDiDo = new McuDiDo(this);
    	}
    	return mMcuDiDo;
    }
    
    private McuWatchdog mWatchdog;
    McuWatchdog getWatchdogCtrl(){
    	if(mWatchdog == null){
    		mWatchdog = new McuWatchdog(this);
    	}
    	return mWatchdog;
    }
    
    public void setDiDoListener(DiDoBaseListener listener)
    {
    	if(listener!=null){
    		try{
    			mServiceInstance.registerDiDoCallback(listener);
    		}catch (RemoteException e) {
    			Log.w(TAG,"setDiDoInfoListener(): Fail when mServiceInstance.registerDiDoCallback(listener)",e);
    		}
    	}else{
    		Log.e(TAG, "setDiDoListener listener is null.");
    	}
    }
      
    /**
     * Returns true only when the unregister call completed without a RemoteException; a null
     * listener gives false and is only logged.
     */
    public boolean removeDiDoListener(DiDoBaseListener listener)
    {
    	boolean ret = false;
    	if(listener!=null){
    		try{
    			mServiceInstance.unregisterDiDoCallback(listener);
    			ret = true;
    		}catch (RemoteException e) {
    			Log.w(TAG,"removeDiDoListener(): Fail when mServiceInstance.unregisterDiDoCallback(listener)",e);
    		}
    	}else{
    		Log.e(TAG, "removeDiDoListener listener is null.");
    	}
    	
    	return ret;
    }
    
    private McuPowerCtrl mMcuPowerCtrl;
    McuPowerCtrl getPowerCtrl(){
    	if(mMcuPowerCtrl == null){
    		mMcuPowerCtrl = new McuPowerCtrl(this);
    	}
    	return mMcuPowerCtrl;
    }
    
    /**
     * Unlike the other forwarding methods, these let RemoteException propagate, so callers must
     * handle a failed service call themselves.
     */
    public String execCommand(String command, String responsePrefix) throws RemoteException {
    	return mServiceInstance.execCommandWithRespPrefix(command, responsePrefix);
	}
    
    public String execCommand(String command, String responsePrefix, int timeout) throws RemoteException {
    	return mServiceInstance.execCommandWithRespPrefixAndTimeout(command, responsePrefix, timeout);
	}
    
    public boolean execCommandWithoutResp(String command) throws RemoteException {
    	return mServiceInstance.execCommandWithoutResp(command);
	}
    
    public ParcelableDiDoInfo getDiDoInfo() throws RemoteException {
    	return mServiceInstance.getDiDoInfo();
	}
    
}
