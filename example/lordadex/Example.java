/*
 * Drives one CoordManager and one McuCtrlManager through each of their public calls and prints
 * each return value. Each manager works over a service object whose public fields record what
 * reached it, so the prints also show those fields. run() does the coord part first and then the
 * MCU part. Each part builds its own service and manager, so the two parts share no state.
 */
package lordadex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import lordadex.coord.CoordBaseListener;
import lordadex.coord.CoordManager;
import lordadex.coord.CoordServiceStub;
import lordadex.mcu.IDiDo;
import lordadex.mcu.McuCtrlManager;
import lordadex.mcu.McuCtrlServiceStub;
import lordadex.mcu.ParcelableDiDoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs each job of the library once against the stand-ins in stubs/ and prints what comes back.
 * Started by: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		// Sends android.util.Log output captured by Robolectric to standard output, so warnings
		// that the managers log appear among the printed lines.
		ShadowLog.stream = System.out;
		coord();
		mcu();
	}

	private void coord() throws Exception {
		CoordServiceStub service = new CoordServiceStub();
		// The later prints read fields of this same service object to show what each manager call
		// passed on.
		CoordManager coord = new CoordManager(RuntimeEnvironment.getApplication(), service);
		System.out.println("showPopupWindow: " + coord.showPopupWindow("com.example.popup", true)
				+ " -> shown " + service.popupShown + " for " + service.popupPackage + ", on boot " + service.popupOnBootUp);
		coord.hidePopupWindow();
		System.out.println("hidePopupWindow -> shown " + service.popupShown);
		System.out.println("set3GAPN: " + coord.set3GAPN("internet", "apn=internet") + " -> " + service.apns);
		coord.showNaviBar(true);
		System.out.println("showNaviBar(true) -> shown " + service.naviBarShown);
		// The three update calls differ only in the source number the service records, so the
		// prints show 1, then 2, then 3.
		System.out.println("UpdateFromEmmc: " + coord.UpdateFromEmmc() + " -> source " + service.updateSource);
		System.out.println("UpdateFromSDcard: " + coord.UpdateFromSDcard() + " -> source " + service.updateSource);
		System.out.println("UpdateFromUSB: " + coord.UpdateFromUSB() + " -> source " + service.updateSource);
		coord.reboot();
		coord.shutdownSystem();
		System.out.println("reboot, shutdownSystem -> asked " + service.rebootAsked + ", " + service.shutdownAsked);
		coord.switchLauncher("com.example.launcher");
		System.out.println("switchLauncher -> " + service.launcher);
		// createTempFile adds random characters to the name, so the name given to removeApk is
		// derived from the file. installApk records the name without its .apk ending, and
		// removeApk must be given that same name.
		File apk = File.createTempFile("demo", ".apk");
		String name = apk.getName().replace(".apk", "");
		System.out.println("installApk(" + apk + "): " + coord.installApk(apk.getPath()) + " -> " + service.installed);
		System.out.println("removeApk(" + name + "): " + coord.removeApk(name) + " -> " + service.installed);
		File state = File.createTempFile("switch", "state");
		// The service trims the file content and parses it as an integer, so "1\n" gives 1.
		Files.write(state.toPath(), "1\n".getBytes());
		System.out.println("getSwitchState(" + state + "): " + coord.getSwitchState(state.getPath()));
		System.out.println("getRCA: " + coord.getRCA() + " (its sysfs file exists only on the device)");
		coord.setRCA(1);
		System.out.println("setRCA(1): written to sysfs through sh, which exists only on the device");
		System.out.println("getICoordImpl: " + coord.getICoordImpl());
		// An empty anonymous subclass is enough here, because CoordBaseListener declares no
		// methods. Only the object's identity matters for registering and removing it.
		CoordBaseListener listener = new CoordBaseListener() {
		};
		coord.setCoordListener(listener);
		// Prints 1 after registering; after removeCoordListener below the count is 0.
		System.out.println("setCoordListener -> " + service.listeners.size() + " listener");
		coord.removeCoordListener(listener);
		System.out.println("removeCoordListener -> " + service.listeners.size() + " listeners");
		// The order matters here. A MAC set by changeEepromMAC reaches readMAC only after
		// writeEeprom has stored it, so reading before writing would print null.
		coord.changeEepromMAC("00:11:22:33:44:55");
		coord.writeEeprom();
		coord.readEeprom();
		System.out.println("changeEepromMAC, writeEeprom, readEeprom -> read " + service.readMAC);
		// The temporary files are deleted only if every call above returns without throwing.
		apk.delete();
		state.delete();
	}

	private void mcu() throws Exception {
		McuCtrlServiceStub service = new McuCtrlServiceStub();
		// The service answers queries from these values. With acc=ON, systemReady leads to ACC
		// action 1 and getACCState gives ACC_ON. di1 and di2 are the DI states that are read back
		// later, and bat_level answers the #bat_level query.
		service.values.put("acc", "ON");
		service.values.put("di1", "1");
		service.values.put("di2", "0");
		service.values.put("bat_level", "85");
		McuCtrlManager mcu = new McuCtrlManager(RuntimeEnvironment.getApplication(), service);
		mcu.systemReady();
		// Runs the main looper's pending tasks before accAction is read, as McuCtrlManagerTest
		// also does after systemReady.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("systemReady -> ACC action " + service.accAction);
		IDiDo dido = mcu.getIDiDoImpl();
		System.out.println("getACCState: " + dido.getACCState());
		System.out.println("getDIState(1): " + dido.getDIState(1) + ", getDIState(2): " + dido.getDIState(2));
		// setDOState sends "#do2=1;\r", which the service stores under do2, so this prints true
		// and 1.
		System.out.println("setDOState(2, 1): " + dido.setDOState(2, 1) + " -> do2 " + service.values.get("do2"));
		IDiDo.OnDiDoListener listener = new IDiDo.OnDiDoListener() {
			public void onACCEvent(int state) {
				System.out.println("listener: ACC event " + state);
			}

			public void onDIStateUpdated(int diId, int state) {
				System.out.println("listener: DI" + diId + " is now " + state);
			}
		};
		// Each event reaches this listener through the DiDoBaseListener that setDiDoListener
		// registered. doACCAction(0) prints "ACC event 0" and setDI(2, 1) prints "DI2 is now 1".
		dido.setDiDoListener(listener);
		service.doACCAction((byte) 0);
		service.setDI(2, 1);
		// The wrapper that was registered is looked up by this same listener object and
		// unregistered, so the count printed is 0.
		dido.removeDiDoListener(listener);
		System.out.println("removeDiDoListener -> " + service.listeners.size() + " listeners");
		// The reply is the prefix followed by the stored value, here "#bat_level=85".
		System.out.println("execCommand(#bat_level=?): " + mcu.execCommand("#bat_level=?;\r", "#bat_level="));
		// This is the query that getACCState sends; with acc=ON the reply is "#ACC=ON".
		System.out.println("execCommand(#acc=?, 2000): " + mcu.execCommand("#acc=?;\r", "#ACC=", 2000));
		System.out.println("execCommandWithoutResp(#do1=1): " + mcu.execCommandWithoutResp("#do1=1;\r"));
		ParcelableDiDoInfo info = mcu.getDiDoInfo();
		// The service counts consecutive di1, di2, ... values, giving the array [1, 1] here. DI2
		// reads 1 because setDI(2, 1) above replaced its starting value of 0.
		System.out.println("getDiDoInfo: DI1 " + info.getDIState(1) + ", DI2 " + info.getDIState(2));
		System.out.println("getIWatchdogControlImpl: " + mcu.getIWatchdogControlImpl()
				+ ", getIPowerManagerImpl: " + mcu.getIPowerManagerImpl());
	}
}
