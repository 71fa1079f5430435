/*
 * STAND-IN: this bundle stands in for com.pelviza.workbench, a separate plug-in of the maker that
 * cannot be had. It holds only the members that the iDigi Connector for MQX plug-in calls.
 */
package com.pelviza.workbench;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the stand-in; its preference store keeps the iDigi account settings.
 */
public class WorkbenchPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.pelviza.workbench";

	/* "Preferences" keys */
	public static final String P_IDIGI_HOST_NAME = "IDIGIHOSTNAME";
	public static final String P_IDIGI_LOGIN = "IDIGILOGIN";
	public static final String P_IDIGI_PASSWORD = "IDIGIPASSWORD";
	public static final String P_IDIGI_IP_SELECTION = "IDIGIIPSELECTION";
	public static final String P_IDIGI_SERVERS_LIST = "IDIGISERVERSLIST";
	public static final String P_VENDOR_ID = "VENDORID";

	/** Separator of the entries in the stored servers list. */
	public static final String SERVERS_SEPARATOR = "**";

	private static WorkbenchPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static WorkbenchPlugin getDefault() {
		return plugin;
	}

	public String getIDigiHostNamePreference() {
		return getPreferenceStore().getString(P_IDIGI_HOST_NAME);
	}

	public void setIDigiHostNamePreference(String host) {
		getPreferenceStore().setValue(P_IDIGI_HOST_NAME, host);
	}

	public String getIDigiLoginPreference() {
		return getPreferenceStore().getString(P_IDIGI_LOGIN);
	}

	public void setIDigiLoginPreference(String login) {
		getPreferenceStore().setValue(P_IDIGI_LOGIN, login);
	}

	public String getIDigiPasswordPreference() {
		return getPreferenceStore().getString(P_IDIGI_PASSWORD);
	}

	public void setIDigiPasswordPreference(String password) {
		getPreferenceStore().setValue(P_IDIGI_PASSWORD, password);
	}

	public void setIDigiIPSelectionPreference(boolean ipSelection) {
		getPreferenceStore().setValue(P_IDIGI_IP_SELECTION, ipSelection);
	}

	public String getIDigiServersListPreference() {
		return getPreferenceStore().getString(P_IDIGI_SERVERS_LIST);
	}

	/**
	 * Adds a server to the stored list, unless it is already there.
	 */
	public void addIDigiServerToList(String server) {
		String list = getIDigiServersListPreference();
		if (!(SERVERS_SEPARATOR + list).contains(SERVERS_SEPARATOR + server + SERVERS_SEPARATOR))
			getPreferenceStore().setValue(P_IDIGI_SERVERS_LIST, list + server + SERVERS_SEPARATOR);
	}

	public void setVendorIDPreference(String vendorID) {
		getPreferenceStore().setValue(P_VENDOR_ID, vendorID);
	}
}
