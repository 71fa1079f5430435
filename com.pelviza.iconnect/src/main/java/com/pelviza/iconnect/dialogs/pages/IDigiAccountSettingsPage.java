package com.pelviza.iconnect.dialogs.pages;

import com.pelviza.iconnect.IConnectPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page which allows the user to enter iDigi's account configuration.
 */
public class IDigiAccountSettingsPage extends WizardPage {

	// Constants
	public static final String					PAGE_TITLE							= WelcomeMessages.IDIGI_CONNECTOR_FOR_MQX;
	/**
	 * Same text as the description the wizard passes in, used when null is given.
	 */
	public static final String					PAGE_DESCRIPTION					= WelcomeMessages.GS_IDIGI_MQX + "\u2122";
	public static final String					PAGE_NAME							= "iDigi Account Configuration";

	// Variables
	private Composite							workArea;

	private String								contextHelpID;

	// Pages & dialogs
	private IDigiAccountSettingsPageContent		accountSettingsPage;

	/**
	 * Creates a new iDigi account settings wizard page with the specified page name, the title and the description of the page.
	 * 
	 * @param pageName
	 *            the page name, or <code>null</code> if none.
	 * 
	 * @param title
	 *            the page's title, or <code>null</code> if none.
	 * @param description
	 *            the page's description, or <code>null</code> if none.
	 * @param contextHelpID
	 *            the context help identifier.
	 * 
	 */
	public IDigiAccountSettingsPage(String pageName, String title, String description, String contextHelpID) {

		// The page name is passed through unchanged. A null title or description falls back to the
		// constants above.
		super(pageName);

		this.contextHelpID = contextHelpID;


		if (title != null) {
			setTitle(title);
		}
		else {
			setTitle(PAGE_TITLE);
		}

		if (description != null) {
			setDescription(description);
		}
		else {
			setDescription(PAGE_DESCRIPTION);
		}

		// Created before any control exists, so storeValues and the getters always have a
		// delegate, even if the page was never shown.
		accountSettingsPage = new IDigiAccountSettingsPageContent(this);
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl( org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {

		// Must precede createContents so the content can convert dialog units to pixels.
		initializeDialogUnits(parent);

		// Define the page area.
		workArea = new Composite(parent, SWT.NONE);
		workArea.setLayout(new GridLayout(1, true));
		workArea.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
		workArea.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));

		// Create page contents.
		accountSettingsPage.createContents(workArea);

		// Set the page complete.
		setPageComplete(validatePage());

		// Show the correct dialog font.
		Dialog.applyDialogFont(parent);

		// Add contextual help.
		addHelpContext(workArea);

		// The page is marked complete or incomplete from checkState before the control is set. The
		// second validatePage call below discards its result.
		setControl(workArea);

		// Check page.
		validatePage();
	}

	/**
	 * Attaches the contextual help information to the specified composite.
	 * 
	 * @param parent
	 *            the parent composite.
	 */
	protected void addHelpContext(Composite parent) {
		IConnectPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, contextHelpID);
	}

	/**
	 * Validates the contents of the page.
	 * 
	 * @return true if the contents of the page are correct and false otherwise.
	 */
	private boolean validatePage() {
		
		return accountSettingsPage.checkState();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// workArea is focused on both show and hide, so createControl must have run first. The
		// content is only told when the page becomes visible.
		workArea.setFocus();
		if (visible)
			accountSettingsPage.setVisible(visible);
	}

	/**
	 * Releases the content once its controls were created.
	 */
	@Override
	public void dispose() {
		if (workArea != null)
			accountSettingsPage.dispose();
		super.dispose();
	}

	/**
	 * Stores all contents of the page.
	 */
	public void storeValues () {
		accountSettingsPage.performOk();
	}

	/* ***********************************
	 * Auto-Registration page.
	 *************************************/

	String getiDigiServer() {
		// Package-private accessors for the result page in this package. They return whatever the
		// content currently holds.
		return accountSettingsPage.getiDigiServer();
	}
	
	String getiDigiLogin() {
		return accountSettingsPage.getiDigiLogin();
	}
	
	String getiDigiPassword() {
		return accountSettingsPage.getiDigiPassword();
	}
	
	String getDeviceMac() {
		return accountSettingsPage.getDeviceMac();
	}

}
