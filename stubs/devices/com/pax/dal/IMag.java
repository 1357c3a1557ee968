package com.pax.dal;

import com.pax.dal.entity.TrackData;
import com.pax.dal.exceptions.MagDevException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite DAL): the magnetic stripe reader. The system
 * property pax.mag names a text file: line 1 track 1 (may be empty), line 2 track 2. After each
 * reset() the card held in that file is swiped once.
 */
public class IMag {
    private boolean swipePending;

    public void open() throws MagDevException {
    }

    public void close() throws MagDevException {
    }

    public void reset() throws MagDevException {
        swipePending = true;
    }

    public boolean isSwiped() throws MagDevException {
        String path = System.getProperty("pax.mag");
        return swipePending && path != null && new File(path).isFile();
    }

    public TrackData read() throws MagDevException {
        swipePending = false;
        try {
            List<String> lines = Files.readAllLines(new File(System.getProperty("pax.mag")).toPath(), StandardCharsets.UTF_8);
            return new TrackData(lines.isEmpty() ? "" : lines.get(0).trim(), lines.size() < 2 ? "" : lines.get(1).trim());
        } catch (IOException | RuntimeException e) {
            throw new MagDevException("no track file: " + e);
        }
    }
}
