/*
 * Opens the Getting Started dialog on the workbench shell without blocking and checks its title
 * and version label. It then finds two buttons among the shell's controls. Unchecking the startup
 * checkbox writes false to the show-dialog preference, and the button with an image closes the
 * dialog.
 */
package com.pelviza.iconnect.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.pelviza.iconnect.IConnectPlugin;
import com.pelviza.iconnect.dialogs.StartupDialog;

/**
 * The Getting Started dialog.
 */
public class StartupDialogTest extends WorkbenchTest {

	@Test
	public void checkboxWritesTheStartupPreferenceAndHelpClosesTheDialog() {
		IPreferenceStore store = IConnectPlugin.getDefault().getPreferenceStore();
		StartupDialog dialog = new StartupDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
		dialog.setBlockOnOpen(false);
		dialog.open();
		assertEquals("Getting Started with the iDigi Connector for MQX", dialog.getShell().getText());
		assertTrue(TestSupport.find(dialog.getShell(), Label.class).stream()
				.anyMatch(l -> l.getText().endsWith("Version: " + IConnectPlugin.getVersion())));

		Button check = null, help = null;
		for (Button button : TestSupport.find(dialog.getShell(), Button.class)) {
			// The checkbox is found by its text, and the help button is the other button that
			// carries an image.
			if (button.getText().equals("Open this dialog at startup"))
				check = button;
			else if (button.getImage() != null)
				help = button;
		}
		assertTrue(check.getSelection());
		check.setSelection(false);
		check.notifyListeners(SWT.Selection, new Event());
		assertFalse(store.getBoolean(IConnectPlugin.P_SHOW_GSG_DIALOG));
		// Reset at once so other tests and the next workbench start see the default.
		store.setToDefault(IConnectPlugin.P_SHOW_GSG_DIALOG);

		help.notifyListeners(SWT.Selection, new Event());
		// A closed dialog has no shell left.
		assertNull(dialog.getShell());
	}
}
