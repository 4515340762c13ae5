/*
 * Runs the same file and log cases against each FileOperation and LogCrawler class given as the
 * parameter, calling their static methods by reflection. One temp folder holds every file, and
 * each case builds on the files left by the step before it.
 */
package com.prireza.runtime.common;

import com.prireza.runtime.common.model.GenericResult;
import com.prireza.runtime.common.model.LogBean;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Both versions of FileOperation and LogCrawler (utils/ and file/) are run through the same cases.
 */
class FileTest {

    @TempDir
    Path dir;

    /**
     * Invokes the first public static method whose name matches and whose first parameter type
     * equals the runtime class of the first argument, which tells read(File) apart from
     * read(String).
     */
    private static Object call(Class<?> type, String name, Object... args) throws Exception {
        for (Method method : type.getMethods()) {
            // The name check comes first, so methods without parameters, such as those from
            // Object, are never indexed, but a null first argument would throw here.
            if (method.getName().equals(name) && method.getParameterTypes()[0] == args[0].getClass()) {
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @ParameterizedTest
    @ValueSource(classes = {com.prireza.runtime.common.utils.FileOperation.class,
            com.prireza.runtime.common.file.FileOperation.class})
    void fileOperationDeletesMovesMakesAndReads(Class<?> ops) throws Exception {
        Path file = Files.write(dir.resolve("a.txt"), "héllo".getBytes(StandardCharsets.UTF_8));
        Path target = dir.resolve("moved/deeper");
        // moveFile must create the missing folders "moved/deeper" and move the file into them,
        // keeping its name.
        assertTrue((Boolean) call(ops, "moveFile", file.toString(), target.toString()));
        Path moved = target.resolve("a.txt");
        assertTrue(Files.exists(moved) && !Files.exists(file));

        assertArrayEquals("héllo".getBytes(StandardCharsets.UTF_8), (byte[]) call(ops, "read", moved.toFile()));
        GenericResult<?> read = (GenericResult<?>) call(ops, "read", moved.toString());
        assertTrue(read.isSuccess());
        assertArrayEquals("héllo".getBytes(StandardCharsets.UTF_8), (byte[]) read.getData());
        assertEquals("héllo", call(ops, "readToString", moved.toString()));

        Path empty = Files.createFile(dir.resolve("empty.txt"));
        // A file that exists but has no content counts as a failed read, just like a missing one.
        assertFalse(((GenericResult<?>) call(ops, "read", empty.toString())).isSuccess());
        assertFalse(((GenericResult<?>) call(ops, "read", dir.resolve("missing").toString())).isSuccess());
        // The File overload signals a missing file with null instead of a result object.
        assertNull(call(ops, "read", dir.resolve("missing").toFile()));
        assertNull(call(ops, "readToString", empty.toString()));

        // target is now a directory, so deleteFile must refuse it.
        assertFalse((Boolean) call(ops, "deleteFile", target.toString()));
        assertTrue((Boolean) call(ops, "deleteFile", moved.toString()));
        assertFalse(Files.exists(moved));
        // Given a path inside a folder, deleteDirectory removes that containing folder, here
        // target, even though the file itself is already gone.
        assertTrue((Boolean) call(ops, "deleteDirectory", moved.toString()));
        assertFalse(Files.exists(target));
        // a relative path stays relative to the working folder
        Path relative = Files.createTempDirectory(Path.of("target"), "rel");
        assertTrue((Boolean) call(ops, "deleteDirectory", relative.resolve("a.txt").toString()));
        assertFalse(Files.exists(relative));

        assertTrue((Boolean) call(ops, "makeDirs", target.toString()));
        assertTrue(Files.isDirectory(target));
        // Calling makeDirs on a folder that already exists still reports success, while an empty
        // path reports failure.
        assertTrue((Boolean) call(ops, "makeDirs", target.toString()));
        assertFalse((Boolean) call(ops, "makeDirs", ""));
    }

    @ParameterizedTest
    @ValueSource(classes = {com.prireza.runtime.common.utils.LogCrawler.class,
            com.prireza.runtime.common.file.LogCrawler.class})
    void logCrawlerReadsTailAfterPartialLine(Class<?> crawler) throws Exception {
        // The file is 18 bytes: three lines of six bytes each.
        Path log = Files.write(dir.resolve("app.log"), "line1\nline2\nline3\n".getBytes(StandardCharsets.UTF_8));
        // The last 8 of the 18 bytes are "2\nline3\n", and dropping the partial line up to the
        // first newline leaves the expected "line3\n".
        GenericResult<?> result = (GenericResult<?>) call(crawler, "crawl", log.toString(), 0L, 8L);
        assertTrue(result.isSuccess());
        LogBean bean = (LogBean) result.getData();
        assertEquals(18L, bean.getSize());
        assertEquals("line3\n", bean.getContent());

        // With 18 and 100 as the last two arguments, the expected content is the whole file.
        GenericResult<?> whole = (GenericResult<?>) call(crawler, "crawl", log.toString(), 18L, 100L);
        assertEquals("line1\nline2\nline3\n", ((LogBean) whole.getData()).getContent());

        Path empty = Files.createFile(dir.resolve("empty.log"));
        // Both an empty log and a missing log give a failed result.
        assertFalse(((GenericResult<?>) call(crawler, "crawl", empty.toString(), 0L, 8L)).isSuccess());
        assertFalse(((GenericResult<?>) call(crawler, "crawl", new File(dir.toFile(), "none.log").getPath(), 0L, 8L)).isSuccess());
    }
}
