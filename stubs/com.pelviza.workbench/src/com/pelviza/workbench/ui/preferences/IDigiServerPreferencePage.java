/*
 * STAND-IN: part of the stand-in for com.pelviza.workbench, a separate plug-in of the maker that
 * cannot be had. It holds only the members that the iDigi Connector for MQX plug-in calls.
 */
package com.pelviza.workbench.ui.preferences;

import com.pelviza.workbench.WorkbenchPlugin;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Text;

/**
 * Base page of the iDigi account settings: server combo, login and password fields and the list
 * of known servers. Subclasses build the widgets and read and store the values.
 */
public abstract class IDigiServerPreferencePage extends AbstractWorkbenchProperties {

	protected CCombo iDigiServersCombo;
	protected Text loginText;
	protected Text passwordText;

	protected boolean ipSelection;
	protected String host;
	protected String login;
	protected String password;
	protected ArrayList<String> hostList = new ArrayList<String>();

	/**
	 * Parses the stored servers list, whose entries each end with the separator.
	 */
	protected ArrayList<String> getHostList(String list) {
		ArrayList<String> hosts = new ArrayList<String>();
		for (String server : list.split(Pattern.quote(WorkbenchPlugin.SERVERS_SEPARATOR)))
			if (server.length() > 0)
				hosts.add(server);
		return hosts;
	}

	/** Reads the default values into the fields. */
	protected abstract void initDefaults();

	/** Reads the stored values into the fields. */
	protected abstract void initSavedValues();

	/** Stores the values of the widgets. */
	protected abstract void performApply();

	/**
	 * Puts the field values into the widgets.
	 */
	protected void loadPageValues() {
		iDigiServersCombo.setItems(hostList.toArray(new String[hostList.size()]));
		iDigiServersCombo.setText(host);
		loginText.setText(login);
		passwordText.setText(password);
	}

	/**
	 * Checks that the server, the user name and the password are given.
	 */
	public boolean checkState() {
		String error = null;
		if (iDigiServersCombo.getText().trim().length() == 0)
			error = "iDigi Server must be specified";
		else if (loginText.getText().length() == 0)
			error = "User Name must be specified";
		else if (passwordText.getText().length() == 0)
			error = "Password must be specified";
		setErrorMessage(error);
		return error == null;
	}
}
