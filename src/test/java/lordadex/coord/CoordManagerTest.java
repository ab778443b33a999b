/*
 * Checks that CoordManager passes each call to the service it was given, by reading back the
 * fields the recording service set. It also checks that when the service throws RemoteException,
 * the manager returns false or 0 and does not throw. JUnit creates a new instance for each test
 * method, so each test starts with a fresh service and manager.
 */
package lordadex.coord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoordManagerTest {
	/**
	 * TemporaryFolder creates the files for one test and deletes them after that test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final CoordServiceStub service = new CoordServiceStub();
	private final CoordManager coord = new CoordManager(RuntimeEnvironment.getApplication(), service);

	@Test
	public void settingsReachTheService() {
		assertTrue(coord.showPopupWindow("com.example", true));
		assertEquals("com.example", service.popupPackage);
		assertTrue(service.popupOnBootUp && service.popupShown);
		coord.hidePopupWindow();
		assertFalse(service.popupShown);
		assertTrue(coord.set3GAPN("internet", "apn=internet"));
		assertEquals("apn=internet", service.apns.get("internet"));
		coord.showNaviBar(true);
		assertTrue(service.naviBarShown);
		coord.switchLauncher("com.example.launcher");
		assertEquals("com.example.launcher", service.launcher);
		// getICoordImpl is expected to return the same object on every call.
		assertSame(coord.getICoordImpl(), coord.getICoordImpl());
	}

	@Test
	public void updateSourcesAndPower() {
		assertTrue(coord.UpdateFromEmmc());
		assertEquals(1, service.updateSource);
		assertTrue(coord.UpdateFromSDcard());
		assertEquals(2, service.updateSource);
		assertTrue(coord.UpdateFromUSB());
		assertEquals(3, service.updateSource);
		coord.reboot();
		coord.shutdownSystem();
		assertTrue(service.rebootAsked && service.shutdownAsked);
	}

	@Test
	public void installAndRemoveApk() throws Exception {
		File apk = folder.newFile("demo.apk");
		// A path that does not name an existing file gives false, because the service checks
		// isFile.
		assertFalse(coord.installApk(new File(folder.getRoot(), "missing.apk").getPath()));
		assertTrue(coord.installApk(apk.getPath()));
		// demo.apk was recorded as "demo". The second removal finds nothing to remove and gives
		// false.
		assertTrue(coord.removeApk("demo"));
		assertFalse(coord.removeApk("demo"));
	}

	@Test
	public void eepromWritesAndReadsTheMac() {
		coord.changeEepromMAC("00:11:22:33:44:55");
		coord.readEeprom();
		// Before writeEeprom nothing has been stored, so the read gives null.
		assertNull(service.readMAC);
		coord.writeEeprom();
		coord.readEeprom();
		assertEquals("00:11:22:33:44:55", service.readMAC);
	}

	@Test
	public void switchStateIsReadFromItsFile() throws Exception {
		File state = folder.newFile("state");
		Files.write(state.toPath(), "1\n".getBytes());
		assertEquals(1, coord.getSwitchState(state.getPath()));
		// getRCA is expected to give 0 in this test environment.
		assertEquals(0, coord.getRCA());
	}

	@Test
	public void listenersReachTheServiceAndNullIsNot() {
		CoordBaseListener listener = new CoordBaseListener() {
		};
		coord.setCoordListener(listener);
		assertEquals(1, service.listeners.size());
		// Null is expected to be ignored on both set and remove, which leaves the count at 1.
		coord.setCoordListener(null);
		coord.removeCoordListener(null);
		assertEquals(1, service.listeners.size());
		coord.removeCoordListener(listener);
		assertTrue(service.listeners.isEmpty());
	}

	@Test(expected = IllegalArgumentException.class)
	public void nullServiceIsRefused() {
		new CoordManager(RuntimeEnvironment.getApplication(), null);
	}

	@Test
	public void remoteExceptionGivesFalseOrZero() {
		// The proxy throws RemoteException from every interface method, so each manager call below
		// takes its failure path.
		ICoordManager failing = (ICoordManager) Proxy.newProxyInstance(ICoordManager.class.getClassLoader(),
				new Class<?>[] { ICoordManager.class }, (proxy, method, args) -> {
					throw new RemoteException("service died");
				});
		// A null context is accepted; only a null service is refused, as nullServiceIsRefused
		// checks.
		CoordManager broken = new CoordManager(null, failing);
		assertFalse(broken.showPopupWindow("com.example", false));
		assertFalse(broken.set3GAPN("internet", "apn"));
		assertFalse(broken.UpdateFromEmmc());
		assertFalse(broken.installApk("/data/a.apk"));
		assertFalse(broken.removeApk("a"));
		assertEquals(0, broken.getSwitchState("/sys/state"));
		// These void calls are only expected not to throw.
		broken.reboot();
		broken.setCoordListener(new CoordBaseListener() {
		});
		broken.readEeprom();
	}
}
