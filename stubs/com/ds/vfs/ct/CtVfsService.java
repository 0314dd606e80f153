// Stand-in for the framework's VFS service (com.ds.vfs.ct), which can't be had: VFS paths are
// files under one local folder, and each file has one version, whose id is its path.
package com.ds.vfs.ct;

import com.ds.common.JDSException;
import com.ds.vfs.FileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

public class CtVfsService {

	private final Path root;

	CtVfsService(Path root) {
		this.root = root;
	}

	/**
	 * Null when no file has that path.
	 */
	public FileInfo getFileByPath(String path) throws JDSException {
		return Files.isRegularFile(root.resolve(path)) ? new FileInfo(path, path) : null;
	}

	public FileInfo createFile(String folderPath, String fileName) throws JDSException {
		String path = Paths.get(folderPath, fileName).toString();
		Path file = root.resolve(path);
		try {
			Files.createDirectories(file.getParent());
			if (Files.notExists(file)) {
				Files.createFile(file);
			}
		} catch (IOException e) {
			throw new JDSException("can't create " + path, e);
		}
		return new FileInfo(path, path);
	}

	/**
	 * Replaces the file's content with the stream's, and closes the stream.
	 */
	public void upload(String path, InputStream input, String personId) throws JDSException {
		try (InputStream in = input) {
			Files.copy(in, root.resolve(path), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new JDSException("can't upload " + path, e);
		}
	}

	/**
	 * Appends the line to the version's file and gives its line number, or -1 when that can't be
	 * done.
	 */
	public int writeLine(String versionId, String line) {
		Path file = root.resolve(versionId);
		try {
			if (!Files.isRegularFile(file)) {
				return -1;
			}
			Files.write(file, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
			return Files.readAllLines(file, StandardCharsets.UTF_8).size();
		} catch (IOException e) {
			return -1;
		}
	}

}
