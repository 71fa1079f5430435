/*
 * STAND-IN: part of the stand-in for com.pelviza.workbench, a separate plug-in of the maker that
 * cannot be had. It holds only the members that the iDigi Connector for MQX plug-in calls.
 */
package com.pelviza.workbench.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Preference page base with the widget helpers of the workbench preference pages. Each widget
 * takes one cell of the parent's grid layout.
 */
public abstract class AbstractWorkbenchProperties extends PreferencePage {

	protected Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		return label;
	}

	protected Text createTextField(Composite parent, int style) {
		Text text = new Text(parent, style);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}

	/**
	 * Creates a button that opens a directory dialog; the chosen folder goes into the text field.
	 */
	protected Button createBrowseButton(Composite parent, final String title, final Text field) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(field.getShell());
				dialog.setText(title);
				dialog.setFilterPath(field.getText());
				String dir = dialog.open();
				if (dir != null)
					field.setText(dir);
			}
		});
		return button;
	}

	protected Button createRadioButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		return button;
	}

	protected Combo createCombo(Composite parent, int style) {
		Combo combo = new Combo(parent, style);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return combo;
	}
}
