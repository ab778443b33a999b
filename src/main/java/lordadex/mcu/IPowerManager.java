package lordadex.mcu;

/**
 * The public interface that McuCtrlManager.getIPowerManagerImpl() returns.
 */
public interface IPowerManager {
}
