/*
 * Wraps a File so files sort by name, using case-sensitive String ordering reduced to -1, 0 or 1.
 */
package com.torberix.readbook;

import java.io.File;

/**
 * 文件包装类
 */
public class FileWrapper implements Comparable {
    private File file;
    private String fileName;

    public FileWrapper(File file) {
        this.file = file;
        fileName = file.getName();
    }

    public File getFile() {
        return file;
    }

    public int compareTo(Object obj) {
        // This is checked only when assertions are enabled; otherwise a non-FileWrapper argument
        // fails at the cast.
        assert obj instanceof FileWrapper;
        FileWrapper another = (FileWrapper) obj;

        File anotherFile = another.getFile();
        String nm = anotherFile.getName();
        int result = fileName.compareTo(nm);

        if (result > 0)
            return 1;
        else if (result < 0)
            return -1;
        else
            return 0;
    }
}
