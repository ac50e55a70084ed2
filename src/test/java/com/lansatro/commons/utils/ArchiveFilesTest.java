/*
 * Checks the zip helpers and file copying against real files in a per-test temporary folder. One
 * test builds a password-protected pack, queries its entries, and unpacks it with the right
 * password and with a wrong one. The other copies a file over an existing one, first without
 * overwriting and then with it.
 */
package com.lansatro.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Archives and files as packs, imports and saved scenes use them. */
public class ArchiveFilesTest {

    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so the tests never
     * see each other's files.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private File write(File file, String text) throws Exception {
        // Parent folders are made first, so nested paths such as items/man.ati are written in one
        // call; the file is returned so a test can write it and keep it in one line.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void packArchiveRoundTripsWithItsPassword() throws Exception {
        File src = mTmp.newFolder("pack");
        write(new File(src, "manifest.xml"), "<manifest/>");
        write(new File(src, "items/man.ati"), "figure");
        String zip = new File(mTmp.getRoot(), "pack.atp").getPath();
        Zip4JTools.zip(src.getPath(), zip, "secret", "{}");

        assertTrue(ZipUtils.hasFile(zip, "manifest.xml"));
        // The pack holds items only as the folder of items/man.ati, so this asserts that a folder
        // name counts for hasFile.
        assertTrue(ZipUtils.hasFile(zip, "items"));
        assertFalse(ZipUtils.hasFile(zip, "model.xml"));
        // Only the one .ati entry matches, and it comes back as its path inside the archive, with
        // a forward slash.
        assertEquals(Collections.singleton("items/man.ati"), ZipUtils.findWithExtension(zip, ".ati"));

        File out = mTmp.newFolder("out");
        ZipUtils.unpackAll(zip, out.getPath(), "secret");
        assertEquals("figure", read(new File(out, "items/man.ati")));
        // Any exception counts as the rejection; reaching fail means the wrong password was
        // accepted.
        try {
            ZipUtils.unpackAll(zip, mTmp.newFolder("wrong").getPath(), "guess");
            fail("a wrong password unpacked the pack");
        } catch (Exception expected) {
            // the import job tells a wrong password by this failure
        }
    }

    @Test
    public void copyKeepsOrReplacesAnExistingFile() throws Exception {
        File src = write(new File(mTmp.getRoot(), "new.ats"), "new");
        File dst = write(new File(mTmp.getRoot(), "old.ats"), "old");
        // With false the existing destination keeps its text; the second call, with true,
        // overwrites it.
        FileUtils.copyFile(src, dst, false);
        assertEquals("old", read(dst));
        FileUtils.copyFile(src, dst, true);
        assertEquals("new", read(dst));
    }
}
