/*
 * Drives the welcome wizard against a registration server that runs as a separate Java process.
 * The server is launched before the tests from the argument in the idigi.server system property,
 * with a login, password and vendor ID. The wizard is opened without blocking, and its pages are
 * filled by finding their controls in tree order; pressing Next on the account page registers the
 * device. The tests check the success and error labels, the stored account and MAC address, Next
 * staying disabled for a bad MAC, and the menu action and New wizard entry that open the wizard.
 */
package com.pelviza.iconnect.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelviza.iconnect.IConnectPlugin;
import com.pelviza.iconnect.actions.OpenWelcomePageAction;
import com.pelviza.iconnect.dialogs.IDigiWelcomeWizard;
import com.pelviza.iconnect.dialogs.pages.WelcomeMessages;
import com.pelviza.workbench.WorkbenchPlugin;

/**
 * The welcome wizard registers a device on the iDigi server stand-in, which each test run
 * starts on a free loopback port.
 */
public class WelcomeWizardTest extends WorkbenchTest {

	/**
	 * The server process shared by all tests, destroyed once after the last one.
	 */
	private static Process server;
	/**
	 * The server's address, taken from its first output line and typed into the wizard's host
	 * combo.
	 */
	private static String address;

	/** Exposes the buttons of the wizard dialog. */
	private static class Dialog extends WizardDialog {
		/**
		 * Opens at once without blocking, so the constructor returns with the wizard's first page
		 * showing.
		 */
		Dialog() {
			super(shell(), new IDigiWelcomeWizard());
			setBlockOnOpen(false);
			open();
		}

		/**
		 * Fires the button's Selection listeners, as a click would.
		 */
		void press(int id) {
			getButton(id).notifyListeners(SWT.Selection, new Event());
		}

		boolean enabled(int id) {
			return getButton(id).isEnabled();
		}

