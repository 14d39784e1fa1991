/*
 * Persists saved connection profiles as a pretty-printed JSON array with Gson. Each operation
 * reads the whole file, changes the list in memory and writes the whole list back. Every public
 * method is synchronized on the class, so these read-modify-write cycles do not interleave within
 * one JVM. I/O failures are rethrown as UncheckedIOException.
 */
package haus.nightmare.j3270.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the saved host profiles in ~/.j3270/hosts.json.
 */
public final class HostStorage {
    private static final Path FILE = Paths.get(System.getProperty("user.home"), ".j3270", "hosts.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private HostStorage() {
    }

    /** Fresh objects read from the file on each call; an empty list when there is no file. */
    public static synchronized List<SavedHost> getSavedHosts() {
        if (!Files.exists(FILE)) {
            return new ArrayList<>();
        }
        try (Reader in = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
            // Gson gives null for an empty file, and that becomes an empty list. The result is a
            // mutable ArrayList, so saveHost and deleteHost can change it in place.
            SavedHost[] hosts = GSON.fromJson(in, SavedHost[].class);
            return hosts == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(hosts));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Replaces the profile with the same id, or appends it. */
    public static synchronized void saveHost(SavedHost host) {
        List<SavedHost> hosts = getSavedHosts();
        int i = 0;
        // Linear search by id, where the first match wins. It calls equals on each stored id, so
        // every stored profile needs a non-null id.
        while (i < hosts.size() && !hosts.get(i).getId().equals(host.getId())) {
            i++;
        }
        if (i < hosts.size()) {
            hosts.set(i, host);
        } else {
            hosts.add(host);
        }
        write(hosts);
    }

    public static synchronized void deleteHost(String id) {
        List<SavedHost> hosts = getSavedHosts();
        // Removes every profile with that id, not just the first. An unknown id, or no file at
        // all, still writes the file with the unchanged, possibly empty, list.
        hosts.removeIf(h -> h.getId().equals(id));
        write(hosts);
    }

    /**
     * Called only from synchronized methods, so it takes no lock of its own.
     */
    private static void write(List<SavedHost> hosts) {
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer out = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
                GSON.toJson(hosts, out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
