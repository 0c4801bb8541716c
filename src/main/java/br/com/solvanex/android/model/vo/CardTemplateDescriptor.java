/*
 * Describes a card template: blueprint, size, background colour, per-side borders, margins and
 * padding, an optional image, and a metadata group of up to three text fields. The constructors
 * seed each side map with LEFT, RIGHT, TOP and BOTTOM entries, so side lookups find a value before
 * parsed data replaces it. Border, MetadataGroup, TextField and TemplateImage are Serializable.
 * Each writes a leading serialVersionUID long and then its fields in a fixed order that its
 * readObject reads back in the same order, so each pair of methods must change together.
 */
package br.com.solvanex.android.model.vo;

import br.com.solvanex.android.model.CardTemplate.CardBlueprint;
import br.com.solvanex.android.model.CardTemplate.GroupAlignment;
import br.com.solvanex.android.model.CardTemplate.Layout;
import br.com.solvanex.android.model.CardTemplate.TextAlignment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class CardTemplateDescriptor extends EntityDescriptor {
	public CardBlueprint blueprint;
	public Integer width = null;
	public Integer height = null;
	/**
	 * 0xffffff has a zero top byte, so it is not the same value as the 0xffffffff used for
	 * Border.color.
	 */
	public Integer backgroundColor = 0xffffff;
	
	public HashMap<Layout, Border> borders = new HashMap<Layout, Border>();
	public HashMap<Layout, String> margins = new HashMap<Layout, String>();
	public HashMap<Layout, String> padding = new HashMap<Layout, String>();
	public TemplateImage image = null;
	public MetadataGroup metadataGroup = new MetadataGroup();
	
	/**
	 * Each of the four side keys gets a fresh default Border and 0dip margin and padding; a later
	 * put for the same side replaces that default.
	 */
	public CardTemplateDescriptor(){
		super();
		borders.put(Layout.LEFT,new Border());
		borders.put(Layout.RIGHT,new Border());
		borders.put(Layout.TOP,new Border());
		borders.put(Layout.BOTTOM,new Border());
		margins.put(Layout.LEFT,"0dip");
		margins.put(Layout.RIGHT,"0dip");
		margins.put(Layout.TOP,"0dip");
		margins.put(Layout.BOTTOM,"0dip");
		padding.put(Layout.LEFT,"0dip");
		padding.put(Layout.RIGHT,"0dip");
		padding.put(Layout.TOP,"0dip");
		padding.put(Layout.BOTTOM,"0dip");
	}

	
	/**
	 * One side's border; the 0dip stroke and 0xffffffff colour defaults apply only to newly
	 * constructed instances, since deserialization overwrites both.
	 */
	public static class Border implements Serializable {
		private static final long serialVersionUID = 1L;
		public String stroke = "0dip";
		public int color = 0xffffffff;
		
		/**
		 * Writes the version long first, then stroke, then color; readObject must consume them in
		 * this same order.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeLong(serialVersionUID);
			out.writeObject(stroke);
			out.writeInt(color);
		}

		/**
		 * Deserialization skips this class's constructor and field initializers, so each field is
		 * assigned here; the leading long is read and discarded rather than compared.
		 */
		private void readObject(ObjectInputStream in) throws IOException,
				ClassNotFoundException {
			
			in.readLong();
			stroke = (String) in.readObject();
			color = in.readInt();

		}
;
	}
	
	/**
	 * Alignment defaults to TOP, and the three text fields stay null until assigned.
	 */
	public static class MetadataGroup implements Serializable {
		private static final long serialVersionUID = 1L;
		public HashMap<Layout, String> margins = new HashMap<Layout, String>();
		public HashMap<Layout, String> padding = new HashMap<Layout, String>();
		public TextField field1 = null;
		public TextField field2 = null;
		public TextField field3 = null;
		public GroupAlignment align = GroupAlignment.TOP;
		public int backgroundColor = 0xffffff;
		
		public MetadataGroup(){
			super();
			margins.put(Layout.LEFT,"0dip");
			margins.put(Layout.RIGHT,"0dip");
			margins.put(Layout.TOP,"0dip");
			margins.put(Layout.BOTTOM,"0dip");
			padding.put(Layout.LEFT,"0dip");
			padding.put(Layout.RIGHT,"0dip");
			padding.put(Layout.TOP,"0dip");
			padding.put(Layout.BOTTOM,"0dip");
		}

		/**
		 * Write order is version long, margins, padding, field1, field2, field3, align,
		 * backgroundColor; a null text field is written as a null reference and read back as null.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeLong(serialVersionUID);
			out.writeObject(margins);
			out.writeObject(padding);
			out.writeObject(field1);
			out.writeObject(field2);
			out.writeObject(field3);
			out.writeObject(align);
			out.writeInt(backgroundColor);
		}

		/**
		 * The HashMap casts check only the map class, not its key and value types, so mismatched
		 * entries surface later, when they are used.
		 */
		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			
			in.readLong();
			margins = (HashMap<Layout, String>) in.readObject();
			padding = (HashMap<Layout, String>) in.readObject();
			field1 = (TextField) in.readObject();
			field2 = (TextField) in.readObject();
			field3 = (TextField) in.readObject();
			align = (GroupAlignment) in.readObject();
			backgroundColor = in.readInt();
			
		}

	}
	
	public static class TextField implements Serializable {
		private static final long serialVersionUID = 1L;
		public HashMap<Layout, String> margins = new HashMap<Layout, String>();
		public HashMap<Layout, String> padding = new HashMap<Layout, String>();
		public TextAlignment align = TextAlignment.LEFT;
		public String fontFace = null;
		public String fontSize = "12dip";
		public int fontColor = 0xff000000;
		public int backgroundColor = 0xffffff;
		public String leading = "auto";
		public String letterSpacing = "auto";
		public String text = "";
		
		public TextField() {
			super();
			margins.put(Layout.LEFT,"0dip");
			margins.put(Layout.RIGHT,"0dip");
			margins.put(Layout.TOP,"0dip");
			margins.put(Layout.BOTTOM,"0dip");
			padding.put(Layout.LEFT,"0dip");
			padding.put(Layout.RIGHT,"0dip");
			padding.put(Layout.TOP,"0dip");
			padding.put(Layout.BOTTOM,"0dip");
		}
		
		/**
		 * After the version long come ten values, with fontColor and backgroundColor written as
		 * raw ints between object writes; readObject depends on this exact interleaving.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeLong(serialVersionUID);
			out.writeObject(margins);
			out.writeObject(padding);
			out.writeObject(align);
			out.writeObject(fontFace);
			out.writeObject(fontSize);
			out.writeInt(fontColor);
			out.writeInt(backgroundColor);
			out.writeObject(leading);
			out.writeObject(letterSpacing);
			out.writeObject(text);
			
		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			
			in.readLong();
			margins = (HashMap<Layout, String>) in.readObject();
			padding = (HashMap<Layout, String>) in.readObject();
			align = (TextAlignment) in.readObject();
			fontFace = (String) in.readObject();
			fontSize = (String) in.readObject();
			fontColor = in.readInt();
			backgroundColor = in.readInt();
			leading = (String) in.readObject();
			letterSpacing = (String) in.readObject();
			text = (String) in.readObject();
			
			
		}

	}

	/**
	 * Carries margins but no padding, unlike the other nested classes; aspectRatio starts at 0 and
	 * source at null.
	 */
	public static class TemplateImage implements Serializable {
		private static final long serialVersionUID = 1L;

		public HashMap<Layout, String> margins = new HashMap<Layout, String>();
		public double aspectRatio = 0;
		public int backgroundColor = 0xffffff;
		public int overlayColor = 0xffffff;
		public String source = null;
		
		public TemplateImage() {
			super();
			margins.put(Layout.LEFT,"0dip");
			margins.put(Layout.RIGHT,"0dip");
			margins.put(Layout.TOP,"0dip");
			margins.put(Layout.BOTTOM,"0dip");
		}

		/**
		 * Writes aspectRatio as a double and both colours as ints, between the margins map and the
		 * source string, matching the reads below one for one.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeLong(serialVersionUID);
			out.writeObject(margins);
			out.writeDouble(aspectRatio);
			out.writeInt(backgroundColor);
			out.writeInt(overlayColor);
			out.writeObject(source);
		}

		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			
			in.readLong();
			margins = (HashMap<Layout, String>) in.readObject();
			aspectRatio = in.readDouble();
			backgroundColor = in.readInt();
			overlayColor = in.readInt();
			source = (String) in.readObject();
			
		}

	}

	
	
}
