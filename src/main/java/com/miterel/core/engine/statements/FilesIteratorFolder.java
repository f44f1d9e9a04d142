/*
 * One folder setting of a file iterator, holding a path, a filter and a recursive flag. All three
 * are set once in the constructor, have no setters, and are saved by XStream under aliases.
 */
package com.miterel.core.engine.statements;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A folder a FilesIterator searches, with its comma-separated wildcard filter.
 */
@XStreamAlias("FilesIteratorFolder")
public class FilesIteratorFolder {

	@XStreamAlias("folder")
	private String folder;

	@XStreamAlias("filter")
	private String filter;

	@XStreamAlias("recursive")
	private boolean recursive;

	/**
	 * There is no no-argument constructor; XStream restores instances without calling a
	 * constructor.
	 */
	public FilesIteratorFolder(String folder, String filter, boolean recursive) {
		this.folder = folder;
		this.filter = filter;
		this.recursive = recursive;
	}

	public String getFolder() {
		return folder;
	}

	public String getFilter() {
		return filter;
	}

	public boolean isRecursive() {
		return recursive;
	}
}
