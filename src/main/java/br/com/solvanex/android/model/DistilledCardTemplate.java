package br.com.solvanex.android.model;

import br.com.solvanex.android.signal.SignalFactory;

import javax.inject.Inject;

/**
 * A card template turned into pixel geometry for one matrix and screen size. The distiller fills
 * the public fields, sets initialized and then dispatches distillationComplete; card views read
 * the fields directly.
 */
public class DistilledCardTemplate {

	@Inject static SignalFactory _signalFactory;

	/**
	 * One border line: its colour and its width in pixels.
	 */
	public static class Border {
		public int color;
		public int stroke;
	}

	/**
	 * Where the card image goes, relative to the card.
	 */
	public static class Image {
		public boolean isVisible;
		public int left, top, right, bottom;
		public int width, height;
		public int backgroundColor;
		public int overlayColor;
	}

	/**
	 * One text line of the metadata group.
	 */
	public static class DistilledTextField {
		public int marginLeft, marginTop, marginRight, marginBottom;
		public int paddingLeft, paddingTop, paddingRight, paddingBottom;
		public int width;
		public int backgroundColor;
		public int fontColor;
		public float fontSize;
		public float addedLineHeight;
		public float letterSpacing;
		public String fontFace;
		public CardTemplate.TextAlignment align;
	}

	/**
	 * The block holding the text fields, relative to the card.
	 */
	public static class MetadataGroup {
		public int left, top, right, bottom;
		public int width, height;
		public int paddingLeft, paddingTop, paddingRight, paddingBottom;
		public int backgroundColor;
		public CardTemplate.GroupAlignment align;
		public DistilledTextField field1;
		public DistilledTextField field2;
		public DistilledTextField field3;
	}

	public volatile boolean initialized = false;

	public int width, height;
	public int marginLeft, marginTop, marginRight, marginBottom;
	public int backgroundColor;

	public Border borderLeft = new Border();
	public Border borderRight = new Border();
	public Border borderTop = new Border();
	public Border borderBottom = new Border();

	public Image image = new Image();
	public MetadataGroup metadataGroup = new MetadataGroup();

	/**
	 * Dispatched once the fields are filled.
	 */
	public final SignalFactory.SignalImpl<Void> distillationComplete = _signalFactory.createSignal();
}
