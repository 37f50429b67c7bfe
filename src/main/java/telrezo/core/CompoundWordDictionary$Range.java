package telrezo.core;

/**
 * Both bounds are inclusive: LastIndex is the last element, not one past it.
 */
public class CompoundWordDictionary$Range {
    public int FirstIndex;
    public int LastIndex;

    public CompoundWordDictionary$Range() {
    }

    public CompoundWordDictionary$Range(int firstIndex, int lastIndex) {
        FirstIndex = firstIndex;
        LastIndex = lastIndex;
    }
}
