/*
 * STAND-IN: part of the stand-in for com.pelviza.workbench, a separate plug-in of the maker that
 * cannot be had. It holds only the members that the iDigi Connector for MQX plug-in calls.
 */
package com.pelviza.workbench.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * Composite holding a link to the iDigi account sign-up page; the clicked address opens in the
 * system browser.
 */
public class IDigiAccountLinkComposite extends Composite {

	public IDigiAccountLinkComposite(Composite parent, int span, String text, int indent) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, span, 1);
		data.horizontalIndent = indent;
		setLayoutData(data);
		setBackground(parent.getBackground());
		Link link = new Link(this, SWT.NONE);
		link.setText(text);
		link.setBackground(parent.getBackground());
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Program.launch(e.text);
			}
		});
	}
}
