package lordadex.mcu;

/**
 * The public interface that McuCtrlManager.getIWatchdogControlImpl() returns.
 */
public interface IWatchdogControl {
}
