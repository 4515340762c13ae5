/*
 * Wraps java.io.File calls for deleting, moving, creating and reading files, reporting ordinary
 * failures as false, null or a failed GenericResult. Reading is layered: read(String) wraps the
 * byte-array read(File) in a GenericResult, and readToString decodes that result as UTF-8. Path
 * splitting uses FileSeparator.SEPARATOR so a Windows backslash works as a regex.
 */
package com.prireza.runtime.common.utils;

import com.prireza.runtime.common.model.GenericResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件读写类.
 */

public class FileOperation {

    private static Logger logger = LoggerFactory.getLogger(FileOperation.class);

    /**
     * 删除文件.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * 删除路径最后一段之前的目录.
     */
    public static boolean deleteDirectory(String path) {
        // Dropping the last segment yields the parent, e.g. a/b/c.txt becomes a/b/. File.delete
        // only removes an empty directory, so a parent with contents gives false.
        String allPath[] = path.split(FileSeparator.SEPARATOR);
        String dirPath = "";
        for (int i = 0; i < allPath.length - 1; i++) {
            dirPath += allPath[i] + File.separator;
        }
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        File dirFile = new File(dirPath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            if (dirFile.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 移动文件.
     */
    public static boolean moveFile(String source, String target) {
        File file = new File(source);
        if (!file.exists()) {
            return false;
        } else {
            // The last segment of the absolute source path is the file name kept inside the target
            // folder, which is created first if missing.
            String p[] = file.getAbsolutePath().split(FileSeparator.SEPARATOR);
            String filename = p[p.length - 1];
            File afile = new File(target);
            if (!afile.exists()) {
                afile.mkdirs();
            }
            String newPath = afile.getAbsolutePath() + File.separatorChar + filename;
            if (file.renameTo(new File(newPath))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 创建文件夹,目录已存在返回true.
     */
    public static boolean makeDirs(String folderName) {
        if (null == folderName || folderName.isEmpty()) {
            return false;
        }
        File folder = new File(folderName);
        // An existing directory counts as success; otherwise mkdirs also creates any missing
        // parents.
        return (folder.exists() && folder.isDirectory()) ? true : folder
                .mkdirs();
    }

    /**
     * 读取文件内容，以字节数组方式返回.
     */
    public static byte[] read(File file) throws Exception {
        if (file.exists()) {
            try (FileInputStream inputStream = new FileInputStream(file);) {
                Long fileSize = file.length();
                byte[] buffer = new byte[fileSize.intValue()];
                int count = 0, offset = 0;
                while ((count = inputStream.read(buffer, offset, buffer.length - offset)) > 0) offset += count;
                return buffer;
            } catch (Exception e) {
                // Open or read errors are logged and fall through to the same null return as a
                // missing file.
                logger.error("Read File [{}] Exception!", file.getName(), e);
            }
        }
        return null;
    }

    /**
     * 把文件内容以字节数组方式返回.
     */
    public static GenericResult<byte[]> read(String fileName) throws Exception {
        File file = new File(fileName);
        byte[] fileContent = read(file);
        GenericResult<byte[]> readResult = null;
        // A missing file, an unreadable file and a zero-length file all give a failed result, so
        // callers cannot tell them apart.
        if(null == fileContent || fileContent.length <= 0){
            readResult = new GenericResult<>(false, "文件内容为空！");
        }else{
            readResult = new GenericResult<>(true, "success", fileContent);
        }
        return readResult;
    }

    /**
     * 把文件读取以文本形式返回.
     */
    public static String readToString(String fileName) throws Exception {
        String encoding = "UTF-8";
        GenericResult<byte[]> readResult = read(fileName);
        try {
            // A failed read yields null rather than an empty string.
            if(!readResult.isSuccess()){
                return null;
            }
            return new String(readResult.getData(), encoding);
        } catch (UnsupportedEncodingException e) {
            logger.error("UnsupportedEncodingException!", e);
            return null;
        }
    }
}
