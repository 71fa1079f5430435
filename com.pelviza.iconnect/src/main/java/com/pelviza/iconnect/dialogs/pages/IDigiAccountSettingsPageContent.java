/*
 * Builds a settings page for an iDigi account (server, user name, password) and a device MAC
 * address, placed inside a container dialog page. createContents builds the widgets, reads the
 * stored preferences into fields through initSavedValues, copies them into the widgets through
 * loadPageValues, then validates. Every edit runs checkState, and setValid passes the result to
 * the container when it is a wizard page. performApply writes the widget values back to the
 * workbench and plugin preferences. The bold font made in createContents lives until dispose.
 */
package com.pelviza.iconnect.dialogs.pages;

import com.pelviza.iconnect.IConnectPlugin;
import com.pelviza.iconnect.IConnectUIImages;
import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.ui.preferences.IDigiServerPreferencePage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * IDigi Account information wizard page.
 */
public class IDigiAccountSettingsPageContent extends IDigiServerPreferencePage {

	/**
	 * Page whose completeness and messages setValid updates; it is only acted on when it is an
	 * IWizardPage.
	 */
	protected IDialogPage container;
	private Text macText;
	/**
	 * Bold heading font made in createContents and shared by both section titles; this page owns
	 * it and releases it in dispose.
	 */
	private Font bigFont;
	/**
	 * Stored MAC preference, read in initDefaults and pushed into macText by loadPageValues;
	 * checkState uses its own local of the same name.
	 */
	private String mac;

