/*
 * Holds the welcome wizard's localized strings. When the class loads, NLS fills each public static
 * String field from a resource bundle named after this class, matching keys to field names.
 */
package com.pelviza.iconnect.dialogs.pages;

import org.eclipse.osgi.util.NLS;

public class WelcomeMessages extends NLS {

	public static String IDIGI_CONNECTOR_FOR_MQX;
	public static String GS_IDIGI_MQX;
	
	public static String WELCOME_PAGE_DESC;
	public static String WELCOME_PAGE_CONTENTS;
	public static String IDIGI_ACCOUNT_QUESTION;
	public static String IDIGI_LINK_TEXT;
	public static String ACCOUNT_SETTINGS_PAGE_DESC;
	public static String REVIEW_PAGE_DESC;
	public static String SUCCESS_REGISTRATION_MESSAGE;
	public static String ERROR_REGISTRATION_MESSAGE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(WelcomeMessages.class.getName(), WelcomeMessages.class);
	}
}
