package org.ixrilix.common.data.file;

import java.io.File;
import java.util.List;

/**
 * 파일 유틸
 */
public class FileUtil {

    /**
     * @param dirPath 디렉토리 (하위 디렉토리 포함)
     * @param extension 확장자
     * @return 파일 목록
     */
    public static List<File> getFileList(String dirPath, String extension) {
        // Each method forwards unchanged to the commons FileUtil of the same name, so behavior
        // follows that library.
        return com.seomse.commons.utils.FileUtil.getFileList(dirPath, extension);
    }

    /**
     * @param isNewName 같은 이름의 파일이 있으면 새 이름으로 이동, false 면 이동하지 않는다
     */
    public static void move(String fromPath, String toPath, boolean isNewName) {
        com.seomse.commons.utils.FileUtil.move(fromPath, toPath, isNewName);
    }

    public static void delete(String path) {
        com.seomse.commons.utils.FileUtil.delete(path);
    }

    public static void delete(File file) {
        com.seomse.commons.utils.FileUtil.delete(file);
    }

    public static void fileOutput(String contents, String charset, String outPath, boolean isAppend) {
        com.seomse.commons.utils.FileUtil.fileOutput(contents, charset, outPath, isAppend);
    }
}
