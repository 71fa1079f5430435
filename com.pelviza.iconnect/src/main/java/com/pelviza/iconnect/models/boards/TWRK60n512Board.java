package com.pelviza.iconnect.models.boards;

import com.pelviza.iconnect.IConnectUIImages;

import java.io.File;

import org.eclipse.swt.graphics.Image;

/**
 * This class represents an iDigi Connect board for the Freescale K60n512 based KITs.
 * 
 */
public class TWRK60n512Board extends KinetisBoard {
	
	// Constants.
	public static final String BOARD_TYPE_K60 = "TWRK60n512 Board"; //$NON-NLS-1$
	/**
	 * Used both as the brief name and inside the linker path below.
	 */
	public static final String NAME = "twrk60n512"; //$NON-NLS-1$
	/**
	 * With '/' as separator this gives "lib/twrk60n512.cw10/bsp/". The trailing separator lets a
	 * file name be appended directly.
	 */
	public static final String LINKER_FILES_RELATIVE_PATH = "lib" + File.separator + NAME + ".cw10" + File.separator + "bsp" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iconnect.models.boards.IBoard#getBoardName()
	 */
	@Override
	public String getBoardName() {
		return BOARD_TYPE_K60;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iconnect.models.boards.IBoard#getBriefName()
	 */
	@Override
	public String getBriefName() {
		return NAME;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iconnect.models.boards.IBoard#getImage()
	 */
	@Override
	public Image getImage() {
		return IConnectUIImages.getImage(IConnectUIImages.IMG_BOARDS_KINETIS_60);
	}

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.iconnect.models.boards.IBoard#getLinkerFilesRelativePath()
	 */
	@Override
	public String getLinkerFilesRelativePath() {
		return LINKER_FILES_RELATIVE_PATH;
	}
}
