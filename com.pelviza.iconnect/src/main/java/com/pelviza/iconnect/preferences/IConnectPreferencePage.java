/*
 * Lets the user set the connector installation directory, a library (either a version found under
 * that directory or an explicit path), a board and an optional MAC address. createContents builds
 * the widgets, copies saved values into the fields, pushes them into the widgets with
 * loadPageValues and then validates. Every modify or selection listener re-runs checkState, which
 * sets the page message and returns the flag passed to setValid. The fields hold loaded values
 * (saved or default), while performApply reads the widgets rather than the fields when saving, so
 * widgets must exist before loadPageValues, checkState or performApply run.
 */
package com.pelviza.iconnect.preferences;

import com.pelviza.iconnect.IConnectContextIds;
import com.pelviza.iconnect.IConnectPlugin;
import com.pelviza.workbench.ui.preferences.AbstractWorkbenchProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * iDigi for MQX preference page.
 */
public class IConnectPreferencePage extends AbstractWorkbenchProperties
        implements IWorkbenchPreferencePage {

    /**
     * Placeholder that refreshIDigiLibraryVersions puts at index 0 of the library combo on every
     * rebuild; loadPageValues selects it when no saved version can be matched.
     */
    protected static final String SELECT_ONE = "<Select one>";

    protected Text iDigiConnectorDirField;
    protected Text iDigiLibraryDirField;

    protected Button iDigiLibraryVersionButton;
    protected Button iDigiLibraryDirButton;

    protected Button iDigiConnectorDirBrowse;
    protected Button iDigiLibraryDirBrowse;

    protected Combo iDigiLibraryCombo;

    protected Combo boardsCombo;
    protected Text macAddressText;

    /**
     * Working copies of the preferences, filled by initSavedValues or initDefaults and pushed into
     * the widgets by loadPageValues; the board and MAC listeners also update selectedBoard and
     * macAddress, but performApply never reads these fields.
     */
    protected String iDigiConnectorDir;
    protected String iDigiLibraryDir;
    protected boolean iDigiLibraryVersionSelection;
    protected String selectedBoard;
    protected String macAddress;

    public IConnectPreferencePage() {
        setDescription("Set iDigi for MQX settings:");
    }

    @Override
    public void init(IWorkbench workbench) {

        // Setup the preference store.
        setPreferenceStore(IConnectPlugin.getDefault().getPreferenceStore());
    }

    @Override
    protected Control createContents(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        data.grabExcessHorizontalSpace = true;
        composite.setLayoutData(data);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        composite.setLayout(layout);
        applyDialogFont(composite);

        // The groups must be built before the later steps, because loadPageValues and checkState
        // dereference their widgets; each group spans both columns of the two-column grid.
        addIDigiConnectorGroup(composite);
        addIDigiLibraryGroup(composite);
        addBoardGroup(composite);

        // Initialize saved values.
        initSavedValues();

        // Initialize values and configure the page.
        loadPageValues();

        // Validate the page.
        setValid(checkState());

        // Binds the general preferences help context to the parent, so context help on this page
        // shows that topic.
        IConnectPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, IConnectContextIds.GENERAL_PREFERENCES);

        return composite;
    }

    protected void addIDigiConnectorGroup(Composite parent) {

        // Create 'iDigi Connector installation path' group.
        Label label = createLabel(parent, "iDigi Connector installation path:");
        // The label spans both columns, so the text field and the browse button share the next
        // row.
        label.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));

        iDigiConnectorDirField = createTextField(parent, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
        // The version list is discovered under the connector directory, so every edit rebuilds it
        // before revalidating; SWT also fires this listener when loadPageValues calls setText.
        iDigiConnectorDirField.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                refreshIDigiLibraryVersions();
                setValid(checkState());
            }
        });
        iDigiConnectorDirBrowse = createBrowseButton(parent, "Select the iDigi Connector installation path",
                iDigiConnectorDirField);
    }

    protected void addIDigiLibraryGroup(Composite parent) {

        Group iDigiLibraryGroup = new Group(parent, SWT.NONE);
        iDigiLibraryGroup.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));
        // Three columns give two rows: the version radio with the combo spanning two cells, then
        // the path radio, text field and browse button.
        iDigiLibraryGroup.setLayout(new GridLayout(3, false));
        iDigiLibraryGroup.setText("iDigi library settings");

        // Add 'select a version' option.
        iDigiLibraryVersionButton = createRadioButton(iDigiLibraryGroup, "Select an iDigi library version:");
        // SWT notifies both the radio that lost and the one that gained selection, so the
        // getSelection check makes only the newly selected radio switch which controls are
        // enabled.
        iDigiLibraryVersionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                if (iDigiLibraryVersionButton.getSelection()) {
                    iDigiLibraryCombo.setEnabled(true);
                    iDigiLibraryDirField.setEnabled(false);
                    iDigiLibraryDirBrowse.setEnabled(false);
                    setValid(checkState());
                }
            }
        });

        // Add iDigi library version combo.
        iDigiLibraryCombo = createCombo(iDigiLibraryGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        iDigiLibraryCombo.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1));
        iDigiLibraryCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                setValid(checkState());
            }
        });

        // Add 'set a path' option.
        iDigiLibraryDirButton = createRadioButton(iDigiLibraryGroup, "iDigi library path:");
        iDigiLibraryDirButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                if (iDigiLibraryDirButton.getSelection()) {
                    iDigiLibraryCombo.setEnabled(false);
                    iDigiLibraryDirField.setEnabled(true);
                    iDigiLibraryDirBrowse.setEnabled(true);
                    setValid(checkState());
                }
            }
        });

        // Add 'iDigi library path' field.
        iDigiLibraryDirField = createTextField(iDigiLibraryGroup, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
        iDigiLibraryDirField.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                setValid(checkState());
            }
        });
        iDigiLibraryDirBrowse = createBrowseButton(iDigiLibraryGroup, "Select the iDigi library path",
                iDigiLibraryDirField);
    }

    /**
     * Add Board group.
     */
    protected void addBoardGroup(Composite parent) {

        Font font = parent.getFont();

        // Group
        Group boardSettingsGroup = new Group(parent, SWT.NONE);
        boardSettingsGroup.setText("Board settings");
        boardSettingsGroup.setLayout(new GridLayout(2, false));
        boardSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2,
                1));
        boardSettingsGroup.setFont(font);

        // Board type
        Label label = new Label(boardSettingsGroup, SWT.NONE);
        label.setText("Select your Board:");

        boardsCombo = new Combo(boardSettingsGroup, SWT.READ_ONLY);
        boardsCombo.select(0);
        boardsCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        boardsCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Keeps selectedBoard in step with the combo so a later loadPageValues restores
                // the current choice rather than the loaded one.
                selectedBoard = boardsCombo.getText();
                setValid(checkState());
            }
        });

        // MAC Address
        label = new Label(boardSettingsGroup, SWT.NONE);
        label.setText("MAC Address:");
        macAddressText = createTextField(boardSettingsGroup, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
        macAddressText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                // Stored trimmed, so "  01:23:45:67:89:ab " is kept as "01:23:45:67:89:ab".
                macAddress = macAddressText.getText().trim();
                setValid(checkState());
            }
        });
    }

    /**
     * Returns the iDigi Connector path as entered by the user in the page.
     *
     * @return The iDigi Connector path.
     */
    protected String getIDigiConnectorPath() {
        // Trims and turns backslashes into forward slashes, so " C:\a\b " becomes "C:/a/b";
        // checkState and getIDigiLibraryPath both build on this form.
        return iDigiConnectorDirField.getText().trim().replace('\\', '/');
    }

    /**
     * Returns the iDigi library path where the user selected version is
     * present.
     *
     * @return The iDigi library path.
     */
    protected String getIDigiLibraryPath() {
        // In version mode the directory is derived from the connector path and the chosen version;
        // with no selection (index -1) item 0, the placeholder, is used instead.
        if (iDigiLibraryVersionButton.getSelection()) {
            int index = iDigiLibraryCombo.getSelectionIndex();
            if (index < 0)
                index = 0;
            return IConnectPlugin.getIDigiLibraryDirectory(getIDigiConnectorPath(), iDigiLibraryCombo.getItem(index));
        }
        // In path mode the text field is normalised the same way as the connector path.
        return iDigiLibraryDirField.getText().trim().replace('\\', '/');
    }

    /**
     * Initialize default values.
     */
    protected void initDefaults() {
        // Only fills the fields from the plugin defaults; performDefaults then pushes them into
        // the widgets.
        iDigiConnectorDir = IConnectPlugin.getDefault().getDefaultIDigiConnectorDirPreference();
        iDigiLibraryDir = IConnectPlugin.getDefault().getDefaultIDigiLibraryDir();
        iDigiLibraryVersionSelection = IConnectPlugin.getDefault().getDefaultIDigiLibraryVersionSelection();
        selectedBoard = IConnectPlugin.getDefault().getDefaultBoardTypePreference();
        macAddress = IConnectPlugin.getDefault().getDefaultMACAddrPreference();
    }

    /**
     * Method to initialize the internal attributes with its current saved
     * values.
     */
    protected void initSavedValues() {
        // Reads the currently stored preferences into the fields; called once from createContents
        // before loadPageValues.
        iDigiConnectorDir = IConnectPlugin.getDefault().getIDigiConnectorDirPreference();
        iDigiLibraryDir = IConnectPlugin.getDefault().getIDigiLibraryDir();
        iDigiLibraryVersionSelection = IConnectPlugin.getDefault().getIDigiLibraryVersionSelection();
        selectedBoard = IConnectPlugin.getDefault().getBoardTypePreference();
        macAddress = IConnectPlugin.getDefault().getMACAddrPreference();
    }

    /**
     * Load current attribute values in the page.
     */
    protected void loadPageValues() {

        // Set the iDigi Connector path.
        iDigiConnectorDirField.setText(iDigiConnectorDir);

        // The combo is rebuilt before the radios and selection are set, so the version chosen
        // below can be found among the combo items.
        refreshIDigiLibraryVersions();
        iDigiLibraryVersionButton.setSelection(iDigiLibraryVersionSelection);
        iDigiLibraryDirButton.setSelection(!iDigiLibraryVersionSelection);
        iDigiLibraryCombo.setEnabled(iDigiLibraryVersionSelection);
        iDigiLibraryDirField.setEnabled(!iDigiLibraryVersionSelection);
        iDigiLibraryDirBrowse.setEnabled(!iDigiLibraryVersionSelection);
        if (iDigiLibraryVersionSelection) {
            // In version mode the saved library directory is mapped back to a version name; if the
            // directory is empty or yields no version, the placeholder is selected.
            if (iDigiLibraryDir == null || iDigiLibraryDir.equals("")
                    || IConnectPlugin.getIDigiLibraryVersion(iDigiLibraryDir) == null)
                iDigiLibraryCombo.select(iDigiLibraryCombo.indexOf(SELECT_ONE));
            else
                iDigiLibraryCombo.select(iDigiLibraryCombo.indexOf(IConnectPlugin
                        .getIDigiLibraryVersion(iDigiLibraryDir)));
        } else {
            // In path mode the combo shows the placeholder and the saved directory goes straight
            // into the text field.
            iDigiLibraryCombo.select(iDigiLibraryCombo.indexOf(SELECT_ONE));
            iDigiLibraryDirField.setText(iDigiLibraryDir);
        }

        if (boardsCombo != null) {
            // Items are replaced with the supported board names on every load; because the combo
            // is read-only, setText only selects an item that already exists.
            boardsCombo.setItems(IConnectPlugin.getDefault().getBoardsHandler().getSupportedBoardNames()
                    .toArray(new String[IConnectPlugin.getDefault().getBoardsHandler().getSupportedBoardNames().size()]));
            if (selectedBoard != null) {
                boardsCombo.setText(selectedBoard);
            }
        }

        if (macAddressText != null) {
            macAddressText.setText(macAddress);
        }
    }

    /**
     * Update the list of available iDigi library versions.
     */
    private void refreshIDigiLibraryVersions() {

        // Save the current selection.
        String selectedValue = iDigiLibraryCombo.getText();
        // The current text is saved before removeAll so the user's choice can survive a rebuild
        // caused by editing the connector path.
        iDigiLibraryCombo.removeAll();

        // A null list means no versions were found, so the combo holds only the placeholder, which
        // is selected.
        ArrayList<String> iDigiLibraryVersions = IConnectPlugin.getIDigiLibraryInstalledVersions(getIDigiConnectorPath());
        iDigiLibraryCombo.add(SELECT_ONE);
        if (iDigiLibraryVersions == null) {
            iDigiLibraryCombo.select(0);
            return;
        }

        // Add the versions to the combo.
        for (int i = 0; i < iDigiLibraryVersions.size(); i++) {
            // Versions follow the placeholder in list order; if the previous text is not among
            // them, the combo ends with no selection and getIDigiLibraryPath falls back to item 0.
            iDigiLibraryCombo.add(iDigiLibraryVersions.get(i));
        }

        // Select the previous selection if still present.
        if (selectedValue != null && selectedValue.length() > 0 && iDigiLibraryCombo.indexOf(selectedValue) > -1)
            iDigiLibraryCombo.select(iDigiLibraryCombo.indexOf(selectedValue));
    }

    @Override
    protected void performDefaults() {
        // Defaults go through the same load-and-validate path as saved values; the page widgets
        // change but nothing is stored until performApply.
        initDefaults();
        loadPageValues();
        setValid(checkState());
        super.performDefaults();
    }

    @Override
    public boolean performOk() {
        // Values are written to the plugin before the superclass finishes the OK handling.
        performApply();
        return super.performOk();
    }

    protected void performApply() {
        // Values are read from the widgets, not the fields; in version mode the stored library
        // directory is the one derived from the selected version, which loadPageValues later maps
        // back to a version.
        IConnectPlugin.getDefault().setIDigiConnectorDirPreference(IConnectPlugin.completePath(getIDigiConnectorPath()));
        IConnectPlugin.getDefault().setIDigiLibraryDirPreference(IConnectPlugin.completePath(getIDigiLibraryPath()));
        // The mode flag tells loadPageValues whether to restore the stored directory as a combo
        // version or as a text path.
        IConnectPlugin.getDefault().setIDigiLibraryVersionSelectionPreference(iDigiLibraryVersionButton.getSelection());
        IConnectPlugin.getDefault().setBoardTypePreference(boardsCombo.getText());
        IConnectPlugin.getDefault().setMACAddrPreference(macAddressText.getText().trim());
    }

    /**
     * Returns whether the page state is valid or not.
     *
     * @return {@code true} if the page state is valid, {@code false}
     *         otherwise.
     */
    public boolean checkState() {

        // Check the iDigi Connector path validity.
        if (getIDigiConnectorPath() == null || getIDigiConnectorPath().length() < 1) {
            // A missing connector path is only an informational prompt, so any earlier error
            // message is cleared.
            setErrorMessage(null);
            setMessage("iDigi Connector installation path must be specified.", IMessageProvider.INFORMATION);
            return false;
        }

        // Checks run from the cheapest to the most specific (existing directory, valid path
        // syntax, connector layout), and the first failure sets its message and returns false, so
        // only one problem shows at a time.
        File file = new File(getIDigiConnectorPath());
        if (!file.exists() || !file.isDirectory()) {
            setErrorMessage(getIDigiConnectorPath() + " is not an existing directory.");
            return false;
        }

        IPath path = new Path("");
        if (!path.isValidPath(getIDigiConnectorPath())) {
            setErrorMessage(getIDigiConnectorPath() + " is not an existing directory.");
            return false;
        }

        if (!IConnectPlugin.isIDigiConnectorDirectory(getIDigiConnectorPath())) {
            setErrorMessage(getIDigiConnectorPath() + " is not the iDigi Connector installation directory.");
            return false;
        }

        // Check the iDigi library path validity.
        String iDigiLibraryPath = getIDigiLibraryPath();
        // The wording depends on the mode, since the user either picks a version or types a path.
        if (iDigiLibraryPath == null || iDigiLibraryPath.length() < 1) {
            if (iDigiLibraryVersionButton.getSelection())
                setErrorMessage("Select an iDigi library version.");
            else
                setErrorMessage("iDigi library path must be specified.");
            return false;
        }

        file = new File(iDigiLibraryPath);
        if (!file.exists() || !file.isDirectory()) {
            // In version mode the message names the selected combo item instead of the derived
            // directory.
            if (iDigiLibraryVersionButton.getSelection())
                setErrorMessage(iDigiLibraryCombo.getItem(iDigiLibraryCombo.getSelectionIndex())
                        + " is not a valid iDigi library directory.");
            else
                setErrorMessage(iDigiLibraryPath + " is not an existing directory.");
            return false;
        }

        path = new Path("");
        if (!path.isValidPath(iDigiLibraryPath)) {
            if (iDigiLibraryVersionButton.getSelection())
                setErrorMessage(iDigiLibraryCombo.getItem(iDigiLibraryCombo.getSelectionIndex())
                        + " is not a valid iDigi directory.");
            else
                setErrorMessage(iDigiLibraryPath + " is not an existing directory.");
            return false;
        }

        // The plugin decides whether the directory has the layout of a library directory; the
        // message again names the version in version mode.
        if (!IConnectPlugin.isIDigiLibraryDirectory(iDigiLibraryPath)) {
            if (iDigiLibraryVersionButton.getSelection())
                setErrorMessage(iDigiLibraryCombo.getItem(iDigiLibraryCombo.getSelectionIndex())
                        + " is not a valid iDigi library version.");
            else
                setErrorMessage(iDigiLibraryPath + " is not an iDigi library directory.");
            return false;
        }

        String board = boardsCombo.getText();


        // A board must be chosen in the combo and must also be in the plugin's supported list.
        if (board == null || boardsCombo.getSelectionIndex() == -1) {
            setErrorMessage("A Board must be selected.");
            return false;
        }
        if (!IConnectPlugin.getDefault().getBoardsHandler().isSupportedBoard(board)) {
            setErrorMessage("Selected Board " + board + " is not supported.");
            return false;
        }
        
        String mac = macAddressText.getText();
        // An empty MAC address is accepted and ends validation with the page valid.
        if (mac == null || mac.length() < 1) {
            setErrorMessage(null);
            setMessage("iDigi for MQX Configuration");
            return true;
        }

        mac = mac.trim();
        // The whole trimmed string must be six two-digit hex pairs separated by colons:
        // "01:23:45:67:89:AB" passes, while "1:23:45:67:89:ab" or "01-23-45-67-89-ab" fail.
        Pattern p = Pattern.compile("([\\da-fA-F]{2}:){5}[\\da-fA-F]{2}");
        Matcher m = p.matcher(mac);
        if (!m.matches()) {
            setErrorMessage("MAC Address " + mac
                    + " has an invalid format. Please, follow this example: 01:23:45:67:89:ab.");
            return false;
        }

        // If we get here everything is OK.
        setErrorMessage(null);
        setMessage("iDigi for MQX Configuration");
        return true;
    }
}
