/*
 * Supplies the data directory, set to a fixed path on the first call and reused afterwards.
 */
package telrezo.ime;

public class StoragePaths {
	private String dataDirectory;

	public String getDataDirectory() {
		if(dataDirectory == null) {
			dataDirectory = "/data/data/TelreZo.Android/";
		}
		return this.dataDirectory;
	}
}
