package br.com.solvanex.android.pdf;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Owns the one PDF library of the application, so every renderer shares its open documents.
 */
@Singleton
public class PdfManager {

	private final PdfLibrary _pdfLibrary;

	@Inject
	public PdfManager() {
		_pdfLibrary = new MuPdfLibrary();
	}

	public PdfLibrary getPdfLibrary() {
		return _pdfLibrary;
	}
}
