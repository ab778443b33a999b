package lordadex.mcu;

/**
 * The callback that the MCU service calls with ACC and DI events, registered through
 * McuCtrlManager.setDiDoListener().
 */
public abstract class DiDoBaseListener implements IDiDo.OnDiDoListener {
}
