import javax.microedition.lcdui.Font;

/**
 * Marks the game's drawable parts and holds the fonts they share.
 */
public interface Actor {
	/** The title screen's captions. */
	Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	/** TankScreen's menus and lists. */
	Font DEFAULT_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
