/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser), which no registry here
 * serves: only the members that the app calls. A picture that the picker returned.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {

	private final String filePathOriginal;

	public ChosenImage(String filePathOriginal) {
		this.filePathOriginal = filePathOriginal;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}
}
