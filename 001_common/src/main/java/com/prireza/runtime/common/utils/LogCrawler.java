/*
 * Reads the tail of a text log file from a byte offset and returns the text plus a new offset, so
 * repeated calls can follow a growing file. Each call backs up presize bytes, drops the partial
 * first line, reads to end of file, and reports the file length as the next position. Failures are
 * logged and returned as an unsuccessful GenericResult instead of thrown.
 */
package com.prireza.runtime.common.utils;

import com.prireza.runtime.common.model.GenericResult;
import com.prireza.runtime.common.model.LogBean;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogCrawler {

    private static Logger logger = LoggerFactory.getLogger(LogCrawler.class);

    public static GenericResult<LogBean> crawl(String filepath, Long position, Long presize){

        GenericResult<LogBean> logCrawlerResult = null;
        if (StringUtils.isEmpty(filepath)) {
            logger.error("日志文件路径为空！");
            logCrawlerResult = new GenericResult<>(false, "日志文件不存在！");
            return logCrawlerResult;
        }
        File logFile = new File(filepath);
        if (logFile.exists()) {
            long length = logFile.length();
            if (0 == length) {
                logger.error("AuditLog File {} size is 0", filepath);
                logCrawlerResult = new GenericResult<>(false, "日志文件为空！");
                return logCrawlerResult;
            }else {
                // Position 0 means start at the end, and a position past the end, as after the
                // file shrank, is clamped to the length.
                if (0 == position) {
                    position = length;
                } else {
                    if (position > length) {
                        position = length;
                    }
                }
                // Backing up by presize shows earlier content: length 5000, position 0 and presize
                // 1000 start reading at 4000; a presize larger than the position starts at 0.
                if (presize <= position) {
                    position -= presize;
                } else {
                    position = 0L;
                }
                RandomAccessFile logRandomFile = null;
                try {
                    logRandomFile = new RandomAccessFile(logFile, "r"); //uses the random access file , can read byte by byte.
                    StringBuffer logBuffer = new StringBuffer();
                    logRandomFile.seek(position);
                    // skip the partial line at the seek position
                    if (presize > 0 && position > 0) {
                        // If no newline follows the start, readByte reaches end of file and
                        // throws, giving a failure result.
                        while (logRandomFile.readByte() != '\n') {
                            //continue
                        }
                    }
                    String tmp = "";
                    while ((tmp = logRandomFile.readLine()) != null) {
                        // readLine turns each byte into one char, so ISO-8859-1 recovers the raw
                        // bytes, which are then decoded with the platform default charset.
                        logBuffer.append(new String(tmp.getBytes("ISO-8859-1"))).append("\n");
                    }
                    // Passing this length back with presize 0 on the next call returns only newly
                    // appended lines.
                    position = logRandomFile.length();
                    LogBean logBean = new LogBean(position, logBuffer.toString());
                    logCrawlerResult = new GenericResult<>(true, "success", logBean);
                } catch (Exception e) {
                    logger.error("get log content error:", e);
                    logCrawlerResult = new GenericResult<>(false, "获取日志内容失败！");
                } finally {
                    try {
                        if (null != logRandomFile) {
                            logRandomFile.close();
                        }
                    } catch (IOException e) {
                        logger.error("Close AuditLog File error:", e);
                    }
                }
            }
        }else{
            logger.error("AuditLog File {} does not exist!", filepath);
            logCrawlerResult = new GenericResult<>(false, "日志文件不存在！");
        }
        return logCrawlerResult;
    }

}