		Composite page() {
			return (Composite) getCurrentPage().getControl();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 is passed for the server's port. Stderr is merged into stdout so the first line
		// read is whatever the server prints first. The readLine below blocks until that line
		// arrives.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				System.getProperty("idigi.server"), "0", "john:secret:4097").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// The address is the text after the last space of that line.
		address = line.substring(line.lastIndexOf(' ') + 1);
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	private static Shell shell() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	/** Opens the wizard, goes to the account page and fills it in. */
	private static Dialog account(String login, String password, String mac) {
		// The first Next leaves the first page. On the account page the first combo takes the
		// host, and the three text fields in tree order take the login, password and MAC address.
		Dialog dialog = new Dialog();
		dialog.press(IDialogConstants.NEXT_ID);
		TestSupport.find(dialog.page(), CCombo.class).get(0).setText(address);
		List<Text> texts = TestSupport.find(dialog.page(), Text.class);
		texts.get(0).setText(login);
		texts.get(1).setText(password);
		texts.get(2).setText(mac);
		return dialog;
	}

	private static List<String> labels(Dialog dialog) {
		return TestSupport.find(dialog.page(), Label.class).stream().map(Label::getText).collect(Collectors.toList());
	}

	private static Button refresh(Dialog dialog) {
		// Finds the Refresh button of the current page by its text; get() throws if the page has
		// none.
		return TestSupport.find(dialog.page(), Button.class).stream().filter(b -> b.getText().equals("Refresh"))
				.findFirst().get();
	}

	@Test
	public void registersTheDeviceShowsTheVendorIDAndStoresTheAccount() {
		Dialog dialog = account("john", "secret", "00:40:9d:12:34:56");
		assertTrue(dialog.enabled(IDialogConstants.NEXT_ID));
		dialog.press(IDialogConstants.NEXT_ID);

		assertTrue(labels(dialog).contains(NLS.bind(WelcomeMessages.SUCCESS_REGISTRATION_MESSAGE, "00:40:9d:12:34:56")));
		// The first text field of the result page shows the vendor ID the server was started with.
		assertEquals("4097", TestSupport.find(dialog.page(), Text.class).get(0).getText());
		assertFalse(refresh(dialog).isEnabled());
		assertEquals("00:40:9d:12:34:56", IConnectPlugin.getDefault().getMACAddrPreference());
		// The account is stored in the preference store of a separate workbench plug-in, not this
		// plug-in's.
		IPreferenceStore account = WorkbenchPlugin.getDefault().getPreferenceStore();
		assertEquals(address, account.getString(WorkbenchPlugin.P_IDIGI_HOST_NAME));
		assertEquals("john", account.getString(WorkbenchPlugin.P_IDIGI_LOGIN));
		assertEquals("secret", account.getString(WorkbenchPlugin.P_IDIGI_PASSWORD));
		assertEquals("4097", account.getString(WorkbenchPlugin.P_VENDOR_ID));

		// Finish stops the Getting Started dialog from opening at startup.
		assertTrue(dialog.enabled(IDialogConstants.FINISH_ID));
		dialog.press(IDialogConstants.FINISH_ID);
		assertNull(dialog.getShell());
		assertFalse(IConnectPlugin.getDefault().getPreferenceStore().getBoolean(IConnectPlugin.P_SHOW_GSG_DIALOG));
		IConnectPlugin.getDefault().getPreferenceStore().setToDefault(IConnectPlugin.P_SHOW_GSG_DIALOG);

		// A device that is already in the inventory counts as registered.
		dialog = account("john", "secret", "00:40:9d:12:34:56");
		dialog.press(IDialogConstants.NEXT_ID);
		assertTrue(labels(dialog).contains(NLS.bind(WelcomeMessages.SUCCESS_REGISTRATION_MESSAGE, "00:40:9d:12:34:56")));
		dialog.close();
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndRefresh() {
		// This MAC differs from the one the successful test registers.
		Dialog dialog = account("john", "wrong", "00:40:9d:65:43:21");
		dialog.press(IDialogConstants.NEXT_ID);
		List<String> labels = labels(dialog);
		assertTrue(labels.contains(NLS.bind(WelcomeMessages.ERROR_REGISTRATION_MESSAGE, "00:40:9d:65:43:21")));
		assertTrue(labels.contains("Invalid user name or password\n"));
		assertTrue(refresh(dialog).isEnabled());
		// Refresh asks again and still gets the error.
		refresh(dialog).notifyListeners(SWT.Selection, new Event());
		assertTrue(labels(dialog).contains("Invalid user name or password\n"));
		dialog.close();
	}

	@Test
	public void aMalformedMacKeepsNextDisabled() {
		// Only five groups, so the account page rejects the MAC and Next stays disabled.
		Dialog dialog = account("john", "secret", "00:40:9d:12:34");
		IWizardPage page = dialog.getCurrentPage();
		assertFalse(dialog.enabled(IDialogConstants.NEXT_ID));
		// This page's message has no final period, unlike the preference page's.
		assertEquals("MAC Address 00:40:9d:12:34 has an invalid format. Please, follow this example: 01:23:45:67:89:ab",
				page.getErrorMessage());
		dialog.close();
	}

	@Test
	public void theMenuActionAndFileNewOpenTheWizard() throws Exception {
		assertTrue(PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(IDigiWelcomeWizard.WIZARD_ID)
				.createWizard() instanceof IDigiWelcomeWizard);
		// The action opens the wizard modally; a timer in its event loop checks and closes it.
		String[] title = new String[1];
		// The action's run blocks in the wizard's modal loop. This timer, queued first, fires
		// inside that loop, records the title and closes the wizard so that run returns.
		shell().getDisplay().timerExec(500, () -> {
			for (Shell shell : shell().getDisplay().getShells())
				if (!shell.isDisposed() && shell.getData() instanceof WizardDialog) {
					title[0] = shell.getText();
					((WizardDialog) shell.getData()).close();
				}
		});
		new OpenWelcomePageAction().run(null);
		assertNotNull(title[0]);
		assertEquals(IDigiWelcomeWizard.WIZARD_NAME, title[0]);
	}
}
