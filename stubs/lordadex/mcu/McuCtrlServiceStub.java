package lordadex.mcu;

import android.os.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's MCU system service and the MCU behind it, which are not here. It holds
 * the MCU's named values (acc, bat_level, di1, do1, ...) and answers the MCU's line protocol from
 * them: a query "#name=?;\r" and a set "#name=value;\r".
 */
public class McuCtrlServiceStub implements IMcuCtrlManager {
	private static final Pattern QUERY = Pattern.compile("#(\\w+)=\\?;\r");
	private static final Pattern SET = Pattern.compile("#(\\w+)=([^;?]*);\r");

	public final Map<String, String> values = new HashMap<String, String>();
	public final List<DiDoBaseListener> listeners = new ArrayList<DiDoBaseListener>();
	// The last ACC action asked for, null until one is.
	public Integer accAction;

	/**
	 * Sets lordadex.mcu.ready to 1, as the MCU daemon does once the MCU answers.
	 */
	public McuCtrlServiceStub() {
		SystemProperties.set("lordadex.mcu.ready", "1");
	}

	public String execCommandWithRespPrefix(String command, String responsePrefix) {
		Matcher query = QUERY.matcher(command);
		if (!query.matches() || !values.containsKey(query.group(1))) {
			return null;
		}
		return responsePrefix + values.get(query.group(1));
	}

	public String execCommandWithRespPrefixAndTimeout(String command, String responsePrefix, int timeout) {
		return execCommandWithRespPrefix(command, responsePrefix);
	}

	public boolean execCommandWithoutResp(String command) {
		Matcher set = SET.matcher(command);
		if (!set.matches()) {
			return false;
		}
		values.put(set.group(1), set.group(2));
		return true;
	}

	public void doACCAction(byte state) {
		accAction = (int) state;
		for (DiDoBaseListener listener : new ArrayList<DiDoBaseListener>(listeners)) {
			listener.onACCEvent(state);
		}
	}

	/**
	 * A DI that changes on the wiring.
	 */
	public void setDI(int diId, int state) {
		values.put("di" + diId, String.valueOf(state));
		for (DiDoBaseListener listener : new ArrayList<DiDoBaseListener>(listeners)) {
			listener.onDIStateUpdated(diId, state);
		}
	}

	public void registerDiDoCallback(DiDoBaseListener listener) {
		listeners.add(listener);
	}

	public void unregisterDiDoCallback(DiDoBaseListener listener) {
		listeners.remove(listener);
	}

	public ParcelableDiDoInfo getDiDoInfo() {
		int count = 0;
		while (values.containsKey("di" + (count + 1))) {
			count++;
		}
		int[] states = new int[count];
		for (int i = 0; i < count; i++) {
			states[i] = Integer.parseInt(values.get("di" + (i + 1)));
		}
		return new ParcelableDiDoInfo(states);
	}
}
