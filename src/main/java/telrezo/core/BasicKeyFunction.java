/*
 * Defines the integer codes of the basic key functions as public static final fields and turns a
 * field name into its code through reflection. A static initializer numbers the codes in
 * declaration order, starting after the fixed code 0 of Thoat. KeyFunctionMapLoader calls Parse on
 * each config value; a value that names no field is kept as a string function instead.
 */
package telrezo.core;

public final class BasicKeyFunction {
    /**
     * Counter used only while the static initializer runs; being private, getField cannot see it,
     * so Parse never resolves it.
     */
    private static int nextValue = 0;
    public static final int Thoat;
    public static final int XoaDauThanh;
    public static final int DauSac;
    public static final int DauHuyen;
    public static final int DauHoi;
    public static final int DauNga;
    public static final int DauNang;
    public static final int D_Đ;
    public static final int AEO_ÂÊÔ;
    public static final int A_Â;
    public static final int E_Ê;
    public static final int O_Ô;
    public static final int UOA_ƯƠĂ;
    public static final int UO_ƯƠ;
    public static final int U_Ư;
    public static final int O_Ơ;
    public static final int A_Ă;
    public static final int UOA_ƯƠĂ__Ư;
    public static final int __đ;
    public static final int __â;
    public static final int __ă;
    public static final int __ê;
    public static final int __ô;
    public static final int __ơ;
    public static final int __ư;
    public static final int __ươ;
    public static final int _Đ;
    public static final int _Â;
    public static final int _Ă;
    public static final int _Ê;
    public static final int _Ô;
    public static final int _Ơ;
    public static final int _Ư;
    public static final int _ƯƠ;

    static {
        nextValue = 1;
        // Thoat is pinned at 0, the same value a KeyFunction built with no arguments holds;
        // counting starts at 1 so no other code equals it.
        Thoat = 0;
        // Each code is one more than the one before in this order, so XoaDauThanh is 1, DauSac 2
        // and _ƯƠ 33; moving or inserting a line renumbers every code after it.
        XoaDauThanh = nextValue++;
        DauSac = nextValue++;
        DauHuyen = nextValue++;
        DauHoi = nextValue++;
        DauNga = nextValue++;
        DauNang = nextValue++;
        D_Đ = nextValue++;
        AEO_ÂÊÔ = nextValue++;
        A_Â = nextValue++;
        E_Ê = nextValue++;
        O_Ô = nextValue++;
        UOA_ƯƠĂ = nextValue++;
        UO_ƯƠ = nextValue++;
        U_Ư = nextValue++;
        O_Ơ = nextValue++;
        A_Ă = nextValue++;
        UOA_ƯƠĂ__Ư = nextValue++;
        __đ = nextValue++;
        __â = nextValue++;
        __ă = nextValue++;
        __ê = nextValue++;
        __ô = nextValue++;
        __ơ = nextValue++;
        __ư = nextValue++;
        __ươ = nextValue++;
        _Đ = nextValue++;
        _Â = nextValue++;
        _Ă = nextValue++;
        _Ê = nextValue++;
        _Ô = nextValue++;
        _Ơ = nextValue++;
        _Ư = nextValue++;
        _ƯƠ = nextValue++;
    }

    /**
     * getField finds a public field by its exact, case-sensitive name and getInt(null) reads the
     * static value, e.g. "DauNang" gives 6; an unknown name throws NoSuchFieldException.
     */
    public static int Parse(String data) throws IllegalAccessException, NoSuchFieldException {
        return BasicKeyFunction.class.getField(data).getInt(null);
    }
}
