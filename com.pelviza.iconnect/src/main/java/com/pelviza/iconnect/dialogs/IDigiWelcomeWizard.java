/*
 * Runs a three-page getting-started wizard: a welcome page, an account settings page, and a result
 * page that is given the settings page so it can read the values entered there. Finishing is
 * allowed only while the result page is showing. Finishing turns off the startup dialog preference
 * and opens the getting started help. Before the pages are built, the wizard recolors its
 * surrounding dialog white, then sets the shell width to 450 pixels and centers the shell on the
 * primary monitor.
 */
package com.pelviza.iconnect.dialogs;

import com.pelviza.iconnect.IConnectContextIds;
import com.pelviza.iconnect.IConnectPlugin;
import com.pelviza.iconnect.dialogs.pages.IDigiAccountSettingsPage;
import com.pelviza.iconnect.dialogs.pages.IDigiAccountWelcomePage;
import com.pelviza.iconnect.dialogs.pages.IDigiResultPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class IDigiWelcomeWizard extends Wizard implements INewWizard {
	
	public static final String					WIZARD_ID						= "com.pelviza.iconnect.wizards.welcome";					//$NON-NLS-1$
	
	public static final String					WIZARD_NAME						= "Getting Started with the iDigi Connector for MQX\u2122";		//$NON-NLS-1$
	
	
	protected IDigiAccountWelcomePage 			createAccountPage;
	protected IDigiAccountSettingsPage				accountSettingsPage;
	protected IDigiResultPage							reviewPage;

	/**
	 * Constructor
	 */
	public IDigiWelcomeWizard() {
		super();
		// Hook that runs before the pages are created; it does nothing here, so subclasses may
		// override it.
		initializeDefaultPageImageDescriptor();
		
		createAccountPage = new IDigiAccountWelcomePage(
				IDigiAccountWelcomePage.PAGE_NAME,
				IDigiAccountWelcomePage.PAGE_TITLE,
				IDigiAccountWelcomePage.PAGE_DESCRIPTION,
				IConnectContextIds.CREATE_IDIGI_ACCOUNT);
		
		accountSettingsPage = new IDigiAccountSettingsPage(IDigiAccountSettingsPage.PAGE_NAME,
				IDigiAccountSettingsPage.PAGE_TITLE,
				IDigiAccountSettingsPage.PAGE_DESCRIPTION,
				IConnectContextIds.IDIGI_ACCOUNT_SETTINGS);
		
		// The result page gets the settings page itself, whose package-level getters expose the
		// server, login, password and device MAC entered there.
		reviewPage = new IDigiResultPage(IDigiResultPage.PAGE_NAME,
				IDigiResultPage.PAGE_TITLE,
				IDigiResultPage.PAGE_DESCRIPTION,
				accountSettingsPage,
				IConnectContextIds.IDIGI_AUTO_REGISTRATION);

		setNeedsProgressMonitor(false);
		setWindowTitle(IDigiWelcomeWizard.WIZARD_NAME);
	}
	
	@Override
	public void addPages() {
		// Pages appear in the order they are added: welcome, then settings, then result.
		addPage(createAccountPage);
		addPage(accountSettingsPage);
		addPage(reviewPage);
	}
	
	protected void initializeDefaultPageImageDescriptor() {
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
	@Override
	public boolean performFinish() {
		// After finishing, the startup dialog no longer opens on its own; its checkbox reads this
		// same preference.
		IConnectPlugin.getDefault().getPreferenceStore().
			setValue(IConnectPlugin.P_SHOW_GSG_DIALOG, false);
		
		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(
			"/com.pelviza.iconnect.doc/html/gs_introduction.html");	//$NON-NLS-1$
		
		return true;
	}
	
	@Override
	public boolean canFinish() {
		// Finish stays disabled on the earlier pages even when they are complete; on the result
		// page the usual rule that every page is complete still applies.
		if (!getContainer().getCurrentPage().equals(reviewPage))
			return false;
		return super.canFinish();
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		// Walks four levels up from the page container and whitens everything under it; because
		// this runs before the pages are created, page controls are not touched by this pass.
		changeColor(pageContainer.getParent().getParent().getParent().getParent());
		super.createPageControls(pageContainer);
		
		// change default shell size
		getShell().setSize(getShell().computeSize(450, SWT.DEFAULT));
		
		Display display = IConnectPlugin.getDefault().getWorkbench().getDisplay();
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds ();
		Rectangle rect = getShell().getBounds ();
		// For a primary monitor at 0,0 of 1920x1080 and a 450x600 shell, x = (1920-450)/2 = 735
		// and y = (1080-600)/2 = 240.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		getShell().setLocation (x, y);

	}
	
	/**
	 * Recursively gives composites, labels and buttons a white background; other controls keep
	 * their color, but the children of every composite are still visited.
	 */
	private void changeColor(Control control) {
		Color white = IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE);
		if ((control instanceof Composite) ||
				(control instanceof Label) ||
				(control instanceof Button)) {
			control.setBackground(white);
		}
		if (control instanceof Composite) {
			Control[] ctrls = ((Composite)control).getChildren();
			for (Control c: ctrls) {
				changeColor(c);
			}
		}
	}
}
