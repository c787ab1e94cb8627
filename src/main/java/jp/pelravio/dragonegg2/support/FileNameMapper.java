/*
 * Filters zip entry names during unpacking: macOS metadata folders, .DS_Store and Thumbs.db map to
 * null, which tells the zip library to skip the entry. One shared instance serves every caller.
 */
package jp.pelravio.dragonegg2.support;

import org.zeroturnaround.zip.NameMapper;

public class FileNameMapper implements NameMapper {
    private static final NameMapper instance = new FileNameMapper();
    static NameMapper getInstance() { return instance; }

    @Override
    public String map(String fileName) {
        // contains matches anywhere in the path, so "a/b/.DS_Store" is dropped too.
        return
                fileName.contains("__MACOSX/") ||
                        fileName.contains(".DS_Store") ||
                        fileName.contains("Thumbs.db") ?
                        null :
                        fileName;
    }
}
