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
        // These are defaults only; values the user saved take precedence until defaults are
        // restored, and library selection by version starts enabled.
        IPreferenceStore store = IConnectPlugin.getDefault().getPreferenceStore();
        store.setDefault("IDIGILIBRARYDIR", "");
        store.setDefault("IDIGIDIR", "");
        store.setDefault("IDIGILIBRARYVERSIONSELECTION", true);
        store.setDefault("SHOWGSGDIALOG", true);
        store.setDefault("BOARDTYPE", "TWRK60n512 Board");
        store.setDefault("MACADDRESS", "");
	}

}
