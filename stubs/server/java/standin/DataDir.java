// Part of the stand-in server for the app's back ends: reads its data files, putting the
// server's own base address in place of ${BASE} in text files.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

final class DataDir {
    private final Path root;
    private final String baseUrl;

    DataDir(Path root, String baseUrl) {
        this.root = root.toAbsolutePath().normalize();
        this.baseUrl = baseUrl;
    }

    Path path(String relative) {
        return root.resolve(relative).normalize();
    }

    String text(Path file) throws IOException {
        return Files.readString(file, StandardCharsets.UTF_8).replace("${BASE}", baseUrl);
    }

    JsonElement json(String relative) throws IOException {
        return JsonParser.parseString(text(path(relative)));
    }
}
