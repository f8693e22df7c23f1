/*
 * Decides whether a name matches by checking exclude matchers first, then include matchers. Any
 * exclude hit rejects the name, even if an include matcher also accepts it.
 */
package modelobjects.util;

import java.io.Serializable;

/** A set of include/exclude patterns, for deciding whether a name matches.
 * A name matches if no exclude pattern matches it and some include pattern does.
 */
public class PatternSet implements Serializable {
	private StringMatcher[] includePatterns;
	private StringMatcher[] excludePatterns;
	/**
	 * Cached array lengths, set to zero when an array is null, so matches() needs no null checks.
	 */
	private int numIncludePatterns, numExcludePatterns;

	public PatternSet() {
		this(null, null);
	}

	public PatternSet(StringMatcher[] include, StringMatcher[] exclude) {
		setIncludePatterns(include);
		setExcludePatterns(exclude);
	}

	public boolean matches(String name) {
		int i;

		for (i=0; i<numExcludePatterns; i++)
			if (excludePatterns[i].matches(name))
				return false;

		for (i=0; i<numIncludePatterns; i++)
			if (includePatterns[i].matches(name))
				return true;

		// Also reached when both lists are null or empty, so an empty PatternSet matches nothing.
		return false;
	}

	public StringMatcher[] getIncludePatterns() {
		return includePatterns;
	}

	/**
	 * Keeps the given array itself, not a copy. The count is taken now, so the setter must be
	 * called again when the array is swapped.
	 */
	public void setIncludePatterns(StringMatcher[] include) {
		includePatterns = include;
		numIncludePatterns = include == null ? 0 : include.length;
	}

	public StringMatcher[] getExcludePatterns() {
		return excludePatterns;
	}

	public void setExcludePatterns(StringMatcher[] exclude) {
		excludePatterns = exclude;
		numExcludePatterns = exclude == null ? 0 : exclude.length;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("PatternSet[");

		sb.append("include:[");
		int i, n = includePatterns == null ? 0 : includePatterns.length;
		for (i=0; i<n; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(includePatterns[i].toString());
		}
		sb.append("]");

		sb.append(", exclude:[");
		n = excludePatterns == null ? 0 : excludePatterns.length;
		for (i=0; i<n; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(excludePatterns[i].toString());
		}
		sb.append("]");

		sb.append("]");
		return sb.toString();
	}
}
