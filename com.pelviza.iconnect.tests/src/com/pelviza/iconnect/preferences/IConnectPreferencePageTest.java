/*
 * Drives the plug-in's preference page through a real preference dialog opened without blocking.
 * The tests set its widgets directly and read back the page's error message, its validity and the
 * stored preferences. One test fills in a valid connector folder, library version and MAC address
 * and presses OK. The other walks through each invalid input and its error, then Restore Defaults.
 * After each test the dialog is closed and the five preferences the page can write are reset to
 * their defaults.
 */
package com.pelviza.iconnect.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Test;

import com.pelviza.iconnect.IConnectPlugin;
import com.pelviza.iconnect.tests.TestSupport;
import com.pelviza.iconnect.tests.WorkbenchTest;

/**
 * The "iDigi for MQX" page under Window > Preferences.
 */
public class IConnectPreferencePageTest extends WorkbenchTest {

	/**
	 * The id under which the page is registered in the workbench preference tree; openPage checks
	 * its label through this id.
	 */
	private static final String PAGE_ID = "com.pelviza.iconnect.preferences.IConnectPreferencePage";

	private PreferenceDialog dialog;

	@After
	public void closeAndReset() {
		// The dialog field is set by openPage, which both tests call first.
		dialog.close();
		IPreferenceStore store = IConnectPlugin.getDefault().getPreferenceStore();
		for (String key : new String[] { IConnectPlugin.P_IDIGI_FRAMEWORK, IConnectPlugin.P_IDIGI_LIBRARY_DIR,
				IConnectPlugin.P_IDIGI_LIBRARY_VERSION_SELECTION, IConnectPlugin.P_BOARD, IConnectPlugin.P_MAC_ADDRESS })
			store.setToDefault(key);
	}

	private IConnectPreferencePage openPage() {
		assertEquals("iDigi for MQX", PlatformUI.getWorkbench().getPreferenceManager().find(PAGE_ID).getLabelText());
		dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGE_ID, new String[] { PAGE_ID }, null);
		// Without this, open() would run the modal loop, and the test would wait until someone
		// closed the dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return (IConnectPreferencePage) dialog.getSelectedPage();
	}

	/**
	 * select() alone fires no listeners, so the Selection event is sent by hand for the page to
	 * react to the choice.
	 */
	private static void select(IConnectPreferencePage page, String version) {
		page.iDigiLibraryCombo.select(page.iDigiLibraryCombo.indexOf(version));
		page.iDigiLibraryCombo.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void okStoresTheSettingsOfAValidPage() throws Exception {
		IConnectPreferencePage page = openPage();
		File connector = TestSupport.connector(tmp.newFolder("connector"));
		page.iDigiConnectorDirField.setText(connector.getPath());
		// Typing the connector path fills the combo with that installation's library versions,
		// headed by a placeholder entry.
		assertEquals("<Select one>", page.iDigiLibraryCombo.getItem(0));
		assertEquals(Set.of("<Select one>", "1.2.1", "2.0"), Set.of(page.iDigiLibraryCombo.getItems()));
		select(page, "1.2.1");
		page.macAddressText.setText("01:23:45:67:89:AB");
		assertTrue(page.isValid());
		assertNull(page.getErrorMessage());

		// The OK button is found by its id in the button data and fired, which makes the dialog
		// store the page's settings.
		for (Button button : TestSupport.find(dialog.getShell(), Button.class))
			if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()))
				button.notifyListeners(SWT.Selection, new Event());

		IConnectPlugin plugin = IConnectPlugin.getDefault();
		// Stored folders get a trailing separator, and choosing version 1.2.1 stores the
		// library_1.2 folder. The board, never set here, comes out as TWRK60n512 Board.
		assertEquals(connector.getPath() + "/", plugin.getIDigiConnectorDirPreference());
		assertEquals(new File(connector, "library/library_1.2").getPath() + "/", plugin.getIDigiLibraryDir());
		assertTrue(plugin.getIDigiLibraryVersionSelection());
		assertEquals("TWRK60n512 Board", plugin.getBoardTypePreference());
		assertEquals("01:23:45:67:89:AB", plugin.getMACAddrPreference());
	}

	@Test
	public void eachWrongSettingShowsItsErrorAndKeepsThePageInvalid() throws Exception {
		IConnectPreferencePage page = openPage();
		File connector = TestSupport.connector(tmp.newFolder("connector"));
		File other = tmp.newFolder("other");

		page.iDigiConnectorDirField.setText(new File(other, "missing").getPath());
		// The errors are checked in order: a missing folder, a folder that is no installation,
		// then a missing version choice.
		assertEquals(other.getPath() + "/missing is not an existing directory.", page.getErrorMessage());
		assertFalse(page.isValid());
		page.iDigiConnectorDirField.setText(other.getPath());
		assertEquals(other.getPath() + " is not the iDigi Connector installation directory.", page.getErrorMessage());
		assertFalse(page.isValid());

		page.iDigiConnectorDirField.setText(connector.getPath());
		assertEquals("Select an iDigi library version.", page.getErrorMessage());
		assertFalse(page.isValid());

		// A custom library path must be an iDigi library folder.
		page.iDigiLibraryVersionButton.setSelection(false);
		page.iDigiLibraryDirButton.setSelection(true);
		page.iDigiLibraryDirButton.notifyListeners(SWT.Selection, new Event());
		assertTrue(page.iDigiLibraryDirField.isEnabled());
		// A connector installation is not a library folder, but its library_1.2 subfolder is.
		page.iDigiLibraryDirField.setText(connector.getPath());
		assertEquals(connector.getPath() + " is not an iDigi library directory.", page.getErrorMessage());
		page.iDigiLibraryDirField.setText(new File(connector, "library/library_1.2").getPath());
		assertTrue(page.isValid());

		// Dashes instead of colons fail the MAC format check even when every other setting is
		// valid.
		page.macAddressText.setText("01-23-45-67-89-ab");
		assertEquals("MAC Address 01-23-45-67-89-ab has an invalid format. Please, follow this example: 01:23:45:67:89:ab.",
				page.getErrorMessage());
		assertFalse(page.isValid());

		// Restore Defaults empties the connector path, which the page asks for.
		page.performDefaults();
		assertEquals("", page.iDigiConnectorDirField.getText());
		assertTrue(page.iDigiLibraryVersionButton.getSelection());
		assertEquals("iDigi Connector installation path must be specified.", page.getMessage());
		assertFalse(page.isValid());
	}
}
