/*
 * Workbench window action delegate that builds a new welcome wizard and opens it in a dialog each
 * time run is called. The dispose, init and selectionChanged methods do nothing, so no window or
 * selection state is kept between runs.
 */
package com.pelviza.iconnect.actions;

import com.pelviza.iconnect.IConnectPlugin;
import com.pelviza.iconnect.dialogs.IDigiWelcomeWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class OpenWelcomePageAction implements IWorkbenchWindowActionDelegate {

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void run(IAction action) {
		IDigiWelcomeWizard wizard = new IDigiWelcomeWizard();
		// An empty selection is passed, so the wizard starts with no workbench context.
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection());
		// Instantiates the wizard container with the wizard and opens it.
		WizardDialog wDialog = new WizardDialog(IConnectPlugin.getDefault()
				.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		wDialog.create();
		wDialog.setPageSize(450, 400);
		// The call blocks until the dialog is closed.
		wDialog.open();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
