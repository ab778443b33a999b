/*
 * Declares the MCU service calls. These send a command line and return the reply that starts with
 * a given prefix, optionally with a timeout, or send one and report only success. They also
 * request an ACC action, register DI and ACC callbacks, and read all DI states.
 */
package lordadex.mcu;

import android.os.RemoteException;

/**
 * The MCU system service that McuCtrlManager forwards to. The caller hands it in.
 */
public interface IMcuCtrlManager {
	public String execCommandWithRespPrefix(String command, String responsePrefix) throws RemoteException;

	public String execCommandWithRespPrefixAndTimeout(String command, String responsePrefix, int timeout) throws RemoteException;

	public boolean execCommandWithoutResp(String command) throws RemoteException;

	public void doACCAction(byte state) throws RemoteException;

	public void registerDiDoCallback(DiDoBaseListener listener) throws RemoteException;

	public void unregisterDiDoCallback(DiDoBaseListener listener) throws RemoteException;

	public ParcelableDiDoInfo getDiDoInfo() throws RemoteException;
}
