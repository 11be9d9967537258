package com.beldetec.main;

import com.beldetec.main.model.App;
import com.beldetec.main.model.vehicle.TreeNode;
import com.beldetec.platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void accountLoginLoadsTheVehicleTree() {
		MainActivity main = Platform.loginToMain(1, "admin", "123");
		App app = (App) RuntimeEnvironment.getApplication();
		Platform.waitFor("vehicle tree", () -> app.vehcileRootList != null && !app.vehcileRootList.isEmpty());
		assertEquals(2, app.vehcileRootList.size());
	}

	@Test
	public void wrongPasswordIsRefused() {
		Platform.login(1, "admin", "bad");
		Platform.waitFor("refusal toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_check_3), ShadowToast.getTextOfLatestToast());
	}
}
