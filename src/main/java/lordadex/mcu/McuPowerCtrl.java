package lordadex.mcu;

/**
 * The IPowerManager of one McuCtrlManager.
 */
class McuPowerCtrl implements IPowerManager {
	private McuCtrlManager mMcuCtrlManager;

	McuPowerCtrl(McuCtrlManager manager) {
		mMcuCtrlManager = manager;
	}
}
