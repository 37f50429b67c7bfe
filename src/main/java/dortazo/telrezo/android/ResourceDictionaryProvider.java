/*
 * Supplies the compound-word list to the core as one char array per line, read from a raw
 * resource. The first line holds the count, and that many lines follow.
 */
package dortazo.telrezo.android;

import android.content.Context;

import telrezo.core.ICompoundWordDictionaryProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ResourceDictionaryProvider implements ICompoundWordDictionaryProvider {
    private Context context;

    public ResourceDictionaryProvider(Context context) {
        this.context = context;
    }

    @Override
    public final char[][] getStrings() {
        char[][] strings = null;
        try {
            InputStream inputStream = this.context.getResources().openRawResource(R.raw.tudientughep);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            try {
                // On any failure the stack trace is printed and the method still returns: null if
                // the count line fails, otherwise an array whose rows after the last one read stay
                // null. A file with fewer lines than the count ends in a NullPointerException,
                // because readLine returns null.
                int count = Integer.parseInt(bufferedReader.readLine());
                strings = new char[count][];
                for (int i = 0; i < count; i++) {
                    strings[i] = bufferedReader.readLine().toCharArray();
                }
            } finally {
                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return strings;
    }
}
