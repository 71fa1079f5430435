/*
 * Shows a white welcome dialog with a title header, product image, description and version, and
 * one action that opens the getting started help and then closes the dialog. The button bar holds
 * a startup checkbox and a Close button. The checkbox is bound directly to the plugin preference
 * that decides whether this dialog appears at startup, which the welcome wizard also clears on
 * finish. Two fonts are made in createDialogArea before the header uses them and are disposed
 * along with the main composite. Sizing to a 405 pixel width and centering on the primary monitor
 * happen while the button bar is built.
 */
package com.pelviza.iconnect.dialogs;

import com.pelviza.iconnect.IConnectPlugin;
import com.pelviza.iconnect.IConnectUIImages;
import com.pelviza.iconnect.models.WelcomeElement;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class StartupDialog extends Dialog {
	private static final String DIALOG_TITLE =
			"Getting Started with the iDigi Connector for MQX";
	private static final String WELCOME_TITLE = "iDigi Connector for MQX\u2122";
	private static final String WELCOME_TEXT = 
		"This page will help you getting started with the iDigi Connector for MQX";
	private static final String DESCRIPTION = 
		"The iDigi Connector for MQX is a set of libraries, plug-ins, samples " +
		"and tools offered by Digi which have been designed to facilitate the " +
		"development of iDigi applications for MQX devices.\n\n";
	
	private Composite mainComposite;

	private Button openOnStartup;
	
	/**
	 * Width in pixels passed to computeSize; the height follows from the content.
	 */
	private int dialogWidth = 405;
	
	/**
	 * Created in createDialogArea and owned by this dialog, so the dispose listener on the main
	 * composite releases them.
	 */
	private Font titleFont;
	private Font boldFont;
	
	public StartupDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(DIALOG_TITLE);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout)parent.getLayout()).numColumns += 1;
		((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// White to match the dialog area above it.
		parent.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		openOnStartup = new Button(parent, SWT.CHECK);
		openOnStartup.setText("Open this dialog at startup");
		// Grabbing extra horizontal space keeps the checkbox on the left and pushes the Close
		// button to the right edge.
		openOnStartup.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		// Starts from the stored preference, not from a fixed default.
		openOnStartup.setSelection(IConnectPlugin.getDefault().getPreferenceStore().
				getBoolean(IConnectPlugin.P_SHOW_GSG_DIALOG));
		openOnStartup.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each toggle is saved immediately, so the choice holds however the dialog is
				// closed.
				IConnectPlugin.getDefault().getPreferenceStore().
					setValue(IConnectPlugin.P_SHOW_GSG_DIALOG, openOnStartup.getSelection());
			}
		});
		openOnStartup.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		((GridLayout)parent.getLayout()).numColumns += 1;
		// Uses the cancel id, so pressing Close ends the dialog with a cancel return code.
		createButton(parent, Window.CANCEL, IDialogConstants.CLOSE_LABEL,
				false);
		
		// change default shell size
		getShell().setSize(getShell().computeSize(dialogWidth, SWT.DEFAULT));
		Display display = IConnectPlugin.getDefault().getWorkbench().getDisplay();
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds ();
		Rectangle rect = getShell().getBounds ();
		// Offsets the shell's top-left corner by half of the free space on each axis of the
		// primary monitor.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		getShell().setLocation(x, y);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Both fonts are derived from the first FontData of the parent's font.
		FontData fd = parent.getFont().getFontData()[0];
		fd.setStyle(SWT.BOLD);
		boldFont = new Font(getShell().getDisplay(), fd);
		// The same FontData is changed after boldFont is created, so boldFont keeps the parent's
		// height while titleFont is bold at 14 points.
		fd.setHeight(14);
		titleFont = new Font(getShell().getDisplay(), fd);
		
		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout(1, false));
		mainComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
		mainComposite.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
		// The fonts are released with the widgets that use them.
		mainComposite.addDisposeListener(e -> { boldFont.dispose(); titleFont.dispose(); });
		
		// Create header.
		createHeader(mainComposite);
		
		// Create components.
		createComponents(mainComposite);
		
		// Create separator.
		Label separator = new Label(mainComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		mainComposite.layout(true);
		applyDialogFont(mainComposite);
		return mainComposite;
	}
	
	private void createHeader(Composite parent) {
		Composite header = new Composite(parent, SWT.NONE);
		// Two columns: the title and the rule span both, then the image takes column one over two
		// rows while the description and version stack in column two.
		header.setLayout(new GridLayout(2, false));
		header.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		header.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label titleLabel = new Label(header, SWT.NONE);
		titleLabel.setText(WELCOME_TITLE);
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Relies on the fonts made in createDialogArea, so the header must be built only after
		// they exist.
		titleLabel.setFont(titleFont);
		titleLabel.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label separator = new Label(header, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		// Leaves 7 pixels between the title and its rule.
		data.verticalIndent = 7;
		separator.setLayoutData(data);
		separator.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label imageLabel = new Label(header, SWT.NONE);
		imageLabel.setImage(IConnectUIImages.getImage(IConnectUIImages.IMG_IMAGE_IDIGI_FREESCALE));
		// Spans two rows so the image sits beside both the description and the version text.
		imageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));
		imageLabel.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label descriptionLabel = new Label(header, SWT.WRAP);
		descriptionLabel.setText(DESCRIPTION);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Indents the text 20 pixels away from the image.
		data.horizontalIndent = 20;
		descriptionLabel.setLayoutData(data);
		descriptionLabel.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label versionLabel = new Label(header, SWT.WRAP);
		versionLabel.setText(WELCOME_TITLE + "\n" +		//$NON-NLS-1$ //$NON-NLS-2$
				"Version: " + IConnectPlugin.getVersion());		//$NON-NLS-1$
		versionLabel.setFont(boldFont);
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.horizontalIndent = 20;
		versionLabel.setLayoutData(data);
		versionLabel.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
	}
	
	private void createComponents(Composite parent) {
		
		Composite componentsComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 30;
		// Indents the help entry 30 pixels from the left edge.
		layout.marginLeft = 30;
		componentsComposite.setLayout(layout);
		componentsComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
		componentsComposite.setBackground(IConnectPlugin.getStandardDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		createHelpComponent(componentsComposite);

		// This empty label goes into the outer composite, not the components one, leaving a blank
		// row before the closing separator.
		new Label(parent, SWT.NONE);
	}
	
	private void createHelpComponent(Composite parent) {
		// Anonymous WelcomeElement whose executeAction supplies what this entry does when
		// triggered.
		new WelcomeElement(parent,
				"Open the Getting Started Help",
				"Perform your first steps with the iDigi Connector for MQX " +
				"and learn how to create your first iDigi application project.",
				IConnectUIImages.getImage(IConnectUIImages.IMG_IMAGE_START)) {
			@Override
			public void executeAction() {
				// Help is requested before closing, so the help opens while the dialog is still up
				// and the dialog goes away right after.
				StartupDialog.this.showHelp();
				StartupDialog.this.close();
			}
		};
	}
	
	/**
	 * Opens the main iDigi Connector for MQX help.
	 */
	private void showHelp() {
		// This is the same help page the welcome wizard opens on finish.
		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(
			"/com.pelviza.iconnect.doc/html/gs_introduction.html");	//$NON-NLS-1$
	}

}
