package com.ibm.eserver.ic.navigation;

import java.awt.Image;

/**
 * A navigation images class. Used by an applet display to load a set of images
 * for the navigation tree elements. 
 */

public class NavigationImages {

	private Image images[] = new Image[5];
	
	public NavigationImages() {}

	public NavigationImages(
	
		Image open_image,
		Image closed_image,
		Image document_image,
		Image pdf_image,
		Image redbook_image
		
	) {
	
		images[0] = open_image;
		images[1] = closed_image;
		images[2] = document_image;
		images[3] = pdf_image;
		images[4] = redbook_image;
		
	}

	/**
	 * Gets the image used for closed navigation folders
	 * @return The closed image
	 */
	public Image getClosedImage() {
		
		return images[1];
		
	}

	/**
	 * Gets the image used for document navigation elements
	 * @return The document image
	 */
	public Image getDocumentImage() {
		
		return images[2];
		
	}

	/**
	 * Gets the image used for opened navigation folders
	 * @return The open image
	 */
	public Image getOpenImage() {
		
		return images[0];
		
	}
	
	/**
	 * Gets the image used for PDF navigation elements
	 * @return The PDF image
	 */
	public Image getPDFImage() {
		
		return images[3];
		
	}

	/**
	 * Gets the image used for redbook navigation elements
	 * @return The redbook image
	 */
	public Image getRedbookImage() {
		
		return images[4];
		
	}

	/**
	 * Sets the image to be used for the closed element
	 * @param im The image to use for this element
	 */
	public void setClosedImage(Image im) {
		
		images[1] = im;
		
	}

	/**
	 * Sets the image to be used for the document element
	 * @param im The image to use for this element
	 */
	public void setDocumentImage(Image im) {
		
		images[2] = im;
		
	}

	/**
	 * Sets the image to be used for the open element
	 * @param im The image to use for this element
	 */
	public void setOpenImage(Image im) {
		
		images[0] = im;
		
	}

	/**
	 * Sets the image to be used for the PDF element
	 * @param im The image to use for this element
	 */
	public void setPDFImage(Image im) {
		
		images[3] = im;
		
	}

	/**
	 * Sets the image to be used for the redbook element
	 * @param im The image to use for this element
	 */
	public void setRedbookImage(Image im) {

		images[4] = im;
	
	}

	}
