/*
 * Checks the defaults that the activator registers, and that the startup check, finding no
 * connector settings, opens the preference dialog on the iDigi page and the welcome wizard. The
 * class has no base class. The second test relies on TestSupport.closeStartupDialogs, which
 * records and closes the dialogs opened at startup.
 */
package com.pelviza.iconnect.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.Test;

import com.pelviza.iconnect.IConnectPlugin;
import com.pelviza.iconnect.dialogs.IDigiWelcomeWizard;
import com.pelviza.iconnect.preferences.IConnectPreferencePage;

/**
 * The activator, the registered defaults and the startup check.
 */
public class StartupTest {

	@Test
	public void runningPluginReportsTheDefaults() {
		IPreferenceStore store = IConnectPlugin.getDefault().getPreferenceStore();
		assertEquals("", store.getDefaultString(IConnectPlugin.P_IDIGI_FRAMEWORK));
		assertEquals("", store.getDefaultString(IConnectPlugin.P_IDIGI_LIBRARY_DIR));
		assertTrue(store.getDefaultBoolean(IConnectPlugin.P_IDIGI_LIBRARY_VERSION_SELECTION));
		assertTrue(store.getDefaultBoolean(IConnectPlugin.P_SHOW_GSG_DIALOG));
		assertEquals(IConnectPlugin.DEFAULT_BOARD_TYPE, IConnectPlugin.getDefault().getDefaultBoardTypePreference());
		assertEquals("", IConnectPlugin.getDefault().getDefaultMACAddrPreference());
	}

	@Test
	public void startupWithoutSettingsOpensPreferencesAndWelcomeWizard() {
		// Only the first call in a workbench waits for the dialogs; later calls return at once.
		TestSupport.closeStartupDialogs();
		boolean preferences = false, wizard = false;
		// startupWindows keeps the dialogs as they were when caught, so their page and wizard can
		// still be read after they were closed.
		for (Window window : TestSupport.startupWindows) {
			if (window instanceof PreferenceDialog)
				preferences = ((PreferenceDialog) window).getSelectedPage() instanceof IConnectPreferencePage;
			if (window instanceof WizardDialog)
				wizard = ((WizardDialog) window).getCurrentPage().getWizard() instanceof IDigiWelcomeWizard;
		}
		assertTrue("preference dialog with the iDigi for MQX page", preferences);
		assertTrue("welcome wizard", wizard);
	}
}
