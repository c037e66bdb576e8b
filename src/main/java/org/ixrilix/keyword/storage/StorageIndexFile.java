/*
 * Takes a storage's index file from a temp folder into the keyword index directory. The expected
 * order is getPath, split, move, index, clear: split sets splitDirPath and extension for move,
 * index and clear, and getPath sets the temp folder that clear deletes.
 */
package org.ixrilix.keyword.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.ixrilix.common.config.Config;
import org.ixrilix.common.data.file.FileUtil;
import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.KeywordConfig;
import org.ixrilix.keyword.ServiceKeywordAnalysis;
import org.ixrilix.keyword.index.KeywordIndexLoad;

public class StorageIndexFile {

	public static final String FILE_NAME = "storage_keyword_index";

	private final String storageId;

	public StorageIndexFile(String storageId, String indexPath) {
		this.storageId = storageId;
		this.indexPath = indexPath;
	}

	private String path = null;
	private final String indexPath;
	private File tempDirFile;

	/**
	 * Builds the path once, creating the per-storage temp directory if needed, and returns the
	 * cached value after that.
	 */
	public String getPath() {
		if (this.path != null)
			return this.path;
		String tempPath = Config.getConfig("temp.dir.path") + "/keyword/storage/" + storageId;
		tempDirFile = new File(tempPath);
		if (!tempDirFile.isDirectory())
			tempDirFile.mkdirs();
		this.path = tempPath + "/" + StorageIndexFile.FILE_NAME;
		return this.path;
	}

	private String splitDirPath;
	private String extension;

	/**
	 * Copies the non-blank, trimmed lines into numbered files of at most maxCount lines each. With
	 * a maxCount of 1000, 2500 lines produce index_1 and index_2 with 1000 lines each and index_3
	 * with 500.
	 */
	public void split() {
		if (this.path == null)
			this.getPath();
		splitDirPath = Config.getConfig("temp.dir.path") + "/keyword/storage/" + storageId + "/split";
		File splitDir = new File(splitDirPath);
		// A single mkdir is enough because getPath has already created the parent storage
		// directory.
		splitDir.mkdir();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			extension = Config.getConfig(KeywordConfig.INDEX_EXTENSION.key(), (String)KeywordConfig.INDEX_EXTENSION.defaultValue());
			if (!extension.startsWith("."))
				extension = "." + extension;
			int count = 0;
			int fileIndex = 1;
			int maxCount = Config.getInteger(KeywordConfig.INDEX_FILE_SPLIT_COUNT.key(), (Integer) KeywordConfig.INDEX_FILE_SPLIT_COUNT.defaultValue());
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if ("".equals(line))
					continue;
				if (count != 0)
					sb.append("\n");
				sb.append(line);
				count++;
				if (count >= maxCount) {
					FileUtil.fileOutput(sb.toString(), "UTF-8", splitDirPath + "/index_" + (fileIndex++) + extension, false);
					sb.setLength(0);
					count = 0;
				}
			}
			// This writes the last partial chunk. When the line count is an exact multiple of
			// maxCount, no extra file is created.
			if (sb.length() > 0) {
				FileUtil.fileOutput(sb.toString(), "UTF-8", splitDirPath + "/index_" + fileIndex + extension, false);
				sb.setLength(0);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only files with the split extension are moved, and a file of the same name in indexPath is
	 * passed to FileUtil.move with false.
	 */
	public void move() {
		List<File> fileList = FileUtil.getFileList(splitDirPath, extension);
		for (File file : fileList)
			FileUtil.move(file.getAbsolutePath(), indexPath + "/" + file.getName(), false);
		fileList.clear();
	}

	public void index() {
		KeywordAnalysis keywordAnalysis = ServiceKeywordAnalysis.getInstance().getKeywordAnalysis();
		keywordAnalysis.setIndex(indexPath, extension, KeywordIndexLoad.LoadType.JSON, null);
	}

	/**
	 * This deletes both the split folder and the per-storage temp directory. tempDirFile is set
	 * only by getPath.
	 */
	public void clear() {
		FileUtil.delete(this.splitDirPath);
		FileUtil.delete(this.tempDirFile);
	}

	public String getStorageId() {
		return storageId;
	}

	public String getIndexPath() {
		return indexPath;
	}
}
