/*
 * Runs at workbench early startup and checks whether the connector directory and library directory
 * preferences are set, exist and pass the plug-in's directory checks. If any check fails, a
 * preference dialog is queued on the display thread. Then, if the show-GSG preference is true, the
 * welcome wizard is opened synchronously on that thread. The openDirPage field carries the check
 * result from the startup thread to the queued runnable.
 */
package com.pelviza.iconnect;

import com.pelviza.iconnect.dialogs.IDigiWelcomeWizard;
import com.pelviza.iconnect.preferences.IConnectPreferencePage;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

public class IConnectStartup implements IStartup{

	/** Whether the connector settings preference page has to be opened */
	private boolean openDirPage=false;

	@Override
	public void earlyStartup() {
		checkIDigiConnectorPreferences();
		
		// Show welcome page dialog based on user preferences
		if(IConnectPlugin.getDefault().getPreferenceStore().getBoolean(IConnectPlugin.P_SHOW_GSG_DIALOG)){
			openStartupDialog();
		}
	}

	private void checkIDigiConnectorPreferences() {

		String environmentDir = IConnectPlugin.getDefault()
				.getIDigiConnectorDirPreference();
		
		String iDigiLibraryDir = IConnectPlugin.getDefault().getIDigiLibraryDir();

		// The or-chain short-circuits, so a null or empty path sets the flag before reaching File
		// or the directory tests. For example, an empty library dir sets the flag without touching
		// the disk.
		openDirPage = environmentDir == null
				|| environmentDir.length() == 0
				|| iDigiLibraryDir == null
				|| iDigiLibraryDir.length() == 0
				|| !(new File(environmentDir)).exists()
				|| !IConnectPlugin.isIDigiConnectorDirectory(environmentDir)
				|| !(new File(iDigiLibraryDir)).exists()
				|| !IConnectPlugin.isIDigiLibraryDirectory(iDigiLibraryDir);

		// earlyStartup runs off the UI thread, so the dialog is queued with asyncExec. The flag is
		// already set when the runnable is queued.
		IConnectPlugin.getStandardDisplay().asyncExec(new Runnable() {
			public void run() {
				openPreferencePages();
			}
		});
	}

	/**
	 * Opens the preference page to set the iDigi connector path.
	 */
	private void openPreferencePages() {
		if (! openDirPage){
			return;
		}
		
		PreferenceManager mgr = new PreferenceManager();
		
		if (openDirPage) {
			IPreferencePage page = new IConnectPreferencePage();
			page.setTitle("Set iDigi Connector Settings:");
			IPreferenceNode node = new PreferenceNode("1", page);
			mgr.addToRoot(node);
		}

		Shell shell = IConnectPlugin.getStandardDisplay().getActiveShell();
		PreferenceDialog dialog = new PreferenceDialog(shell, mgr);

		// "1" must match the node id added above so the dialog opens on the connector page.
		dialog.setSelectedNode("1");
		dialog.create();
		dialog.open();
	}
	
	
	private void openStartupDialog(){
		// syncExec blocks the startup thread until the wizard dialog is closed.
		IConnectPlugin.getStandardDisplay().syncExec(new Runnable(){

			@Override
			public void run() {
				IDigiWelcomeWizard wizard = new IDigiWelcomeWizard();
				wizard.init(PlatformUI.getWorkbench(), new StructuredSelection());
				
				// Instantiates the wizard container with the wizard and opens it.
				WizardDialog wDialog = new WizardDialog(IConnectPlugin.getDefault().getWorkbench()
						.getActiveWorkbenchWindow().getShell(), wizard);
				wDialog.create();
				wDialog.setPageSize(450, 400);
				wDialog.open();
				
			}});
	}
}
