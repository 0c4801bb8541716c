package br.com.solvanex.android.chrome;

/**
 * One style of the theme. Every field is optional: null means "keep the platform look".
 * Colours are ARGB ints, opacities 0..1, fonts are nicknames from the font manifest.
 */
public class ChromeStyleDescriptor {
    public Integer backgroundColor;
    public Integer primaryColor;
    public Integer secondaryColor;
    public Integer fontColor;
    public Integer fontColorHighlighted;
    public Integer hyperlinkFontColor;

    public Float backgroundOpacity;
    public Float primaryOpacity;
    public Float secondaryOpacity;
    public Float fontOpacityHighlighted;

    public String fontFace;
    public String fontFaceHighlighted;
    public String hyperlinkFontFace;

    public Integer fontSize;
}
