/*
 * Shows a wizard page that registers the account page's device to the configured server and
 * fetches a vendor ID, then shows either a success or an error message, plus the vendor ID when
 * there is one. createControl builds the header once, with an image, a description and a Refresh
 * button. setVisible and the Refresh button call refresh, which runs the requests, replaces
 * baseComposite, fills it through updateInformation and stores the values. registerDevice and
 * requestForVendorID decide whether requests are needed by comparing the account page's current
 * values with copies taken in getPreviousPage. The first showing always forces both requests.
 */
package com.pelviza.iconnect.dialogs.pages;

import com.pelviza.iconnect.IConnectPlugin;
import com.pelviza.iconnect.IConnectUIImages;
import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.rciutils.iDigiConnection;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class IDigiResultPage extends WizardPage {

	// CONSTANTS
	public static final String PAGE_TITLE = WelcomeMessages.IDIGI_CONNECTOR_FOR_MQX;
	/**
	 * The description is the message text followed by the trademark sign U+2122.
	 */
	public static final String PAGE_DESCRIPTION = WelcomeMessages.GS_IDIGI_MQX + "\u2122";

	public static final String PAGE_NAME = "iDigi Registration Result";

	// VARIABLES
	private IDigiAccountSettingsPage accountWizardPage = null;
	private Composite workArea;

	private Composite baseComposite;
	private Button refreshButton;

	// Request information
	private String vendorID, vendorError, registerError;

	private String contextHelpID;

	/**
	 * Makes the first showing in setVisible send both requests, whatever registerDevice and
	 * requestForVendorID would decide.
	 */
	private boolean firstTime = true;

	/**
	 * iDigiServer, login, password and mac are snapshots taken in getPreviousPage. They stay null
	 * until then, and while null, registerDevice and requestForVendorID ask for new requests.
	 */
	private String iDigiServer;

	private String login;

	private String password;

	private String mac;

	// Font
	private Font bigFont, boldFont, italicFont;

	/**
	 * Constructor for IDigiResultPage.
	 * @param contextHelpID The context to show when requiring information.
	 * @param accountWizardPage The iDigi account page.
	 */
	public IDigiResultPage(String pageName, String title, String description, IDigiAccountSettingsPage accountWizardPage, 
			String contextHelpID) {
		super(pageName);
		this.accountWizardPage  = accountWizardPage;
		this.contextHelpID = contextHelpID;
		if (title != null)
			setTitle(title);
		else
			setTitle(PAGE_TITLE);
		if (description != null)
			setDescription(description);
		else
			setDescription(PAGE_DESCRIPTION);

		firstTime = true;
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		// The same FontData is reused, so bigFont is bold at height 10. It is re-read from the
		// parent below so that italicFont is not also bold.
		FontData fd = parent.getFont().getFontData()[0];
		fd.setStyle(SWT.BOLD);
		boldFont = new Font(getShell().getDisplay(), fd);
		fd.setHeight(10);
		bigFont = new Font(IConnectPlugin.getStandardDisplay(), fd);
		fd = parent.getFont().getFontData()[0];
		fd.setStyle(SWT.ITALIC);
		italicFont = new Font(IConnectPlugin.getStandardDisplay(), fd);

		workArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		workArea.setLayout(layout);
		workArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		workArea.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));

		createHeader(workArea);

		//Create base fields composite.
		createBaseComposite(workArea);

		Dialog.applyDialogFont(parent);
		addHelpContext(workArea);
		setControl(workArea);
		// The page is complete from the start, because validatePage never reports an error.
		validatePage();
	}

	//Create the composite containing the contents of the page.
	private void createBaseComposite(Composite parent) {
		baseComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		baseComposite.setLayout(layout);
		baseComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		baseComposite.setBackground(parent.getBackground());

		baseComposite.update();
		baseComposite.layout();
		baseComposite.redraw();
	}

	private void createHeader(Composite parent) {
		Composite headerComposite = new Composite(parent, SWT.NONE);
		headerComposite.setLayout(new GridLayout(2, false));
		headerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		headerComposite.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));

		Label imageLabel = new Label(headerComposite, SWT.NONE);
		imageLabel.setImage(IConnectUIImages.getImage(IConnectUIImages.IMG_IMAGE_IDIGI_GO));
		// The image spans two rows of the two-column grid, so the description fills the second
		// column of row one and the Refresh button the second column of row two.
		imageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));
		imageLabel.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));

		Label descriptionLabel = new Label(headerComposite, SWT.WRAP);
		descriptionLabel.setText(WelcomeMessages.REVIEW_PAGE_DESC);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalIndent = 20;
		descriptionLabel.setLayoutData(data);
		descriptionLabel.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));

		createRefreshButtonComposite(headerComposite, 2);
	}

	/**
	 * Builds a titled section: a two-column composite spanning two parent columns, headed by a
	 * label in bigFont. Callers add their rows below the title.
	 */
	private Composite createComposite(Composite parent, String text) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		comp.setLayout(new GridLayout(2, false));
		comp.setBackground(parent.getBackground());
		
		Label label = new Label(comp, SWT.LEFT);	// NOT CENTER!
		label.setText(text);
		label.setBackground(parent.getBackground());
		label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		label.setFont(bigFont);
		
		return comp;
	}
	
	/*
	 * Composite to inform of registration result (success)
	 */
	private void createRegisterInfoComposite(Composite parent) {
		
		Composite registerReviewComp = createComposite(parent, "Registration result");
		
		Label registerLabel = new Label(registerReviewComp, SWT.NONE);
		registerLabel.setBackground(parent.getBackground());
		GridData data = new GridData();
		data.horizontalIndent = 20;
		data.verticalIndent = 5;
		data.horizontalSpan = 2;
		registerLabel.setLayoutData(data);
		// NLS.bind puts the account page's current MAC into the message's first placeholder.
		registerLabel.setText(NLS.bind(WelcomeMessages.SUCCESS_REGISTRATION_MESSAGE, accountWizardPage.getDeviceMac()));

	}

	/*
	 * Composite to show the vendor ID.
	 */
	private void createVendorIDComposite(Composite parent) {
		
		Composite vendorIDComp = new Composite(parent, SWT.NONE);
		vendorIDComp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		vendorIDComp.setLayout(new GridLayout(2, false));
		vendorIDComp.setBackground(parent.getBackground());
		
		Label label = new Label(vendorIDComp, SWT.NONE);
		label.setBackground(parent.getBackground());
		GridData data = new GridData();
		data.horizontalIndent = 20;
		label.setLayoutData(data);
		label.setText("Vendor ID:");

		Text vendorIDText = new Text(vendorIDComp, SWT.SINGLE | SWT.READ_ONLY | SWT.LEFT | SWT.FLAT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		data.grabExcessHorizontalSpace = true;
		vendorIDText.setLayoutData(data);
		vendorIDText.setBackground(parent.getBackground());
		// updateInformation calls this only when vendorID is non-empty, so the text is never set
		// to null here.
		vendorIDText.setText(vendorID);
	}

	/*
	 * Composite to inform of registration result (error)
	 */
	private void createRegisterErrorComposite(Composite parent) {
		
		Composite registerReviewComp = createComposite(parent, "Registration result");

		Label errorLabel = new Label(registerReviewComp, SWT.WRAP);
		errorLabel.setText(NLS.bind(WelcomeMessages.ERROR_REGISTRATION_MESSAGE, accountWizardPage.getDeviceMac()));
		errorLabel.setBackground(parent.getBackground());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 20;
		data.verticalIndent = 5;
		data.horizontalSpan = 2;
		errorLabel.setLayoutData(data);
		errorLabel.setForeground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_DARK_RED));
		errorLabel.setFont(boldFont);
		
		// The detail line is added only for a non-empty error. Its trailing newline leaves a blank
		// line below it.
		if (registerError != null && registerError.length() > 0) {
			Label detailError = new Label(registerReviewComp, SWT.WRAP);
			detailError.setText(registerError + "\n");
			detailError.setBackground(parent.getBackground());
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalIndent = 20;
			data.horizontalSpan = 2;
			detailError.setLayoutData(data);
			detailError.setForeground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_DARK_RED));
			detailError.setFont(italicFont);
		}

	}
	
	//Create refresh button
	private void createRefreshButtonComposite(Composite parent, int numColumns) {
		refreshButton = new Button(parent, SWT.PUSH);
		refreshButton.setBackground(parent.getBackground());
		refreshButton.setText("Refresh");
		// Because of short-circuit evaluation, requestForVendorID runs only when registerDevice
		// returns false. This starting state lasts only until the first refresh, because
		// updateInformation sets it again afterwards.
		refreshButton.setEnabled(registerDevice() || requestForVendorID());
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Both flags are computed before refresh runs. With an unchanged account and a
				// stored vendor ID, both are false, so only the result area is rebuilt.
				refresh(registerDevice(), requestForVendorID());
				setPageComplete(validatePage());
			}
		});
		GridData data = new GridData(SWT.LEFT, SWT.BOTTOM, true, false);
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		Point minSize = refreshButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// The button is at least the standard JFace button width, but wider if its text needs it.
		data.widthHint = Math.max(widthHint, minSize.x);
		data.horizontalIndent = 20;
		refreshButton.setLayoutData(data);	
	}

	protected void addHelpContext(Composite parent) {
		IConnectPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, contextHelpID);
	}

	/**
	 * Clears any error and marks the page complete, and always returns true, so the page never
	 * blocks the wizard.
	 */
	private boolean validatePage() {
		setErrorMessage(null);
		setPageComplete(true);
		return true;
	}

	/*
	 * @see WizardPage.setVisible
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (workArea != null)
				workArea.setFocus();
			// Later showings send only the requests that registerDevice and requestForVendorID
			// still find necessary.
			if (firstTime) {
				//We must force request the first time.
				refresh(true, true);
				firstTime = false;
			} else
				refresh(registerDevice(), requestForVendorID());
			setPageComplete(validatePage());
		}
	}

	private void disposeBaseComposite() {
		if (baseComposite != null && !baseComposite.isDisposed())
			baseComposite.dispose();
	}
	
	/**
	 * The order matters. The page stays incomplete while requests run, and the requests must
	 * finish before the rebuild, because updateInformation reads vendorID and registerError. The
	 * new baseComposite is added as the last child of workArea, so it appears below the header.
	 */
	private void refresh(boolean registerDevice, boolean getVendorID) {
		setPageComplete(false);
		performiDigiRequests(registerDevice, getVendorID);
		disposeBaseComposite();
		createBaseComposite(workArea);

		updateInformation();
		refreshBaseComposite();

		storeValues();
	}

	private void refreshBaseComposite() {
		// The parent is laid out first so that the recreated composite gets a size before its own
		// children are laid out.
		baseComposite.getParent().layout();
		baseComposite.layout(true);
		baseComposite.update();
		baseComposite.redraw();
	}

	private void updateInformation() {

		// Both flags are local; vendorError here shadows the field and is not read from it. For
		// example, registerError "timeout" with an empty vendorID shows the error section and no
		// vendor ID row, and enables Refresh.
		boolean regError = registerError != null && registerError.length() > 0;
		boolean vendorError = vendorID == null || vendorID.length() == 0;
		
		//Show register information
		if (!regError) 
			createRegisterInfoComposite(baseComposite);
		else
			createRegisterErrorComposite(baseComposite);
		
		//Show vendor ID.
		if (!vendorError) {
			createVendorIDComposite(baseComposite);
		}
		
		// Refresh stays enabled only while registration failed or no vendor ID was obtained.
		refreshButton.setEnabled(regError || vendorError);

	}

	private void performiDigiRequests(final boolean registerDevice, final boolean getVendorID) {

		// Resetting first means that when no request runs, registerError is empty and success is
		// shown, while vendorID keeps its earlier value.
		vendorError = "";
		registerError = "";

		if (!registerDevice && !getVendorID)
			return;

		final String server = accountWizardPage.getiDigiServer();
		final String login = accountWizardPage.getiDigiLogin();
		final String password =  accountWizardPage.getiDigiPassword();
		final String mac = accountWizardPage.getDeviceMac();
		
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) {
				monitor.beginTask("Registering device to '" + server + "'...", IProgressMonitor.UNKNOWN);
				iDigiConnection idigiCon = new iDigiConnection(server, login, password, 10);
				if (getVendorID) {
					monitor.subTask("Getting Vendor ID...");
					// Clears any earlier vendor ID before the call replaces it with the server's
					// answer.
					vendorID = ""; //$NON-NLS-1$
					vendorID = idigiCon.getVendorID();
					vendorError = idigiCon.getErrorMessage();
				}
				if (registerDevice) {
					monitor.subTask("Adding " + mac + " device to your iDigi inventory...");
					String deviceID = iDigiConnection.getDeviceID(mac);			
					registerError = idigiCon.registerDevice(deviceID, true);
					// A server reply that the device is already registered is treated as success.
					if (registerError != null && registerError.equals("Device already registered"))
						registerError = null;
				}
				monitor.done();
			}
		};

		// Runs on the UI thread and blocks until the requests end. The progress service forks the
		// runnable off the UI thread and it cannot be cancelled. A request that throws is shown as
		// the registration error.
		IConnectPlugin.getStandardDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				try {
					PlatformUI.getWorkbench().getProgressService().run(true, false, runnable);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					// The exception's cause text becomes the registration error, so the error
					// section shows it.
					registerError = e.getCause().toString();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});


	}

	/**
	 * Releases the three fonts created in createControl before the superclass disposes the page.
	 */
	public void dispose() {
		boldFont.dispose();
		italicFont.dispose();
		bigFont.dispose();
		super.dispose();
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Takes a snapshot of the account page's current values whenever the previous page is
		// requested. registerDevice and requestForVendorID later compare against this snapshot to
		// detect changes.
		iDigiServer = accountWizardPage.getiDigiServer();
		login = accountWizardPage.getiDigiLogin();
		password = accountWizardPage.getiDigiPassword();
		mac = accountWizardPage.getDeviceMac();
		return super.getPreviousPage();
	}
	
	/**
	 * Saves the account page's values, and saves the vendor ID as a workbench preference only when
	 * it is non-empty.
	 */
	public void storeValues() {
		accountWizardPage.storeValues();
		if (vendorID != null && vendorID.length() > 0)
			WorkbenchPlugin.getDefault().setVendorIDPreference(vendorID);
	}
	
	/**
	 * Returns false if any account value is missing. It returns true if no snapshot exists yet or
	 * the server, login or password differs from it. Otherwise it returns true only while no
	 * vendor ID is held. For example, an unchanged account with vendorID "A1" returns false.
	 */
	public boolean requestForVendorID() {
		if (accountWizardPage.getiDigiServer() == null ||
				accountWizardPage.getiDigiPassword() == null ||
				accountWizardPage.getiDigiLogin() == null)
			return false;
		
		//No previous account values stored yet.
		if (iDigiServer == null || login == null ||
				password == null)
			return true;
		
		if (!iDigiServer.equals(accountWizardPage.getiDigiServer()) ||
				!login.equals(accountWizardPage.getiDigiLogin()) ||
				!password.equals(accountWizardPage.getiDigiPassword()))
			return true;
		
		//If had been already asked and vendor ID text is set, don't do requests.
		return (vendorID == null || vendorID.length() == 0);
	}

	/**
	 * The checks run in a fixed order. A previous registration error always forces a retry, even
	 * without a MAC. A missing MAC then rules registration out. A missing or changed MAC snapshot
	 * forces it. Otherwise the credentials rule in requestForVendorID decides.
	 */
	public boolean registerDevice() {
		//If an error occurred, try to register again.
		if (registerError != null && registerError.length() > 0)
			return true;
		
		//There's no MAC to register
		if (accountWizardPage.getDeviceMac() == null)
			return false;
		
		//No previous MAC stored yet
		if (mac == null)
			return true;
		
		//The MAC address has changed
		if (!mac.equals(accountWizardPage.getDeviceMac()))
			return true;
		
		return requestForVendorID();
	}
}
