/*
 * Static file helpers that delete a file, delete the directory holding a path, move a file into a
 * folder, create folders and read a whole file. The read methods form a chain: readToString calls
 * read(String), which wraps the bytes from read(File) in a GenericResult. Problems are reported as
 * false or null rather than as thrown exceptions.
 */
package com.prireza.runtime.common.file;

import com.prireza.runtime.common.model.GenericResult;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileOperation {

    private static Logger logger = LoggerFactory.getLogger(FileOperation.class);

    public static boolean deleteFile(String strFile) {
        File file = new File(strFile);
        // A directory or a missing path fails isFile, so the method returns false without deleting
        // anything.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static boolean deleteDirectory(String strFile) {
        // SEPARATOR is a regex, hence the escaped backslash on Windows. The last segment is
        // dropped, so "a/b/c.txt" targets "a/b/".
        String[] allPath = strFile.split(FileSeparator.SEPARATOR);
        String dirPath = "";
        for (int i = 0; i < allPath.length - 1; i++) {
            dirPath += allPath[i] + File.separator;
        }
        // With a single-segment input such as "c.txt", the loop adds nothing, so dirPath ends up
        // as a bare separator.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // File.delete removes only an empty directory, so a directory that still has entries gives
        // false.
        return dirFile.delete();
    }

    public static boolean moveFile(String oldPath, String newPath) {
        File file = new File(oldPath);
        if (!file.exists()) {
            return false;
        }

        // The file keeps its own name, taken from the last segment of its absolute path.
        String[] p = file.getAbsolutePath().split(FileSeparator.SEPARATOR);
        String filename = p[p.length - 1];

        File afile = new File(newPath);
        if (!afile.exists()) {
            // The result of mkdirs is ignored; if the folder could not be created, renameTo fails
            // and the method returns false.
            afile.mkdirs();
        }
        String newPathTmp = afile.getAbsolutePath() + File.separatorChar + filename;

        if (file.renameTo(new File(newPathTmp))) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean makeDirs(String folderName) {
        if (folderName == null || folderName.isEmpty()) {
            return false;
        } else {
            File folder = new File(folderName);
            // An existing directory counts as success; if a regular file already has that name,
            // mkdirs returns false.
            if (folder != null && folder.exists() && folder.isDirectory()) {
                return true;
            } else {
                return folder.mkdirs();
            }
        }
    }

    public static byte[] read(File file) throws Exception {
        int count, offset = 0;

        if (file.exists()) {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                Long fileSize = file.length();
                byte[] buffer = new byte[fileSize.intValue()];
                // One read call may return fewer bytes than asked for, so the loop continues until
                // the buffer is full (the call then asks for 0 bytes and gets 0) or the stream
                // returns -1.
                while ((count = inputStream.read(buffer, offset, buffer.length - offset)) > 0) {
                    offset += count;
                }
                return buffer;
            } catch (Exception e) {
                logger.error("Read File [{}] Exception!", file.getName(), e);
            }
        }
        return null;
    }

    public static GenericResult<byte[]> read(String fileName) throws Exception {
        File file = new File(fileName);
        byte[] fileContent=read(file);
        // An empty file is reported as a failure, the same as a missing or unreadable one.
        if ((null != fileContent) && (fileContent.length > 0)){
            return new GenericResult<>(true, "success", fileContent);
        }else {
            return new GenericResult<>(false, "文件内容为空！");
        }
    }

    public static String readToString(String fileName) throws Exception{
        GenericResult<byte[]> readResult = FileOperation.read(fileName);
        if (readResult.isSuccess()) {
            // The bytes are decoded with the platform default charset; any failed or empty read
            // yields null.
            return new String(readResult.getData(), Charset.defaultCharset());
        } else {
            return null;
        }
    }

}
