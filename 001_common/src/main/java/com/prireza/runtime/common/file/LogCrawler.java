/*
 * Reads the end of a log file on each call, so a caller can poll for new output. It passes back
 * the current file length to use as prevSize next time.
 */
package com.prireza.runtime.common.file;

import com.prireza.runtime.common.model.GenericResult;
import com.prireza.runtime.common.model.LogBean;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogCrawler {

    private static final Logger logger = LoggerFactory.getLogger(LogCrawler.class);

    public static GenericResult<LogBean> crawl(String logFilePath, Long fileSize, Long prevSize) {

        if (StringUtils.isEmpty(logFilePath)) {
            logger.error("日志文件路径为空！");
            return new GenericResult<>(false, "日志文件不存在！");
        }

        File logFile = new File(logFilePath);
        if (!logFile.exists() || !logFile.isFile()) {
            logger.error("Log File {} does not exist!", logFilePath);
            return new GenericResult<>(false, "日志文件不存在！");
        }

        long logFileLen = logFile.length();
        if (0 == logFileLen) {
            logger.error("Log File {} size is 0", logFilePath);
            return new GenericResult<>(false, "日志文件为空！");
        }

        // A requested size that is zero, negative or larger than the file is treated as the whole
        // file length.
        if ((0 >= fileSize) || (fileSize > logFileLen)) {
            fileSize = logFileLen;
        }

        if (prevSize <= fileSize) {
            // The seek offset becomes fileSize - prevSize. For example, a 1000-byte file with
            // fileSize 0 and prevSize 400 gives 1000 - 400 = 600.
            fileSize = fileSize - prevSize;
        } else {
            fileSize = 0L;
        }

        try (RandomAccessFile randomFile = new RandomAccessFile(logFile, "r");) {
            StringBuilder builder = new StringBuilder();
            randomFile.seek(fileSize);
            // An offset inside the file usually lands partway through a line, so that partial line
            // is discarded. If no newline follows, readByte reaches end of file and the catch
            // returns a failure.
            if (prevSize > 0 && fileSize > 0) {
                // 跳过第一行
                while (randomFile.readByte() != '\n') {
                }
            }
            String line;
            while ((line = randomFile.readLine()) != null) {
                // readLine maps each byte to one char, so ISO-8859-1 gives back the raw bytes,
                // which are then decoded with the default charset.
                builder.append(new String(line.getBytes(StandardCharsets.ISO_8859_1))).append("\n");
            }
            // The length at the moment of reading is returned so the caller can pass it back as
            // prevSize.
            fileSize = randomFile.length();
            LogBean logBean = new LogBean(fileSize, builder.toString());
            return new GenericResult<>(true, "success", logBean);
        } catch (Exception e) {
            logger.error("get log content error:", e);
            return new GenericResult<>(false, "获取日志内容失败！");
        }

    }

}
