/*
 * Declares the calls that the coord service takes: popup and navigation bar display, APN setting,
 * OS update, reboot and shutdown, launcher switching, APK install and removal, reading a state by
 * path, callback registration and the EEPROM MAC. Every method can throw RemoteException, which
 * CoordManager has to handle.
 */
package lordadex.coord;

import android.os.RemoteException;

/**
 * The coord system service that CoordManager forwards to. The caller hands it in.
 */
public interface ICoordManager {
	public boolean showPopupWindow(String packageName, boolean showOnBootUp) throws RemoteException;

	public void hidePopupWindow() throws RemoteException;

	public boolean set3GAPN(String apnName, String apnSetting) throws RemoteException;

	public void showNaviBar(boolean bSet) throws RemoteException;

	/**
	 * source: 1 eMMC, 2 SD card, 3 USB.
	 */
	public boolean OS_Update(int source) throws RemoteException;

	public void reboot() throws RemoteException;

	public void switchLauncher(String packageName) throws RemoteException;

	public boolean installApk(String packagePath) throws RemoteException;

	public boolean removeApk(String packageName) throws RemoteException;

	public void shutdownSystem() throws RemoteException;

	public int getState(String path) throws RemoteException;

	public void registerCoordCallback(CoordBaseListener listener) throws RemoteException;

	public void unregisterCoordCallback(CoordBaseListener listener) throws RemoteException;

	/**
	 * CoordManagerTest expects a MAC set by changeEepromMAC to be read back by readEeprom only
	 * after writeEeprom.
	 */
	public void writeEeprom() throws RemoteException;

	public void changeEepromMAC(String MAC) throws RemoteException;

	public void readEeprom() throws RemoteException;
}
