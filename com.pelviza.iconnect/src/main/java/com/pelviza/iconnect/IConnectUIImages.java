package com.pelviza.iconnect;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * IConnectUIImages provides access to common iDigi specific UI images. */

public class IConnectUIImages  {
	
	/**
	 * All paths are relative to the plug-in bundle root. IMAGE_START is
	 * "icons/full/images/start.png".
	 */
	private final static String pathPreffix = "icons/full/";
	
	private final static String IMAGES = "images/";
	private final static String BOARDS = "boards/";
	
	
	
	public final static String IMAGE_IDIGI_FREESCALE = pathPreffix + IMAGES + "idigi_freescale.png";
	public final static String IMAGE_IDIGI_CLOUD = pathPreffix + IMAGES + "idigi_cloud.png";
	public final static String IMAGE_IDIGI_GO = pathPreffix + IMAGES + "idigi_go.png";

	public final static String IMAGE_START = pathPreffix+IMAGES+"start.png";
	

	public final static String BOARDS_KINETIS_60 = pathPreffix + BOARDS + "K60.jpg";
	public final static String BOARDS_KINETIS_53 = pathPreffix + BOARDS + "K53.jpg";

	
	/**
	 * Registry keys, each paired with a path in declareImages. Calling getImage with a key not
	 * declared there returns null.
	 */
	public final static String IMG_IMAGE_IDIGI_FREESCALE = "IMAGE_IDIGI_FREESCALE";
	public final static String IMG_IMAGE_IDIGI_CLOUD = "IMAGE_IDIGI_CLOUD";
	public final static String IMG_IMAGE_IDIGI_GO = "IMG_IMAGE_IDIGI_GO";
	
	public final static String IMG_IMAGE_START = "IMG_IMAGE_START";

	public final static String IMG_BOARDS_KINETIS_60 = "IMG_BOARDS_KINETIS_60";
	public final static String IMG_BOARDS_KINETIS_53 = "IMG_BOARDS_KINETIS_53";

	private static ImageRegistry imageRegistry;

	/**
	 * Creates the shared image registry of this plug-in if it does not exist yet
	 * and returns it.
	 */
	public synchronized static ImageRegistry initializeImageRegistry() {
		// Synchronized so the registry is built and filled only once, even if two threads ask at
		// the same time.
		if (imageRegistry == null) {

			imageRegistry = new ImageRegistry(IConnectPlugin.getStandardDisplay());
			// Must run after the assignment, because declareRegistryImage writes into the static
			// field directly.
			declareImages();
		}
		return imageRegistry;
	} // initializeImageRegistry

	/**
	 * Gets named image.
	 * @param key the image id
	 * @return the image or null if unavailable */
	public static Image getImage(String key) {

		return getImageRegistry().get(key);
	}

	/**
	 * Returns image descriptor.
	 * @param key -
	 *        the id of the image descriptor to retrieve.
	 * @return the image descriptor. */
	public static ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}

	/**
	 * Gets the image registry.
	 * @return the image registry.
	 */
	public synchronized static ImageRegistry getImageRegistry() {

		// Synchronized like initializeImageRegistry, so no thread sees the registry before it is
		// filled.
		if (imageRegistry == null)
			initializeImageRegistry();
		return imageRegistry;
	}

	/**
	 * Declares project wide images.
	 */
	private static void declareImages() {

		declareRegistryImage(IMG_IMAGE_IDIGI_FREESCALE, IMAGE_IDIGI_FREESCALE);
		declareRegistryImage(IMG_IMAGE_IDIGI_CLOUD, IMAGE_IDIGI_CLOUD);
		declareRegistryImage(IMG_IMAGE_IDIGI_GO, IMAGE_IDIGI_GO);

		declareRegistryImage(IMG_IMAGE_START, IMAGE_START);

		// Boards
		declareRegistryImage(IMG_BOARDS_KINETIS_60, BOARDS_KINETIS_60);
		declareRegistryImage(IMG_BOARDS_KINETIS_53, BOARDS_KINETIS_53);

		
		
	} // declareImages

	/**
	 * Declares an ImageDescriptor for the specified ID.
	 * @param key The key to lookup the image.
	 * @param path The path of the image resource inside the plug-in.
	 */
	private final static void declareRegistryImage(String key, String path) {

		// If the bundle is not found, the key still gets the missing-image descriptor rather than
		// no entry.
		ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
		// Icons load only from the bundle with this symbolic name. A different name leaves every
		// key on the missing-image descriptor.
		Bundle bundle = Platform.getBundle(IConnectPlugin.PLUGIN_ID);
		URL url = null;
		if (bundle != null) {
			url = FileLocator.find(bundle, new Path(path), null);
			desc = ImageDescriptor.createFromURL(url);
		}
		imageRegistry.put(key, desc);

	} // declareRegistryImage
}
