/*
 * Registers default values in the plugin preference store for the library directory, framework,
 * version-selection flag, dialog flag, board type and MAC address. A default applies to any key
 * the user has not stored a value for, and it is what the preference page's initDefaults reads
 * back.
 */
package com.pelviza.iconnect.preferences;

import com.pelviza.iconnect.IConnectPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * iDigi for MQX preferences initializer.
 */
public class IConnectPreferencesInitializer extends AbstractPreferenceInitializer {

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	@Override
	public void initializeDefaultPreferences() {
        IPreferenceStore store = IConnectPlugin.getDefault().getPreferenceStore();
        store.setDefault(IConnectPlugin.P_IDIGI_LIBRARY_DIR, IConnectPlugin.DEFAULT_IDIGI_LIBRARY_DIR);
        store.setDefault(IConnectPlugin.P_IDIGI_FRAMEWORK, IConnectPlugin.DEFAULT_IDIGI_FRAMEWORK);
        store.setDefault(IConnectPlugin.P_IDIGI_LIBRARY_VERSION_SELECTION, IConnectPlugin.DEFAULT_IDIGI_LIBRARY_VERSION_SELECTION);
        store.setDefault(IConnectPlugin.P_SHOW_GSG_DIALOG, IConnectPlugin.DEFAULT_SHOW_GSG_DIALOG);
        store.setDefault(IConnectPlugin.P_BOARD, IConnectPlugin.DEFAULT_BOARD_TYPE);
        // The MAC address defaults to empty, which the preference page's checkState accepts as
        // valid.
        store.setDefault(IConnectPlugin.P_MAC_ADDRESS, "");
	}

}
