package com.pelviza.iconnect.models;

import com.pelviza.iconnect.IConnectPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class represents an iDigi Eclipse Plug-in Welcome page element.
 * 
 */
public class WelcomeElement {
	
	/**
	 * Class constructor. Instantiates a new object of type WelcomeElement with
	 * the given parameters.
	 * 
	 * @param parent The composite reference.
	 * @param title The Welcome element title.
	 * @param message The message associated with the Welcome element.
	 * @param icon The Welcome element clickable icon.
	 * 
	 * @see Composite
	 * @see String
	 * @see Image
	 */
	public WelcomeElement(Composite parent, String title, String message, Image icon) {
		// The single-argument form uses one column, so the element fills one cell of the parent's
		// grid.
		this(parent, title, message, 1, icon);
	}

	/**
	 * Class constructor. Instantiates a new object of type WelcomeElement with
	 * the given parameters.
	 * 
	 * @param parent The composite reference.
	 * @param title The Welcome element title.
	 * @param message The message associated with the Welcome element.
	 * @param numColumns The number of columns to use for this Welcome element.
	 * @param icon The Welcome element clickable icon.
	 * 
	 * @see Composite
	 * @see String
	 * @see Image
	 */
	public WelcomeElement(Composite parent, String title, String message, int numColumns, Image icon) {
		// Only the first FontData of the parent font is read, so the parent font must have at
		// least one entry; bold is set on it before the new font is built.
		FontData fd = parent.getFont().getFontData()[0]; 
		fd.setStyle(SWT.BOLD);
		Font boldFont = new Font(IConnectPlugin.getStandardDisplay(), fd); 
		Composite main = new Composite(parent, SWT.NONE);
		main.addDisposeListener(e -> boldFont.dispose());
		// Two columns: the icon sits in the first, and the title and message are stacked in the
		// second.
		main.setLayout(new GridLayout(2, false));
		main.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
		// Grabs extra width and spans numColumns columns of the parent, so the parent must use a
		// GridLayout.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1);
		data.horizontalIndent = 24;
		main.setLayoutData(data);
		
		// Icon.
		Button imageButton = new Button(main, SWT.PUSH);
		imageButton.setImage(icon);
		imageButton.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		// A vertical span of two keeps the icon beside both the title and the message rows.
		data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 2);
		imageButton.setLayoutData(data);
		imageButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clicking the icon does nothing unless a subclass overrides executeAction.
				executeAction();
			}
		});
		
		// Title.
		Label titleLabel = new Label(main, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		data.horizontalIndent = 10;
		titleLabel.setText(title);
		titleLabel.setLayoutData(data);
		titleLabel.setFont(boldFont);
		// White to match the composite background, so the label does not show the default colour.
		titleLabel.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		// Message.
		Label messageLabel = new Label(main, SWT.WRAP);
		data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		data.horizontalIndent = 10;
		messageLabel.setText(message);
		messageLabel.setLayoutData(data);
		messageLabel.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
	}
	
	/**
	 * Executes the action associated with this Welcome element.
	 * <p>This method should be overridden.</p>
	 */
	public void executeAction() {
	}
}
