/*
 * Client-side wrapper around a remote ICoordManager service. Nearly every public method forwards
 * one call to the service and turns a RemoteException into a log entry plus a default result
 * (false, 0 or nothing), so callers never see the exception. setRCA is the one method that
 * differs: it writes the tw9910_CVBS switch file through a local shell, while getRCA reads that
 * same path through the service. Listener registration and the lazily built CoordEvent both route
 * back through this instance.
 */
package lordadex.coord;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

public class CoordManager {
    private static final String TAG = "CoordManager";

    private Context mContext;
    private ICoordManager mServiceInstance;
    private CoordEvent mCoordEvent;

    /**
     * A null service is rejected here, so no later method checks mServiceInstance; ctx is stored
     * without a check.
     */
    public CoordManager(Context ctx, ICoordManager service) {
        if (service == null) {
            throw new IllegalArgumentException("CoordManager() cannot be constructed with null service");
        }
        mContext = ctx;
        mServiceInstance = service;
        Log.i(TAG, "A new CoordManager instance is created.");
    }
    
    /**
     * Returns the service's answer, or false when the remote call fails, so false covers both a
     * refusal and a failed call.
     */
    public boolean showPopupWindow(String packageName, boolean showOnBootUp){
    	try {
    		return mServiceInstance.showPopupWindow(packageName,showOnBootUp);
        } catch (RemoteException e) {
        	Log.e(TAG, "showPopupWindow(): Call showPopupWindow failed.", e);
        }
    	
    	return false;
    }
    
    public void hidePopupWindow(){
    	try {
    		mServiceInstance.hidePopupWindow();
        } catch (RemoteException e) {
        	Log.e(TAG, "showPopupWindow(): Call hidePopupWindow failed.", e);
        }
    }
    
    public boolean set3GAPN(String apnName, String apnSetting)
    {
    	boolean ret = false;
    	try
    	{
    		ret = mServiceInstance.set3GAPN(apnName,apnSetting);
    	}catch(RemoteException e)
    	{
    		Log.w(TAG,"set3GAPN(): Fail when mServiceInstance.set3GAPN()",e);
    	}
    	return ret;
    }
    
    public void showNaviBar(boolean bSet)
    {
    	try
    	{
    		mServiceInstance.showNaviBar(bSet);
    	}catch(RemoteException e)
    	{
    		Log.w(TAG,"showNaviBar(): Fail when mServiceInstance.showNaviBar()",e);
    	}
    }
    
    /**
     * The three update methods differ only in the code passed to OS_Update: 1 here, 2 for
     * UpdateFromSDcard and 3 for UpdateFromUSB. Each returns false if the call throws.
     */
    public boolean UpdateFromEmmc()
    {
    	boolean ret = false;
    	try
    	{
    		ret = mServiceInstance.OS_Update(1);
    	}catch(RemoteException e)
    	{
    		Log.w(TAG,"reboot(): Fail when mServiceInstance.OS_Update(2)",e);
    	}
    	return ret;
    }
    
    public boolean UpdateFromSDcard()
    {
    	boolean ret = false;
    	try
    	{
    		ret = mServiceInstance.OS_Update(2);
    	}catch(RemoteException e)
    	{
    		Log.w(TAG,"reboot(): Fail when mServiceInstance.OS_Update(2)",e);
    	}
    	return ret;
    }
    
    public boolean UpdateFromUSB()
    {
    	boolean ret = false;
    	try
    	{
    		ret = mServiceInstance.OS_Update(3);
    	}catch(RemoteException e)
    	{
    		Log.w(TAG,"reboot(): Fail when mServiceInstance.OS_Update(2)",e);
 	
    	}
    	return ret;
    }
    
    public void reboot()
    {
    	Log.w(TAG, "CoordManager:: reboot");
    	try
    	{
    		mServiceInstance.reboot();
    	}catch(RemoteException e)
    	{
    		Log.w(TAG,"reboot(): Fail when mServiceInstance.reboot()",e);
    	}
    }
    
    public void switchLauncher(String packageName)
    {
    	try
    	{
    		mServiceInstance.switchLauncher(packageName);
    	}
    	catch(final RemoteException e)
    	{
    		Log.w(TAG,"switchLauncher(): Fail when mServiceInstance.switchLauncher()",e);
    	}
    }
    
    public boolean installApk(String packagePath)
    {
    	boolean ret = false;
    	try
    	{
    		ret = mServiceInstance.installApk(packagePath);
    	}
    	catch(final RemoteException e)
    	{
    		Log.w(TAG,"installApk(): Fail when mServiceInstance.installApk()",e);
    	}
  	
    	return ret;
    }
    
