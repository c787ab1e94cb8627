/*
 * The zip library calls process once per entry. Each call creates a folder, or copies the entry's
 * stream into a file, at the mapped name under one output directory. A mapped name may hold
 * subfolders.
 */
package jp.pelravio.dragonegg2.support;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipEntryCallback;
import org.zeroturnaround.zip.commons.FileUtils;

/**
 * Unpacks each zip entry under outputDir by the mapper's name. Entries mapped to null are skipped,
 * and what is unpacked is made readable by all, as download() does for the folder.
 */
public class UnpackerEx implements ZipEntryCallback {
    private final File outputDir;
    private final NameMapper mapper;

    public UnpackerEx(File outputDir, NameMapper mapper) {
        this.outputDir = outputDir;
        this.mapper = mapper;
    }

    @SuppressLint("SetWorldReadable")
    @Override
    public void process(InputStream in, ZipEntry zipEntry) throws IOException {
        String name = mapper.map(zipEntry.getName());
        // Returning null from the mapper is the only way an entry is left out.
        if (name == null) return;

        File file = new File(outputDir, name);
        if (zipEntry.isDirectory()) {
            FileUtils.forceMkdir(file);
        } else {
            // Parent folders are made first, since a file entry may come before its folder's entry
            // or have no folder entry at all.
            FileUtils.forceMkdir(file.getParentFile());
            FileUtils.copy(in, file);
        }
        // Applies to folders and files alike: read permission for everyone, not only the owner.
        file.setReadable(true, false);
    }
}
