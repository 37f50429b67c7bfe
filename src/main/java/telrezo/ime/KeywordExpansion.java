/*
 * Event argument pairing the typed abbreviation with its chosen expansion; SuggestionController
 * dispatches it and ExpandListener applies it through the processor.
 */
package telrezo.ime;

import dortazo.Sentinel;

public final class KeywordExpansion extends Sentinel {
	private String abbreviation;
	private String expansion;

	public KeywordExpansion(String abbreviation, String expansion) {
		this.abbreviation = abbreviation;
		this.expansion = expansion;
	}

	public final String getAbbreviation() {
		return this.abbreviation;
	}

	public final String getExpansion() {
		return this.expansion;
	}
}