    public boolean removeApk(String packageName)
    {
    	boolean ret = false;
    	try
    	{
    		ret = mServiceInstance.removeApk(packageName);
    	}
    	catch(final RemoteException e)
    	{
    		Log.w(TAG,"removeApk(): Fail when mServiceInstance.removeApk()",e);
    	}
    	
    	return ret;
    }
     
    public void shutdownSystem()
    {
    	try
    	{
    		mServiceInstance.shutdownSystem();
    	}catch(RemoteException e)
    	{
    		Log.w(TAG,"shutdownSystem(): Fail when mServiceInstance.shutdownSystem()",e);
    	}
    }  
    
    /**
     * Reads through the service's getState rather than the file directly, and returns 0 on
     * failure, which looks the same as a read value of 0.
     */
    public int getRCA()
    {
    	int val = 0;
    	try {
    		val = mServiceInstance.getState("/sys/class/switch/tw9910_CVBS/state");
        } catch (RemoteException e) {
        	Log.w(TAG,"getRCA(): Fail when mServiceInstance.getState()",e);
        }
    	
    	return val;
    }
    
    public void setRCA(int val)
    {
    	try
    	{
	    	// For val 1 this builds "echo '1' > /sys/class/switch/tw9910_CVBS/state", which is fed
	    	// to sh on its standard input rather than passed as arguments.
	    	String echo_cmd = String.format("echo '%d' > /sys/class/switch/tw9910_CVBS/state", val);
	    	// Waits for the shell to end and then releases it, without reading its exit status. The
	    	// log line records the command, not its result.
	    	Process pc = Runtime.getRuntime().exec("sh");
	    	pc.getOutputStream().write(echo_cmd.getBytes());
	    	pc.getOutputStream().flush();
	    	// Closing standard input gives the shell end of input, so it exits after running the
	    	// command and waitFor can return instead of blocking.
	    	pc.getOutputStream().close();
	    	pc.waitFor();
	    	pc.destroy();
	    	
	    	Log.i(TAG,"setRCA: " + echo_cmd);
    	}catch (IOException | InterruptedException e) {
			// Failures are only printed, so the caller cannot tell whether the write happened.
			e.printStackTrace();
		}
    }
    
    /**
     * The first call builds one CoordEvent bound to this manager, and every later call returns
     * that same object.
     */
    public ICoord getICoordImpl(){
    	if(mCoordEvent == null)
    		mCoordEvent = new CoordEvent(this);
    	return mCoordEvent;
    }
    
    /**
     * A null listener is only logged, and a failed registration is logged without telling the
     * caller.
     */
    public void setCoordListener(CoordBaseListener listener)
    {
    	if(listener!=null){
    		try{
    			mServiceInstance.registerCoordCallback(listener);
    		}catch (RemoteException e) {
    			Log.w(TAG,"setCoordListener(): Fail when mServiceInstance.registerCoordCallback(listener)",e);
    		}
    	}else{
    		Log.e(TAG, "setCoordListener listener is null.");
    	}
    }
    
    public void removeCoordListener(CoordBaseListener listener)
    {
    	if(listener!=null){
    		try{
    			mServiceInstance.unregisterCoordCallback(listener);
    		}catch (RemoteException e) {
    			Log.w(TAG,"removeCoordListener(): Fail when mServiceInstance.unregisterCoordCallback(listener)",e);
    		}
    	}else{
    		Log.e(TAG, "removeCoordListener listener is null.");
    	}
    }
    
    /**
     * General form of getRCA: any path string goes to the service's getState unchanged, and the
     * method returns 0 on failure.
     */
    public int getSwitchState(String szfileName)
    {
    	int val = 0;
    	try {
    		val = mServiceInstance.getState(szfileName);
        } catch (RemoteException e) {
        	Log.w(TAG,"getRCA(): Fail when mServiceInstance.getSwitchState()",e);
        }
    	return val;
    }
    
    public void writeEeprom()
    {
    	try
    	{
    		mServiceInstance.writeEeprom();
    	}catch(RemoteException e)
    	{
    		Log.w(TAG,"writeEeprom(): Fail when mServiceInstance.writeEeprom()",e);
    	}
    }
    
    public void changeEepromMAC(String MAC)
    {
    	try
    	{
    		// The MAC string is forwarded as given, with no format check on this side.
    		mServiceInstance.changeEepromMAC(MAC);
    	}catch(RemoteException e)
    	{
    		Log.w(TAG,"changeEepromMAC(): Fail when mServiceInstance.changeEepromMAC()",e);
    	}
    }
    
    public void readEeprom()
    {
    	try
    	{
    		mServiceInstance.readEeprom();
    	}catch(RemoteException e)
    	{
    		Log.w(TAG,"readEeprom(): Fail when mServiceInstance.readEeprom()",e);
    	}
    }
       
}
