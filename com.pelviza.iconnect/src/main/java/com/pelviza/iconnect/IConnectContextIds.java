package com.pelviza.iconnect;

/**
 * Popup context IDs.
 * <p>
 * This interface defines the context IDs used for activating contextual help
 * for popup windows or dialogs.
 * </p> 
 * <p>
 * Style: a context help id is constructed according to the following rules:
 * <ul>
 *   <li>all identifiers start with <code>PREFIX</code>.
 *   <li>use an underscore as a separator.
 * </ul>
 * For example: <code>com.pelviza.iconnect.gsg</code>. Conventional constant name: <code>GSG_HELP</code>.
 * </p>
 */


public interface IConnectContextIds {

	/**
	 * The trailing dot is part of the prefix. GSG_HELP becomes "com.pelviza.iconnect.gsg".
	 */
	public static final String PREFIX = "com.pelviza.iconnect.";

	public static final String GENERAL_PREFERENCES = PREFIX+"idigi_preferences";
	public static final String GSG_HELP = PREFIX+"gsg";
	public static final String CREATE_IDIGI_ACCOUNT = PREFIX+"create_idigi_account";
	public static final String IDIGI_ACCOUNT_SETTINGS = PREFIX+"idigi_account_settings";
	public static final String IDIGI_AUTO_REGISTRATION = PREFIX+"idigi_auto_registration";
	
}
