/*
 * Builds a KeyFunctionMapLoader whose primary source is a built-in config text with Telex, Telex
 * 2, VNI and VIQR sections. Its fallback is whatever loader.load(null) returns. Each line maps one
 * key char to a BasicKeyFunction name, e.g. Telex "s = DauSac" becomes 's' with code 2.
 */
package telrezo.keymap;

import config.ConfigParser;

public final class KeyFunctionMapFactory {
    private static final ConfigParser loader = new ConfigParser(483);

    public static KeyFunctionMapLoader create(String data) {
        KeyFunctionMapLoader keyFunctionLoader = new KeyFunctionMapLoader();
        // In the VIQR section the Java literal "\\" is a single backslash, and that key maps to
        // Thoat (0); both '+' and '*' map to UO_ƯƠ. Telex 2 differs from Telex only in w's
        // function and the four bracket keys.
        keyFunctionLoader.SetPrimarySource(loader.parse("[Telex]\n"
                + "z = XoaDauThanh\n"
                + "s = DauSac\n"
                + "f = DauHuyen\n"
                + "r = DauHoi\n"
                + "x = DauNga\n"
                + "j = DauNang\n"
                + "a = A_Â\n"
                + "e = E_Ê\n"
                + "o = O_Ô\n"
                + "w = UOA_ƯƠĂ\n"
                + "d = D_Đ\n"
                + "\n"
                + "[Telex 2]\n"
                + "z = XoaDauThanh\n"
                + "s = DauSac\n"
                + "f = DauHuyen\n"
                + "r = DauHoi\n"
                + "x = DauNga\n"
                + "j = DauNang\n"
                + "a = A_Â\n"
                + "e = E_Ê\n"
                + "o = O_Ô\n"
                + "w = UOA_ƯƠĂ__Ư\n"
                + "d = D_Đ\n"
                + "[ = __ư\n"
                + "] = __ơ\n"
                + "{ = _Ư\n"
                + "} = _Ơ\n"
                + "\n"
                + "[VNI]\n"
                + "0 = XoaDauThanh\n"
                + "1 = DauSac\n"
                + "2 = DauHuyen\n"
                + "3 = DauHoi\n"
                + "4 = DauNga\n"
                + "5 = DauNang\n"
                + "6 = AEO_ÂÊÔ\n"
                + "7 = UO_ƯƠ\n"
                + "8 = A_Ă\n"
                + "9 = D_Đ\n"
                + "\n"
                + "[VIQR]\n"
                + "0 = XoaDauThanh\n"
                + "' = DauSac\n"
                + "` = DauHuyen\n"
                + "? = DauHoi\n"
                + "~ = DauNga\n"
                + ". = DauNang\n"
                + "^ = AEO_ÂÊÔ\n"
                + "+ = UO_ƯƠ\n"
                + "* = UO_ƯƠ\n"
                + "( = A_Ă\n"
                + "d = D_Đ\n"
                + "\\ = Thoat\n"));
        // If loading the fallback throws, the exception is swallowed and fallbackSource stays
        // null, so GetKeyFunctions returns null for any name missing from the built-in sections.
        try {
            keyFunctionLoader.SetFallbackSource(loader.load(null));
        } catch (Exception e) {
        }
        return keyFunctionLoader;
    }
}
