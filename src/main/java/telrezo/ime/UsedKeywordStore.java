/*
 * Persists the map of used keywords, each abbreviation mapped to a list of integer keyword ids, in
 * a file under the StoragePaths data directory. The file holds the entry count, then for each
 * entry the key length, key characters, id count and ids. writeToFile writes that layout and
 * readFromFile reads it back in the same order. Both public methods swallow any exception, so a
 * failed save or load keeps whatever was written or read before the failure.
 */
package telrezo.ime;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class UsedKeywordStore {
	private StoragePaths paths;

	public UsedKeywordStore(StoragePaths paths) {
		this.paths = paths;
	}

	/**
	 * Loading and saving both build the path here, so they always agree on it.
	 */
	private String getFilePath() {
		String[] parts = { paths.getDataDirectory(),
				"Suggestion_UsedKeywords.dat" };
		StringBuilder builder = new StringBuilder();
		for (int part = 0; part < parts.length; part++) {
			builder.append(parts[part]);
			builder.append("/");
		}
		return builder.toString();
	}

	// Every count, length and keyword id is written as a single char.
	private static void writeToFile(Map keywords, String path)
			throws IOException {
		// Writer.write(int) keeps only the low 16 bits, so counts, lengths and ids must stay
		// within 0..65535 to read back unchanged; keys are written as their characters.
		FileOutputStream outputStream = new FileOutputStream(path);
		OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream);
		BufferedWriter writer = new BufferedWriter(streamWriter);
		writer.write(keywords.size());
		Iterator itr = keywords.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry entry = (Map.Entry) itr.next();
			String key = (String) entry.getKey();
			writer.write(key.length());
			writer.write(key);
			writer.write(((ArrayList) entry.getValue()).size());
			Iterator<Integer> valueIt = ((ArrayList<Integer>) entry.getValue())
					.iterator();
			while (valueIt.hasNext()) {
				writer.write(valueIt.next().intValue());
			}
		}
		// Closing the BufferedWriter first flushes buffered characters to the file.
		writer.close();
		streamWriter.close();
		outputStream.close();
	}

	private static void readFromFile(Map keywords, String filePath)
			throws IOException {
		// A missing file leaves the map as the caller had it.
		if (!new File(filePath).exists())
			return;
		FileInputStream inputStream = new FileInputStream(filePath);
		InputStreamReader reader = new InputStreamReader(inputStream);
		try {
			// Example: an empty file reads -1 here, so the loop runs zero times.
			int mapLength = reader.read();
			int pos = 1;
			while (pos <= mapLength) {
				char[] keyword;
				int keyLength = reader.read();
				keyword = new char[keyLength];
				reader.read(keyword, 0, keyLength);
				int valueLength = reader.read();
				ArrayList<Integer> values = new ArrayList<Integer>();
				int index = 1;
				while (index <= valueLength) {
					values.add(reader.read());
					index++;
				}
				// A repeated keyword replaces the list stored for the earlier one.
				keywords.put(new String(keyword), values);

				pos++;
			}
		} finally {
			reader.close();
			inputStream.close();
		}
	}

	public void saveUsedKeywords(Map keywords) {
		// An empty map writes nothing, so the file from an earlier save stays.
		if (!keywords.isEmpty()) {
			String filePath = this.getFilePath();
			String folderPath = paths.getDataDirectory();
			try {
				// mkdir creates a single directory level.
				if (!new File(folderPath).isDirectory()) {
					new File(folderPath).mkdir();
				}
				writeToFile(keywords, filePath);
			} catch (Exception ex) {
				return;
			}
		}
	}

	public void loadUsedKeywords(Map keywords) {
		// Clearing first means a missing file yields an empty map, while a read that fails partway
		// keeps the entries read before the failure.
		keywords.clear();
		String filePath = this.getFilePath();
		if (new File(filePath).isFile()) {
			try {
				readFromFile(keywords, filePath);
			} catch (Exception ex) {
				return;
			}
		}
	}
}
