/*
 * Stand-in for JavaCPP's Loader of JavaCV's time (com.googlecode.javacpp), with the two members
 * Landscape calls. load() starts a class of the JavaCV stand-in, whose start loads OpenCV 4's
 * natives through org.bytedeco.
 */
package com.googlecode.javacpp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Loader {

    /**
     * Copies the resource that cls finds under name into a new file in directory, or gives null
     * where there is no such resource.
     */
    public static File extractResource(Class<?> cls, String name, File directory, String prefix,
            String suffix) throws IOException {
        URL url = cls.getResource(name);
        if (url == null) {
            return null;
        }
        File file = File.createTempFile(prefix, suffix, directory);
        try (InputStream in = url.openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    public static void load(Class<?> cls) {
        try {
            Class.forName(cls.getName(), true, cls.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
