/*
 * Records each call's arguments in its public fields and answers from them, without acting on any
 * device. installApk only checks that the path is a file. getState parses the file's trimmed
 * content, giving 0 on any read or parse failure.
 */
package lordadex.coord;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device's coord system service, which is not here. It keeps what it is told in
 * its public fields and answers from that.
 */
public class CoordServiceStub implements ICoordManager {
	public String popupPackage;
	public boolean popupOnBootUp;
	public boolean popupShown;
	public final Map<String, String> apns = new HashMap<String, String>();
	public boolean naviBarShown;
	public int updateSource;
	public boolean rebootAsked;
	public boolean shutdownAsked;
	public String launcher;
	public final Set<String> installed = new HashSet<String>();
	public final List<CoordBaseListener> listeners = new ArrayList<CoordBaseListener>();
	public String eepromMAC;
	public String storedMAC;
	public String readMAC;

	public boolean showPopupWindow(String packageName, boolean showOnBootUp) {
		popupPackage = packageName;
		popupOnBootUp = showOnBootUp;
		popupShown = true;
		return true;
	}

	public void hidePopupWindow() {
		popupShown = false;
	}

	public boolean set3GAPN(String apnName, String apnSetting) {
		apns.put(apnName, apnSetting);
		return true;
	}

	public void showNaviBar(boolean bSet) {
		naviBarShown = bSet;
	}

	public boolean OS_Update(int source) {
		updateSource = source;
		return true;
	}

	public void reboot() {
		rebootAsked = true;
	}

	public void switchLauncher(String packageName) {
		launcher = packageName;
	}

	public boolean installApk(String packagePath) {
		File apk = new File(packagePath);
		if (!apk.isFile()) {
			return false;
		}
		installed.add(apk.getName().replaceFirst("\\.apk$", ""));
		return true;
	}

	public boolean removeApk(String packageName) {
		return installed.remove(packageName);
	}

	public void shutdownSystem() {
		shutdownAsked = true;
	}

	/**
	 * The integer in the file at that path, as the service reads a switch's state file.
	 */
	public int getState(String path) {
		try {
			return Integer.parseInt(new String(Files.readAllBytes(new File(path).toPath())).trim());
		} catch (IOException | NumberFormatException e) {
			return 0;
		}
	}

	public void registerCoordCallback(CoordBaseListener listener) {
		listeners.add(listener);
	}

	public void unregisterCoordCallback(CoordBaseListener listener) {
		listeners.remove(listener);
	}

	public void writeEeprom() {
		storedMAC = eepromMAC;
	}

	public void changeEepromMAC(String MAC) {
		eepromMAC = MAC;
	}

	public void readEeprom() {
		readMAC = storedMAC;
	}
}
