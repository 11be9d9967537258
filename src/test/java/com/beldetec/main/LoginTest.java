/*
 * Checks login outcomes against the platform: an account login fills the vehicle tree, a wrong
 * password is refused with a toast, and plate logins work both with and without a linked account.
 * Every case goes through Platform.login, which points the app's server settings at the platform
 * first.
 */
package com.beldetec.main;

import com.beldetec.main.model.App;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.main.unit.LoginSaveTools;
import com.beldetec.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void accountLoginLoadsTheVehicleTree() {
		MainActivity main = Platform.loginToMain(1, "admin", "123");
		App app = (App) RuntimeEnvironment.getApplication();
		Platform.waitFor("vehicle tree", () -> app.vehcileRootList != null && !app.vehcileRootList.isEmpty());
		// admin's tree has two top-level nodes in the platform data.
		assertEquals(2, app.vehcileRootList.size());
	}

	@Test
	public void wrongPasswordIsRefused() {
		Platform.login(1, "admin", "bad");
		Platform.waitFor("refusal toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_check_3), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void plateLoginWithLinkedAccount() {
		PlatformServer server = Platform.server();
		LoginActivity login = Platform.login(0, "粤B10002", "888");
		// A plate login with a linked account starts MainActivity directly, with no dialog first.
		assertEquals(MainActivity.class.getName(), Platform.nextStarted(login).getComponent().getClassName());
		App app = (App) RuntimeEnvironment.getApplication();
		assertTrue(app.isLoginByVeh);
		assertTrue(app.isLoginByVehGetUserSuc);
		assertEquals("admin", app.userByLoginVeh);
		// The linked account's password is the one the platform holds for admin.
		assertEquals(server.password("admin"), app.passByLoginVeh);
		// Saved slot 1 keeps the plate and the plate's own password, not the linked account's.
		assertEquals(Arrays.asList("粤B10002", "888"), new LoginSaveTools(app).getPwd(1));
	}

	@Test
	public void plateLoginWithoutLinkedAccountContinuesWithItsOwnCenterLogin() {
		PlatformServer server = Platform.server();
		LoginActivity login = Platform.login(0, "粤B30005", "666");
		// With no linked account a dialog appears, and 继续 carries on with the plate alone.
		StartAndSettingsTest.dialogButton("继续").performClick();
		App app = (App) RuntimeEnvironment.getApplication();
		assertFalse(app.isLoginByVehGetUserSuc);
		// The count is taken before MainActivity opens, so only the center login that MainActivity
		// sends is matched.
		int before = server.received().size();
		Robolectric.buildActivity(MainActivity.class, Platform.nextStarted(login)).setup();
		// Passes once the platform has logged an A3 entry for the plate that succeeded.
		Platform.waitFor("center login with the plate", () -> server.received().subList(before, server.received().size())
				.contains("A3 user=粤B30005 ok"));
	}
}
