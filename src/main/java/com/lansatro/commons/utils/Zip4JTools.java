/*
 * Uses the zip4j library to build an archive from a single file or a folder, with optional AES-256
 * encryption and an archive comment. It can also extract either the whole archive or one named
 * entry. Each method opens its own ZipFile from a path, so no state is shared between calls.
 */
package com.lansatro.commons.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class Zip4JTools {

    //创建ZIP文件
    public static void zip(String srcRootDir, String zipName, String password, String comment) throws Exception {
        //创建zip压缩参数
        ZipParameters parameters = new ZipParameters();
        //压缩方式
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        //压缩级别
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        // When a folder is added, its contents go at the archive root rather than under the
        // folder's own name.
        parameters.setIncludeRootFolder(false);
        // A null or empty password leaves the entries unencrypted; any other value turns on AES
        // with a 256-bit key.
        if (!TextUtils.isEmpty(password)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            parameters.setPassword(password);
        }
        ZipFile zipFile = new ZipFile(zipName);
        File f = new File(srcRootDir);
        // A path that is neither a file nor a directory, such as one that does not exist, adds
        // nothing.
        if (f.isFile()) {
            zipFile.addFile(f, parameters);
        } else if (f.isDirectory()) {
            zipFile.addFolder(f, parameters);
        }
        //注释
        if (!TextUtils.isEmpty(comment)) {
            zipFile.setComment(comment);
        }
    }

    //解压zip文件
    public static void unzip(String zipFileString, String outPathString, String password) throws Exception {
        ZipFile zipFile = new ZipFile(zipFileString);
        zipFile.setFileNameCharset("UTF-8");
        // The password is applied only when the archive reports encryption; for a plain archive it
        // is ignored.
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }
        zipFile.extractAll(outPathString);
    }

    public static File unzipEncryptedFile(String zipFileString, String fileName, String outPathString, String password) throws Exception {
        ZipFile zipFile = new ZipFile(zipFileString);
        zipFile.setFileNameCharset("UTF-8");
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password);
        }
        Log.d("zip4j", zipFile.getComment() + "");
        zipFile.extractFile(fileName, outPathString);
        return new File(outPathString, fileName);
    }

    public static boolean isEncrypted(String zipFileString) throws ZipException {
        return new ZipFile(zipFileString).isEncrypted();
    }
}
