/*
 * Turns folder definitions into a list of matching files and returns their paths one per call.
 * Each definition holds a path, comma-separated wildcard filters and a recursive flag. The scan
 * runs on the first call to hasNext, next or isEmpty and stays cached in files until restart or
 * setFolders clears it. Folder paths are expanded against the agent's variable set once
 * initWithContext has supplied one.
 */
package com.miterel.core.engine.statements;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.core.engine.IIterator;
import com.miterel.core.engine.IScope;
import com.miterel.core.engine.Var;
import com.miterel.core.engine.statemachine.StateContext;
import com.miterel.core.variables.IVariableSet;
import com.miterel.core.variables.MaskNameGenerator;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang.StringUtils;

/**
 * Yields one path per matching file across all configured folders, scanned on first use and again
 * after a restart.
 */
@XStreamAlias("FilesIterator")
public class FilesIterator extends AbstractIterator implements IIterator {

	@XStreamAlias("folders")
	private List<FilesIteratorFolder> folders = Lists.newArrayList();

	private transient Iterator<File> filesIterator = null;
	/**
	 * Null means the folders have not been scanned; setFolders and restart clear it to force a
	 * rescan.
	 */
	private transient List<File> files = null;
	private transient IVariableSet variableSet;

	public FilesIterator() {
		super();
	}

	public FilesIterator(FilesIteratorFolder[] folders) {
		super();
		this.folders.addAll(Arrays.asList(folders));
	}

	@Override
	public Var[] next(IScope scope) {
		scanFilesIfNecessary();
		File file = filesIterator.next();
		// Prefixing 'file:/', normalizing and then switching to forward slashes gives a URL-style
		// path; it is returned as the only variable, under the local loop variable name.
		String path = FilenameUtils.separatorsToUnix(FilenameUtils
				.normalize("file:/" + file.getAbsolutePath()));
		Var[] vars = new Var[] { new Var(scope, Var.VAR_LOCAL_PREFIX
				+ LoopStatement.LOOP_VAR, path) };
		return vars;
	}

	@Override
	public boolean hasNext() {
		scanFilesIfNecessary();
		return filesIterator.hasNext();
	}

	@Override
	public boolean restart() {
		// Clearing both fields makes the next call rescan the disk, so files added or removed
		// since the last scan are seen.
		files = null;
		filesIterator = null;
		return true;
	}

	@Override
	public boolean isEmpty() {
		scanFilesIfNecessary();
		return files.isEmpty();
	}

	@Override
	public void initWithContext(StateContext context) {
		// Unlike restart, this keeps any earlier scan, so a scan made before the variable set was
		// known keeps unexpanded folder paths until restart.
		variableSet = context.getAgentContext().getVariableSet();
	}

	/**
	 * @return the folders
	 */
	public List<FilesIteratorFolder> getFolders() {
		return folders;
	}

	/**
	 * @param folders
	 *            the folders to set
	 */
	public void setFolders(List<FilesIteratorFolder> folders) {
		this.folders.clear();
		this.folders.addAll(folders);
		files = null;
		filesIterator = null;
	}

	private void scanFilesIfNecessary() {
		if (files != null) {
			return;
		}
		files = Lists.newArrayList();
		for (FilesIteratorFolder folder : folders) {
			// For example ' *.txt, ,*.csv' becomes the two patterns '*.txt' and '*.csv'.
			String[] filters = Iterables.toArray(Splitter.on(',').omitEmptyStrings()
					.trimResults().split(folder.getFilter()), String.class);
			// The folder path is expanded and then trimmed; with recursive set, TrueFileFilter
			// makes listFiles descend into every subfolder, otherwise only files directly in the
			// folder are checked.
			Collection<File> list = FileUtils.listFiles(
					new File(StringUtils.trim(variableSet == null ? folder
							.getFolder() : MaskNameGenerator.generate(
							folder.getFolder(), variableSet))),
					new WildcardFileFilter(filters),
					folder.isRecursive() ? TrueFileFilter.INSTANCE
							: FalseFileFilter.INSTANCE);
			// Folders are appended in order, so a file matched by two overlapping folders appears
			// twice.
			files.addAll(list);
		}
		filesIterator = files.iterator();
	}

	/**
	 * The cached scan is kept, so the new folder is seen only after restart or setFolders.
	 */
	public void addFolder(FilesIteratorFolder folder) {
		folders.add(folder);
	}

	@Override
	public void done() {

	}
}
