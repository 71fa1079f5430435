package com.pelviza.iconnect.dialogs.pages;

import com.pelviza.iconnect.IConnectPlugin;
import com.pelviza.iconnect.IConnectUIImages;
import com.pelviza.workbench.ui.IDigiAccountLinkComposite;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * iDigi Connector welcoming page.
 */
public class IDigiAccountWelcomePage extends WizardPage {

	/**
	 * Page name and title are the same string. The description appends the trademark sign U+2122.
	 */
	public static final String PAGE_TITLE = WelcomeMessages.IDIGI_CONNECTOR_FOR_MQX;
	public static final String PAGE_DESCRIPTION = WelcomeMessages.GS_IDIGI_MQX + "\u2122";
	public static final String PAGE_NAME = WelcomeMessages.IDIGI_CONNECTOR_FOR_MQX;

	private Composite workArea;
	private String contextHelpID;
	private Font boldFont;
	private Font italicFont;
	private Font questionFont;

	/**
	 * Creates a new iDigi Connector welcoming wizard page.
	 * 
	 * @param pageName
	 *            The wizard name/id.
	 * @param title
	 *            The title of the page.
	 * @param description
	 *            The description of the page.
	 * @param contextHelpID
	 *            The context ID of this page.
	 */
	public IDigiAccountWelcomePage(String pageName, String title, String description,
			String contextHelpID) {
		super(pageName);
		this.contextHelpID = contextHelpID;
		// A null title or description falls back to the constants above.
		if (title != null)
			setTitle(title);
		else
			setTitle(IDigiAccountWelcomePage.PAGE_TITLE);
		if (description != null)
			setDescription(description);
		else
			setDescription(IDigiAccountWelcomePage.PAGE_DESCRIPTION);
	}

	/**
	 * Creates the wizard page components.
	 * 
	 * @param parent
	 *            The parent of this page.
	 * @see WizardPage#createControl(Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		// Fonts come from the parent's first FontData. SWT copies the data when a Font is built,
		// so changing fd afterwards leaves earlier fonts unchanged. boldFont keeps the parent's
		// height; questionFont is bold at 10 points.
		FontData fd = parent.getFont().getFontData()[0];
		fd.setStyle(SWT.BOLD);
		boldFont = new Font(getShell().getDisplay(), fd);
		fd.setHeight(10);
		questionFont = new Font(getShell().getDisplay(), fd);
		// Read the parent font again so the italic font does not inherit the bold style and
		// 10-point height set above.
		fd = parent.getFont().getFontData()[0];
		fd.setStyle(SWT.ITALIC);
		italicFont = new Font(getShell().getDisplay(), fd);

		workArea = new Composite(parent, SWT.NONE);
		workArea.setLayout(new GridLayout(1, true));
		workArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.GRAB_HORIZONTAL
				| GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL));
		workArea.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(
				SWT.COLOR_WHITE));

		createHeader(workArea);

		createComponents(workArea);

		// Runs after every child exists so the dialog font reaches all of them.
		Dialog.applyDialogFont(parent);
		addHelpContext(workArea);

		// This page has no inputs, so it starts with no messages and is always complete.
		setErrorMessage(null);
		setMessage(null);
		setControl(workArea);
		validatePage();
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
		imageLabel.setImage(IConnectUIImages.getImage(IConnectUIImages.IMG_IMAGE_IDIGI_FREESCALE));
		// Spans two rows so the description and version labels stack to the right of the image.
		imageLabel.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL,
				false,
				false,
				1,
				2));
		imageLabel.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(
				SWT.COLOR_WHITE));

		Label descriptionLabel = new Label(header, SWT.WRAP);
		descriptionLabel.setText(WelcomeMessages.WELCOME_PAGE_DESC);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalIndent = 20;
		descriptionLabel.setLayoutData(data);
		descriptionLabel.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(
				SWT.COLOR_WHITE));

		Label versionLabel = new Label(header, SWT.WRAP);
		versionLabel.setText(WelcomeMessages.IDIGI_CONNECTOR_FOR_MQX + "\u2122");
		versionLabel.setFont(boldFont);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalIndent = 20;
		versionLabel.setLayoutData(data);
		versionLabel.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(
				SWT.COLOR_WHITE));
	}

	/**
	 * Creates the components (create account link and help link).
	 * 
	 * @param parent
	 *            The parent of the components.
	 */
	private void createComponents(Composite parent) {

		// Create account sign in panel
		Composite createAccountComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 30;
		layout.marginLeft = 10;
		createAccountComposite.setLayout(layout);
		createAccountComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.GRAB_HORIZONTAL
				| GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_VERTICAL));
		createAccountComposite.setBackground(IConnectPlugin.getStandardDisplay()
				.getSystemColor(SWT.COLOR_WHITE));

		Label label = new Label(createAccountComposite, SWT.WRAP);
		label.setText(WelcomeMessages.WELCOME_PAGE_CONTENTS);
		label.setFont(boldFont);
		label.setBackground(parent.getBackground());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalIndent = 5;
		data.verticalIndent = 20;
		label.setLayoutData(data);

		// Sign-up link added to the same single-column panel.
		new IDigiAccountLinkComposite(createAccountComposite,
				1,
				WelcomeMessages.IDIGI_LINK_TEXT,
				5);

		Link iDigiHelpLink = new Link(createAccountComposite, SWT.NONE);
		iDigiHelpLink.setBackground(parent.getBackground());
		iDigiHelpLink.setFont(italicFont);
		iDigiHelpLink.setText("If you need help creating an account, follow the steps "
				+ "outlined in the <a href=\"http://docs.example/support/documentation/html/90002178/\">"
				+ "iDigi Account Creation Guide</a>."); //$NON-NLS-1$
		iDigiHelpLink.setEnabled(true);
		iDigiHelpLink.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		iDigiHelpLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// For an SWT Link, e.text is the href of the clicked anchor. It opens in the
				// system's default handler.
				Program.launch(e.text);
			}
		});
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalIndent = 5;
		data.verticalIndent = 20;
		// Replaces the layout data set on the link above, adding the indents.
		iDigiHelpLink.setLayoutData(data);
	}

	/**
	 * Adds specific context help to the page components.
	 * 
	 * @param parent
	 *            The component parent.
	 * @see WizardPage
	 */
	protected void addHelpContext(Composite parent) {
		IConnectPlugin.getDefault()
				.getWorkbench()
				.getHelpSystem()
				.setHelp(parent, contextHelpID);
	}

	/**
	 * Checks the validation state of the page.
	 * <p>
	 * After invoking this method, the wizard message appears corresponding
	 * to the next page and the next button is enabled.
	 * </p>
	 * @return {@code true} if the page is valid, {@code false} otherwise.
	 */
	private boolean validatePage() {
		// Set message to null, next page will set error messages if necessary.
		setErrorMessage(null);
		// Mark the page complete to refresh page controls (next button).
		setPageComplete(true);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Called on both show and hide. Focus goes to the work area itself, not a child control.
		workArea.setFocus();
	}

	/*
	 * (non-Jdoc)
	 * 
	 * @see org.eclipse.jface.dialogs.DialogPage#dispose()
	 */
	@Override
	public void dispose() {
		// Releases the three fonts created in createControl.
		boldFont.dispose();
		italicFont.dispose();
		questionFont.dispose();
		super.dispose();
	}
}
