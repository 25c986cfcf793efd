/* Stand-in for the maker's library cn.com.do1.common, which no registry serves: only what this project calls. */
package cn.com.do1.common.util;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	public static final String separator = File.separator;

	/** Joins the parts with one separator between each two: ("/a/", "b", "c.xml") gives "/a/b/c.xml". */
	public static String buildFilePath(String... parts) {
		StringBuilder path = new StringBuilder();
		for (String part : parts) {
			if (part == null || part.length() == 0) {
				continue;
			}
			boolean endsWithSep = path.length() > 0 && (path.charAt(path.length() - 1) == '/' || path.charAt(path.length() - 1) == '\\');
			boolean startsWithSep = part.startsWith("/") || part.startsWith("\\");
			if (path.length() > 0 && !endsWithSep && !startsWithSep) {
				path.append(separator);
			} else if (endsWithSep && startsWithSep) {
				part = part.substring(1);
			}
			path.append(part);
		}
		return path.toString();
	}

	/** The file at the path; with create, its folders and an empty file are made when missing. */
	public static File openFile(String path, boolean create) throws IOException {
		File file = new File(path);
		if (create && !file.exists()) {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		}
		return file;
	}
}
