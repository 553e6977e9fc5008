package kd.tsc.tsrsc.formplugin.web;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import org.junit.jupiter.api.Assertions;

import kd.bos.stub.FormRunner;

/**
 * Runs a scenario file of src/test/resources/scenarios through the form runner, as the README's
 * runner command does, and returns the lines the host showed.
 */
public final class Scenarios {
    private Scenarios() {
    }

    public static List<String> run(String name) {
        try (InputStream in = Scenarios.class.getResourceAsStream("/scenarios/" + name)) {
            if (in == null) {
                throw new IllegalArgumentException("no scenario " + name);
            }
            Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A");
            return FormRunner.run(scanner.hasNext() ? scanner.next() : "");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The number of lines that contain the text. */
    public static long count(List<String> lines, String text) {
        return lines.stream().filter(line -> line.contains(text)).count();
    }

    /** Asserts that each expected line was shown. */
    public static void has(List<String> lines, String... expected) {
        for (String line : expected) {
            Assertions.assertTrue(lines.contains(line), line + " in " + lines);
        }
    }
}
