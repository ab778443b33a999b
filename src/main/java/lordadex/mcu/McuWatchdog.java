package lordadex.mcu;

/**
 * The IWatchdogControl of one McuCtrlManager.
 */
class McuWatchdog implements IWatchdogControl {
	private McuCtrlManager mMcuCtrlManager;

	McuWatchdog(McuCtrlManager manager) {
		mMcuCtrlManager = manager;
	}
}
