package lordadex.mcu;

import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The IDiDo of one McuCtrlManager, working through that manager's public calls. A RemoteException
 * is logged and gives ACC_OFF, DI_OFF or false.
 */
class McuDiDo implements IDiDo {
	private static final String TAG = "McuDiDo";

	private McuCtrlManager mMcuCtrlManager;
	// Each caller's listener and the DiDoBaseListener that passes its events on.
	private final Map<OnDiDoListener, DiDoBaseListener> mListeners = new HashMap<OnDiDoListener, DiDoBaseListener>();

	McuDiDo(McuCtrlManager manager) {
		mMcuCtrlManager = manager;
	}

	public int getDIState(int diId) {
		try {
			return mMcuCtrlManager.getDiDoInfo().getDIState(diId);
		} catch (RemoteException e) {
			Log.w(TAG, "getDIState(): Fail when mMcuCtrlManager.getDiDoInfo()", e);
		}
		return DI_OFF;
	}

	public boolean setDOState(int doId, int doState) {
		try {
			return mMcuCtrlManager.execCommandWithoutResp("#do" + doId + "=" + doState + ";\r");
		} catch (RemoteException e) {
			Log.w(TAG, "setDOState(): Fail when mMcuCtrlManager.execCommandWithoutResp()", e);
		}
		return false;
	}

	/**
	 * A null listener is passed on as null, so McuCtrlManager logs it and registers nothing.
	 */
	public void setDiDoListener(final OnDiDoListener listener) {
		DiDoBaseListener forward = null;
		if (listener != null) {
			forward = new DiDoBaseListener() {
				@Override
				public void onACCEvent(int state) {
					listener.onACCEvent(state);
				}

				@Override
				public void onDIStateUpdated(int diId, int state) {
					listener.onDIStateUpdated(diId, state);
				}
			};
			mListeners.put(listener, forward);
		}
		mMcuCtrlManager.setDiDoListener(forward);
	}

	public void removeDiDoListener(OnDiDoListener listener) {
		mMcuCtrlManager.removeDiDoListener(mListeners.remove(listener));
	}

	/**
	 * Only the exact reply "#ACC=ON" gives ACC_ON, as in McuCtrlManager's ACC check.
	 */
	public int getACCState() {
		try {
			if ("#ACC=ON".equals(mMcuCtrlManager.execCommand("#acc=?;\r", "#ACC=", 2000))) {
				return ACC_ON;
			}
		} catch (RemoteException e) {
			Log.w(TAG, "getACCState(): Fail when mMcuCtrlManager.execCommand(#acc=?)", e);
		}
		return ACC_OFF;
	}
}
