// Stand-in for the material icon library's MaterialDrawableBuilder (not served here): only the
// icon names this app uses.
package net.steamcrafted.materialiconlib;

public class MaterialDrawableBuilder {
    public enum IconValue {
        SHUFFLE, REPEAT, REPEAT_OFF, REPEAT_ONCE, PHONE_ROTATE_LANDSCAPE, PHONE_ROTATE_PORTRAIT, SCREEN_ROTATION
    }
}
