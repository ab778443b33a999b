/*
 * Checks McuCtrlManager and the IDiDo it returns against a recording MCU service whose named
 * values answer queries. The tests cover the ACC action that systemReady asks for, ACC and DI
 * reads, DO writes, and listener forwarding and removal. They also cover raw command replies, and
 * how RemoteException passes out of raw calls but becomes OFF or false in IDiDo.
 */
package lordadex.mcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.RemoteException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class McuCtrlManagerTest {
	private final McuCtrlServiceStub service = new McuCtrlServiceStub();
	private final McuCtrlManager mcu = new McuCtrlManager(RuntimeEnvironment.getApplication(), service);
	/**
	 * dido comes from the same manager, so it shares this test instance's service.
	 */
	private final IDiDo dido = mcu.getIDiDoImpl();

	/**
	 * A null acc leaves the value unset, so the query gets no reply. The helper idles the main
	 * looper after systemReady so that tasks queued there have run before accAction is read.
	 */
	private Integer accActionAfterSystemReady(String acc) {
		if (acc != null) {
			service.values.put("acc", acc);
		}
		mcu.systemReady();
		shadowOf(Looper.getMainLooper()).idle();
		return service.accAction;
	}

	@Test
	public void systemReadyOnlyExactAccOnGivesActionOne() {
		assertEquals(Integer.valueOf(1), accActionAfterSystemReady("ON"));
		// Lower-case "on" gives the reply "#ACC=on", which is not the exact "#ACC=ON", so action 0
		// is asked for.
		assertEquals(Integer.valueOf(0), accActionAfterSystemReady("on"));
	}

	@Test
	public void systemReadyWithoutAccReplyTakesNoAction() {
		// Without an acc value the reply is null, and no ACC action is asked for at all, so
		// accAction stays null.
		assertNull(accActionAfterSystemReady(null));
	}

	@Test
	public void accStateFollowsTheMcu() {
		// acc is unset at first, so the query has no reply and the state is ACC_OFF.
		assertEquals(IDiDo.ACC_OFF, dido.getACCState());
		service.values.put("acc", "ON");
		assertEquals(IDiDo.ACC_ON, dido.getACCState());
		service.values.put("acc", "OFF");
		assertEquals(IDiDo.ACC_OFF, dido.getACCState());
	}

	@Test
	public void diStateComesFromTheDiDoInfo() {
		// setDI stores the states as di1 and di2; getDiDoInfo then counts them and returns [0, 1].
		service.setDI(1, IDiDo.DI_OFF);
		service.setDI(2, IDiDo.DI_ON);
		assertEquals(IDiDo.DI_OFF, dido.getDIState(1));
		assertEquals(IDiDo.DI_ON, dido.getDIState(2));
	}

	@Test
	public void doStateIsSentAsALine() {
		// setDOState(2, 1) sends "#do2=1;\r", and the service stores "1" under do2.
		assertTrue(dido.setDOState(2, 1));
		assertEquals("1", service.values.get("do2"));
	}

	@Test
	public void listenerGetsEventsUntilRemoved() {
		final List<String> events = new ArrayList<String>();
		IDiDo.OnDiDoListener listener = new IDiDo.OnDiDoListener() {
			public void onACCEvent(int state) {
				events.add("acc" + state);
			}

			public void onDIStateUpdated(int diId, int state) {
				events.add("di" + diId + "=" + state);
			}
		};
		dido.setDiDoListener(listener);
		service.doACCAction((byte) 1);
		service.setDI(3, 1);
		dido.removeDiDoListener(listener);
		service.doACCAction((byte) 0);
		// Only the events before removeDiDoListener are recorded: ACC 1 and DI3=1. The ACC 0 sent
		// after removal never arrives.
		assertEquals("[acc1, di3=1]", events.toString());
		assertTrue(service.listeners.isEmpty());
		// A null listener registers nothing, and removing null gives false from the manager.
		dido.setDiDoListener(null);
		assertTrue(service.listeners.isEmpty());
		assertFalse(mcu.removeDiDoListener(null));
	}

	@Test
	public void rawCommandsPassTheMcuReplyBack() throws Exception {
		service.values.put("bat_level", "85");
		assertEquals("#bat_level=85", mcu.execCommand("#bat_level=?;\r", "#bat_level="));
		assertEquals("#bat_level=85", mcu.execCommand("#bat_level=?;\r", "#bat_level=", 2000));
		// bat_volt has no stored value, so there is no reply and the result is null.
		assertNull(mcu.execCommand("#bat_volt=?;\r", "#bat_volt="));
		assertTrue(mcu.execCommandWithoutResp("#do1=1;\r"));
		// "garbage" does not match the "#name=value;\r" form, so the service returns false.
		assertFalse(mcu.execCommandWithoutResp("garbage"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void nullServiceIsRefused() {
		new McuCtrlManager(RuntimeEnvironment.getApplication(), null);
	}

	@Test
	public void remoteExceptionPassesOnFromRawCallsAndIsSwallowedByDiDo() throws Exception {
		IMcuCtrlManager failing = (IMcuCtrlManager) Proxy.newProxyInstance(IMcuCtrlManager.class.getClassLoader(),
				new Class<?>[] { IMcuCtrlManager.class }, (proxy, method, args) -> {
					throw new RemoteException("service died");
				});
		McuCtrlManager broken = new McuCtrlManager(null, failing);
		IDiDo brokenDiDo = broken.getIDiDoImpl();
		assertEquals(IDiDo.ACC_OFF, brokenDiDo.getACCState());
		assertEquals(IDiDo.DI_OFF, brokenDiDo.getDIState(1));
		assertFalse(brokenDiDo.setDOState(1, 1));
		// If execCommand returns normally, the AssertionError fails the test; the expected
		// RemoteException is caught and ignored.
		try {
			broken.execCommand("#acc=?;\r", "#ACC=");
			throw new AssertionError("RemoteException expected");
		} catch (RemoteException expected) {
		}
		try {
			broken.getDiDoInfo();
			throw new AssertionError("RemoteException expected");
		} catch (RemoteException expected) {
		}
	}
}