	public IDigiAccountSettingsPageContent(IDialogPage container) {
		this.container = container;
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite workArea = new Composite(parent, SWT.NONE);
		workArea.setLayout(new GridLayout(2, false));
		workArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.GRAB_HORIZONTAL
				| GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL));
		workArea.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		applyDialogFont(workArea);

		// The heading font copies the parent font's first FontData, then forces bold style and a
		// height of 10 points.
		FontData fd = parent.getFont().getFontData()[0];
		fd.setStyle(SWT.BOLD);
		fd.setHeight(10);
		// A Font built here holds a system resource, so dispose must release it.
		bigFont = new Font(IConnectPlugin.getStandardDisplay(), fd);

		createHeader(workArea);

		// Both section builders must run before loadPageValues and checkState, because those read
		// macText and the account widgets.
		addAccountSettings(workArea, false, false);
		addDeviceSettings(workArea);

		// Load, copy into widgets, then validate, so the container shows the right state at once;
		// setting widget text fires the modify listeners, which also revalidate.
		initSavedValues();
		loadPageValues();
		setValid(checkState());

		setControl(workArea);

		// Attaches the workbench help context to the parent composite.
		WorkbenchPlugin.getDefault()
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent, "com.pelviza.workbench.dpdev_idigi_preferences");

		return workArea;
	}

	/**
	 * Creates the header.
	 * 
	 * @param parent
	 *            The parent of the contents.
	 */
	private void createHeader(Composite parent) {
		Composite header = new Composite(parent, SWT.NONE);
		header.setLayout(new GridLayout(2, false));
		header.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		header.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(
				SWT.COLOR_WHITE));

		Label imageLabel = new Label(header, SWT.NONE);
		imageLabel.setImage(IConnectUIImages.getImage(IConnectUIImages.IMG_IMAGE_IDIGI_CLOUD));
		// The image spans two rows of the header's first column, and the description sits beside
		// it with a 20-pixel indent.
		imageLabel.setLayoutData(new GridData(SWT.FILL,
				SWT.TOP,
				false,
				false,
				1,
				2));
		imageLabel.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(
				SWT.COLOR_WHITE));

		Label descriptionLabel = new Label(header, SWT.WRAP);
		descriptionLabel.setText(WelcomeMessages.ACCOUNT_SETTINGS_PAGE_DESC);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalIndent = 20;
		descriptionLabel.setLayoutData(data);
		descriptionLabel.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(
				SWT.COLOR_WHITE));
	}

	/**
	 * Adds to the specified composite the IDigi account information selection composite.
	 * 
	 * @param composite
	 *            The composite where the information will be added.
	 * @param addVendorIDInfo
	 *            Boolean flag to indicate whether to add vendor ID information.
	 * @param addCreateAccountLink
	 *            Boolean flag to indicate whether to add a create account link.
	 */
	protected void addAccountSettings(Composite composite,
			boolean addVendorIDInfo,
			boolean addCreateAccountLink) {
		// Include iDigi server, login name and password information.
		Composite accountSettingsGroup = new Composite(composite, SWT.NONE);
		// Spans both columns of the work area's two-column grid, so labels and fields align in
		// this group's own two columns.
		accountSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		accountSettingsGroup.setLayout(new GridLayout(2, false));
		accountSettingsGroup.setBackground(composite.getBackground());

		Label label = createLabel(accountSettingsGroup, "iDigi Account Settings");
		label.setBackground(composite.getBackground());
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		label.setFont(bigFont);
		// Create iDigi server field
		label = createLabel(accountSettingsGroup, "iDigi Server:");
		label.setBackground(composite.getBackground());
		GridData data = new GridData();
		data.horizontalIndent = 20;
		data.verticalIndent = 5;
		label.setLayoutData(data);
		// Assigns the inherited combo that getiDigiServer and performApply read.
		iDigiServersCombo = new CCombo(accountSettingsGroup, SWT.BORDER);
		iDigiServersCombo.setBackground(composite.getBackground());
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.verticalIndent = 5;
		iDigiServersCombo.setLayoutData(data);
		// Typing in the combo fires a modify event, so validation follows every keystroke.
		iDigiServersCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setValid(checkState());
			}
		});
		// Picking an entry from the drop-down list is caught here as well and revalidates.
		iDigiServersCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setValid(checkState());
			}});
		// Create login field
		label = createLabel(accountSettingsGroup, "User Name:");
		label.setBackground(composite.getBackground());
		data = new GridData();
		data.horizontalIndent = 20;
		label.setLayoutData(data);
		loginText = new Text(accountSettingsGroup, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 200;
		data.grabExcessHorizontalSpace = true;
		loginText.setLayoutData(data);
		loginText.setBackground(composite.getBackground());
		loginText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setValid(checkState());
			}
		});
		// Create password field
		label = createLabel(accountSettingsGroup, "Password:");
		label.setBackground(composite.getBackground());
		data = new GridData();
		data.horizontalIndent = 20;
		label.setLayoutData(data);
		passwordText = new Text(accountSettingsGroup, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 200;
		data.grabExcessHorizontalSpace = true;
		passwordText.setLayoutData(data);
		passwordText.setBackground(composite.getBackground());
		// Only the display is masked; getText still returns the typed password.
		passwordText.setEchoChar('*');
		passwordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setValid(checkState());
			}
		});
	}

	/**
	 * Returns the current iDigi server string typed.
	 * 
	 * @return the current iDigi server string typed.
	 */
	String getiDigiServer() {
		// Surrounding whitespace is dropped here, and so in the stored host. The login and password
		// getters below return text as typed.
		return iDigiServersCombo.getText().trim();
	}

	/**
	 * Returns the current login string typed.
	 * 
	 * @return the current login string typed.
	 */
	String getiDigiLogin() {
		// Returned as typed, with no trimming, unlike the server value.
		return loginText.getText();
	}

	/**
	 * Returns the current password string typed.
	 * 
	 * @return the current password string typed.
	 */
	String getiDigiPassword() {
		// Returned as typed, with no trimming; the stored password keeps any spaces too.
		return passwordText.getText();
	}

	/**
	 * Returns the current device MAC address string typed.
	 * 
	 * @return the current device MAC address string typed.
	 */
	String getDeviceMac() {
		// Untrimmed, while performApply and checkState trim the same text.
		return macText.getText();
	}

	/**
	 * Adds to the specified composite the device selection composite.
	 * 
	 * @param composite
	 *            The composite where the information will be added.
	 */
	protected void addDeviceSettings(Composite composite) {
		// Include device information.
		Composite deviceSettingsGroup = new Composite(composite, SWT.NONE);
		deviceSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		deviceSettingsGroup.setLayout(new GridLayout(2, false));
		deviceSettingsGroup.setBackground(composite.getBackground());

		Label label = createLabel(deviceSettingsGroup, "Device Settings");
		label.setBackground(composite.getBackground());
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		label.setFont(bigFont);
		// Create MAC address field
		label = createLabel(deviceSettingsGroup, "MAC Address:");
		label.setBackground(composite.getBackground());
		GridData data = new GridData();
		data.horizontalIndent = 20;
		data.verticalIndent = 5;
		label.setLayoutData(data);
		macText = new Text(deviceSettingsGroup, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 200;
		data.grabExcessHorizontalSpace = true;
		data.verticalIndent = 5;
		macText.setLayoutData(data);
		macText.setBackground(composite.getBackground());
		macText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setValid(checkState());
			}
		});
	}

	@Override
	protected void initDefaults() {
		// This page always works in host-name mode, and performApply stores the same false value.
		ipSelection = false;
		host = WorkbenchPlugin.getDefault().getIDigiHostNamePreference();
		login = WorkbenchPlugin.getDefault().getIDigiLoginPreference();
		password = WorkbenchPlugin.getDefault().getIDigiPasswordPreference();
		// Turns the stored server-list preference into hostList, which fills the combo and decides
		// whether performApply adds a new server.
		hostList = getHostList(WorkbenchPlugin.getDefault().getIDigiServersListPreference());
		mac = IConnectPlugin.getDefault().getMACAddrPreference();
	}

	@Override
	protected void initSavedValues() {
		// Saved values and defaults both come from the current preferences.
		initDefaults();
	}

	@Override
	protected void loadPageValues() {
		super.loadPageValues();
		// Runs after the inherited load, and setText fires the MAC modify listener, which
		// revalidates.
		macText.setText(mac);
	}

	@Override
	public boolean performOk() {
		// Returns true whatever checkState says; completeness is enforced only through the
		// container's page-complete flag.
		performApply();
		return true;
	}

	@Override
	protected void performApply() {
		// Clears IP selection to match the host-name mode set in initDefaults.
		WorkbenchPlugin.getDefault().setIDigiIPSelectionPreference(false);

		WorkbenchPlugin.getDefault().setIDigiLoginPreference(loginText.getText());
		WorkbenchPlugin.getDefault().setIDigiPasswordPreference(passwordText.getText());

		// The server is stored trimmed, so " host " becomes "host".
		String server = getiDigiServer();
		WorkbenchPlugin.getDefault().setIDigiHostNamePreference(server);
		// A server is added once, by exact string match; adding it to both the local list and the
		// preference keeps them in step.
		if (!hostList.contains(server)) {
			hostList.add(server);
			WorkbenchPlugin.getDefault().addIDigiServerToList(server);
		}
		// Refreshes the combo items so a newly added server appears.
		iDigiServersCombo.setItems(hostList.toArray(new String[hostList.size()]));

		// Stored trimmed, so " 01:23:45:67:89:ab " is saved as "01:23:45:67:89:ab".
		IConnectPlugin.getDefault().setMACAddrPreference(macText.getText().trim());
	}

	/**
	 * Sets the state of the page and its completeness.
	 * 
	 * @param complete
	 *            The page completeness state.
	 */
	public void setValid(boolean complete) {
		if (container instanceof IWizardPage) {
			((WizardPage) container).setPageComplete(complete);
			// When incomplete, the container shows this page's error, with its message as
			// information; when complete, both are cleared.
			if (!complete) {
				((WizardPage) container).setErrorMessage(getErrorMessage());
				((WizardPage) container).setMessage(getMessage(), WizardPage.INFORMATION);
			} else {
				((WizardPage) container).setErrorMessage(null);
				((WizardPage) container).setMessage(null);
			}
		}
	}

	@Override
	public boolean checkState() {
		// The inherited account checks run first, and their error message stays in place if they
		// fail.
		boolean valid = super.checkState();
		if (!valid)
			return valid;

		// Trimmed first, so input that is only whitespace counts as empty.
		String mac = macText.getText().trim();
		if (mac.length() < 1) {
			setErrorMessage("Device MAC Address must be specified");
			return false;
		}
		// matches() must cover the whole string: six two-digit hex pairs joined by colons, in
		// either case. "01:23:45:67:89:ab" passes, while "01-23-45-67-89-ab", "0123456789ab" and
		// "01:23:45:67:89:ab:" fail.
		Pattern p = Pattern.compile("([\\da-fA-F]{2}:){5}[\\da-fA-F]{2}");
		Matcher m = p.matcher(mac);
		if (!m.matches()) {
			setErrorMessage("MAC Address " + mac
					+ " has an invalid format. Please, follow this example: 01:23:45:67:89:ab");
			return false;
		}

		// Replaces any earlier error with the plain page message once every check passes.
		setErrorMessage(null);
		setMessage("iDigi Configuration");
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.DialogPage#dispose()
	 */
	@Override
	public void dispose() {
		// Releases the heading font before the inherited disposal; the font exists only after
		// createContents has run.
		bigFont.dispose();
		super.dispose();
	}

}
